package br.com.ralbenia.cliente.layout;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Date field that formats up to 8 digits as DD/MM/AAAA.
 */
public class DataEditText extends AppCompatEditText {

    private final KeylistenerNumber keylistenerNumber = new KeylistenerNumber();

    private boolean isUpdating;

    /**
     * Cursor position for each digit count. For example, 3 digits give 4 (after "12/3") and 8
     * digits give 10 (the end).
     */
    private int[] positioning = {0, 1, 2, 4, 5, 7, 8, 9, 10};

    public DataEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private class KeylistenerNumber extends NumberKeyListener {

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        }

        @Override
        protected char[] getAcceptedChars() {
            char[] chars = {'0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9',};
            return chars;
        }
    }

    private void initialize() {

        setKeyListener(keylistenerNumber);

        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // setText below re-enters this callback. The flag skips that one call, so it must
                // be set before setText.
                if (isUpdating) {

                    isUpdating = false;
                    return;
                }
                String numero = s.toString().replaceAll("[^0-9]*", "");

                if (numero.length() > 8) {
                    numero = numero.substring(0, 8);
                }

                int selectionCount = numero.length();

                // Padding to 8 characters keeps the substrings in range. Example: "25121990"
                // becomes "25/12/1990".
                numero = padNumber(numero, 8);

                String match = numero.substring(0, 2) + "/" + numero.substring(2, 4) + "/" + numero.substring(4, 8);

                isUpdating = true;
                String noMask = "  /  /    ";

                String hint = getHint() != null ? getHint().toString() : "";

                // When all digits are gone, clearing the text lets the hint show.
                if (match.equals(noMask) && !TextUtils.isEmpty(hint)) {
                    setText("");
                } else {

                    setText(match);
                    setSelection(positioning[selectionCount]);
                }
            }
        });
    }

    protected String padNumber(String number, int maxSize) {

        String out = number;

        for (int i = 0; i < (maxSize - number.length()); i++) {
            out += " ";
        }
        return out;
    }
}
