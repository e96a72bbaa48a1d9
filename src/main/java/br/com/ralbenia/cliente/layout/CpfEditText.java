package br.com.ralbenia.cliente.layout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * CPF field. CarteiraEditText already masks 11 digits as a CPF (000.000.000-00), so this is that
 * field under the name the CPF wrapper uses.
 */
public class CpfEditText extends CarteiraEditText {

    public CpfEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
