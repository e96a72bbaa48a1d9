package br.com.ralbenia.cliente.layout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The operator's logo on the dashboard: the toolbar logo in another place.
 */
public class LogoDashboardCustom extends LogoCustom {

    public LogoDashboardCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
