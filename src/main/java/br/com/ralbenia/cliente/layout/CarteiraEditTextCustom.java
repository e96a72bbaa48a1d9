/*
 * Field wrapper that creates a CarteiraEditText as its inner editor once, with the shared style,
 * size, padding and focus setup. It also offers validaCarteira, which checks the wrapper's text
 * and sets the given error message when the text is rejected.
 */
package br.com.ralbenia.cliente.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.helper.Validacao;

public class CarteiraEditTextCustom extends AbsEditTextCustom {

    public CarteiraEditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarteiraEditTextCustom(Context context) {
        super(context);
    }

    @Override
    protected void initEditText() {
        // Builds the editor only once, and only after the inner layout exists.
        if (mEditText == null && mLlEditText != null) {
            mEditText = new CarteiraEditText(mContext, null, R.style.edit_text_atualizacao);
            mEditText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_14));
            mEditText.setPadding(0, 10, 0, 5);
            mEditText.setClickable(true);
            mEditText.setCursorVisible(true);
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mLlEditText.addView(mEditText);
        }
    }

    /**
     * Returns true when the text passes. Empty text fails, and so does text longer than 10
     * characters after cleaning that is not a valid CPF. Text of 1 to 10 characters passes without
     * further checks, so "123" returns true. On failure the error is set and false is returned.
     */
    public static boolean validaCarteira(CarteiraEditTextCustom editText, String textError){

        String numero = Validacao.removeCaracteresEspeciais(editText.getText().toString());

        if (TextUtils.isEmpty(numero)) {
            editText.setError(textError);
        } else if (numero.length() > 10 && !Validacao.isCPF(numero)) {
            editText.setError(textError);
        } else {
            return true;
        }

        return false;
    }

}
