/*
 * A digit-only field that reformats itself after every edit. The branch is chosen by the length of
 * the text after Validacao.removeCaracteresEspeciais. Up to 10 characters are shown as bare digits
 * padded with spaces to 11 characters. Anything longer is shown in the 11-digit "###.###.###-##"
 * mask, with the caret placed after the last digit typed. The isUpdating flag lets the watcher's
 * own setText pass through without being formatted again.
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

import br.com.ralbenia.cliente.helper.Validacao;

public class CarteiraEditText extends AppCompatEditText {


    private final KeylistenerNumber keylistenerNumber = new KeylistenerNumber();

    /**
     * Set just before each setText in the watcher. The nested afterTextChanged caused by that
     * setText sees it, clears it and returns.
     */
    private boolean isUpdating;

    /**
     * Maps the digit count to the caret index in the unmasked form; there are no separators, so
     * index and count are the same.
     */
    private int[] positioning = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

    /**
     * Maps the digit count to the caret index in the mask. For example, 4 digits gives "123.4", so
     * the caret goes to 5, and 11 digits gives 14, the end of "123.456.789-01".
     */
    private int[] positioningCPF = {0, 1, 2, 3, 5, 6, 7, 9, 10, 11, 13, 14};

    /**
     * Built this way the field skips initialize, so it gets neither the digit key listener nor the
     * formatting watcher.
     */
    public CarteiraEditText(Context context) {
        super(context);
    }

    public CarteiraEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CarteiraEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }


    /**
     * Accepts only the characters 0 to 9 and asks the keyboard for numeric input without
     * suggestions.
     */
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
     * Strips every non-digit, including mask punctuation and padding spaces; for example
     * "123.456.789-01" gives "12345678901".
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

                String valueReplaced = Validacao.removeCaracteresEspeciais(value);

                if (isUpdating) {

                    isUpdating = false;
                    return;
                }

                String numero;
                if (valueReplaced.length() <= 10) {
                    // Only digits are kept, so the padding spaces and punctuation from the
                    // previous pass drop out before the text is rebuilt.
                    numero = value.replaceAll("[^0-9]*", "");

                    if (numero.length() > 11) {
                        numero = numero.substring(0, 11);
                    }

                    // Counted before padding, so the caret lands after the real digits and not
                    // after the spaces.
                    int selectionCount = numero.length();

                    numero = padNumber(numero, 11);

                    isUpdating = true;

                    setText(numero);

                    setSelection(positioning[selectionCount]);

                } else {

                    numero = value.replaceAll("[^0-9]*", "");

                    if (numero.length() > 11) {
                        numero = numero.substring(0, 11);
                    }

                    int selectionCount = numero.length();

                    numero = padNumber(numero, 11);

                    // Example: "12345678901" becomes "123.456.789-01"; a shorter number keeps its
                    // spaces inside the mask.
                    String match = numero.substring(0, 3) + "." + numero.substring(3, 6) + "." + numero.substring(6, 9) + "-" + numero.substring(9, 11);

                    isUpdating = true;

                    String noMask = "   .   .   -  ";

                    String hint = getHint() != null ? getHint().toString() : "";

                    // When there are no digits the mask is empty punctuation, so the field is
                    // cleared and the hint can show. The nested callback from setText("") is
                    // swallowed by isUpdating.
                    if (match.equals(noMask) && !TextUtils.isEmpty(hint)) {
                        setText("");
                    } else {

                        setText(match);

                        setSelection(positioningCPF[selectionCount]);
                    }
                }
            }
        });
    }

    /**
     * Appends maxSize minus the length in spaces; for example "123" with 11 gives "123" plus 8
     * spaces. A longer input comes back unchanged.
     */
    protected String padNumber(String number, int maxSize) {

        String out = new String(number);

        for (int i = 0; i < (maxSize - number.length()); i++) {
            out += " ";
        }
        return out;
    }
}
