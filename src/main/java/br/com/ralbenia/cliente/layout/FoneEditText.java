/*
 * A digit-only phone field that rebuilds the "(##)#####-####" mask after every edit. Digits are
 * stripped out, cut to 11, padded with spaces and sliced into the mask. The caret is placed after
 * the last real digit. The isUpdating flag stops the watcher's own setText from being formatted a
 * second time.
 */
package br.com.ralbenia.cliente.layout;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class FoneEditText extends AppCompatEditText {


    private final KeylistenerNumber keylistenerNumber = new KeylistenerNumber();

    /**
     * Set before each setText in the watcher; the nested callback clears it and returns without
     * reformatting.
     */
    private boolean isUpdating;

    /**
     * Caret index in the mask for each digit count from 0 to 11. For example, 3 digits gives
     * "(11)9", so the caret goes to 5, and 11 digits gives 14, the end of the full mask.
     */
    private int[] positioning = {0, 2, 3, 5, 6, 7, 8, 9, 11, 12, 13, 14};

    /**
     * This constructor skips initialize, so the field has neither the digit key listener nor the
     * mask.
     */
    public FoneEditText(Context context) {
        super(context);
    }

    public FoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public FoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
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

    /**
     * Returns only the digits; for example "(11)98765-4321" gives "11987654321".
     */
    public String getCleanText() {

        String text = getText().toString();

        text = text.replaceAll("[^0-9]*", "");

        return text;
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

                String value = s.toString();

                if (isUpdating) {

                    isUpdating = false;
                    return;
                }
                String numero;
                // Removing every non-digit also drops the padding spaces left by the last pass.
                // Typing a 4 into "(11)9    -    " yields "1194".
                numero = value.replaceAll("[^0-9]*", "");

                if (numero.length() > 11) {
                    numero = numero.substring(0, 11);
                }

                int selectionCount = numero.length();

                numero = padNumber(numero, 11);

                // Example: "119" padded to 11 gives "(11)9    -    ", and "11987654321" gives
                // "(11)98765-4321".
                String match = "(" + numero.substring(0, 2) + ")" + numero.substring(2, 7) + "-" + numero.substring(7, 11);

                isUpdating = true;
                String noMask = "(  )     -    ";

                String hint = getHint() != null ? getHint().toString() : "";

                // No digits leaves only punctuation, so with a hint the field is cleared to let
                // the hint show.
                if (match.equals(noMask) && !TextUtils.isEmpty(hint)){
                    setText("");
                } else {

                    setText(match);
                    setSelection(positioning[selectionCount]);
                }
            }
        });
    }

    /**
     * Adds maxSize minus the length in spaces so the fixed substring slices above never run past
     * the end. An input that is already long enough is returned unchanged.
     */
    protected String padNumber(String number, int maxSize) {

        String out = new String(number);

        for (int i = 0; i < (maxSize - number.length()); i++) {
            out += " ";
        }
        return out;
    }
}
