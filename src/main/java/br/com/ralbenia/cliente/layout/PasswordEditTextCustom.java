/*
 * Field wrapper that creates a PasswordEditText once as its inner editor, with the shared style,
 * size, padding and focus setup, and starts it as masked password text.
 */
package br.com.ralbenia.cliente.layout;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import br.com.ralbenia.cliente.R;

public class PasswordEditTextCustom extends AbsEditTextCustom {

    public PasswordEditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordEditTextCustom(Context context) {
        super(context);
    }

    @Override
    protected void initEditText() {
        // Runs only without an existing editor and with the inner layout present, so the setup
        // happens at most once.
        if (mEditText == null && mLlEditText != null) {
            mEditText = new PasswordEditText(mContext, null, R.style.edit_text_atualizacao);
            mEditText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_14));
            mEditText.setPadding(0, 10, 0, 5);
            mEditText.setClickable(true);
            mEditText.setCursorVisible(true);
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            // This sets the tag on the wrapper itself, not on the inner editor.
            setTag(EditTextPassword.INPUT_TYPE_NORMAL);
            // Combines the text class with the password variation so the typed characters are
            // masked from the start.
            mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            mLlEditText.addView(mEditText);
        }
    }

}
