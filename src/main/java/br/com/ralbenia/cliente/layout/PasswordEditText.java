package br.com.ralbenia.cliente.layout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Password field: EditTextPassword (lock icon and eye toggle) under the name the password wrapper
 * uses.
 */
public class PasswordEditText extends EditTextPassword {

    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
