/*
 * Field wrapper that creates a plain EditText once as its inner editor and adds it to the inner
 * LinearLayout. The setup matches the other wrappers except for a 12-size text instead of 14.
 */
package br.com.ralbenia.cliente.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;

import br.com.ralbenia.cliente.R;

public class EditTextCustom extends AbsEditTextCustom {

    public EditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextCustom(Context context) {
        super(context);
    }

    @Override
    protected void initEditText() {
        // Skipped once an editor exists or while the inner layout is missing, so the editor is
        // never added twice.
        if (mEditText == null && mLlEditText != null) {
            mEditText = new EditText(mContext, null, R.style.edit_text_atualizacao);
            mEditText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
            // The text size is given in pixels from the dimension resource, which already resolves
            // density.
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_12));
            mEditText.setPadding(0, 10, 0, 5);
            mEditText.setClickable(true);
            mEditText.setCursorVisible(true);
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mLlEditText.addView(mEditText);
        }
    }

}
