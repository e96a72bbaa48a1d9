package br.com.ralbenia.cliente.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Centered message shown in place of a list that came back empty.
 */
public class AlertScreenCustom extends AppCompatTextView {

    public AlertScreenCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

}
