/*
 * Field wrapper that creates a DataEditText once as its inner editor. It uses the update style, a
 * 14-size text in pixels, padding in raw pixels, and click and focus flags, then adds the editor
 * to the inner LinearLayout.
 */
package br.com.ralbenia.cliente.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import br.com.ralbenia.cliente.R;

public class DataEditTextCustom extends AbsEditTextCustom {

    public DataEditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DataEditTextCustom(Context context) {
        super(context);
    }

    @Override
    protected void initEditText() {
        // Runs only while no editor exists and the inner layout is present, so repeated calls add
        // nothing.
        if (mEditText == null && mLlEditText != null) {
            // The null attribute set means only the constructor's style argument and the setters
            // below shape this editor.
            mEditText = new DataEditText(mContext, null, R.style.edit_text_atualizacao);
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

}
