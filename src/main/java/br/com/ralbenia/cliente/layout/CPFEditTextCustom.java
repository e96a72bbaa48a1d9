/*
 * Field wrapper whose initEditText creates a CpfEditText once and adds it to the wrapper's inner
 * LinearLayout. It sets the update style, a 14-size text given in pixels, padding, and click and
 * focus flags.
 */
package br.com.ralbenia.cliente.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import br.com.ralbenia.cliente.R;

public class CPFEditTextCustom extends AbsEditTextCustom {

    public CPFEditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CPFEditTextCustom(Context context) {
        super(context);
    }

    @Override
    protected void initEditText() {
        // The guard keeps repeated calls from adding a second editor, and it does nothing until
        // the inner layout exists.
        if (mEditText == null && mLlEditText != null) {
            mEditText = new CpfEditText(mContext, null, R.style.edit_text_atualizacao);
            mEditText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_14));
            // These padding values are raw pixels (10 top, 5 bottom), not dp.
            mEditText.setPadding(0, 10, 0, 5);
            mEditText.setClickable(true);
            mEditText.setCursorVisible(true);
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mLlEditText.addView(mEditText);
        }
    }

}
