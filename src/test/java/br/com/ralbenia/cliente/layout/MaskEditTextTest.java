/*
 * Tests the masked text fields: setting raw digits must show the masked text and leave the cursor
 * just after the last digit typed. The password test checks a touch at the right edge while the
 * eye is hidden.
 */
package br.com.ralbenia.cliente.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaskEditTextTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private static void assertMask(EditText editText, String typed, String shown, int cursor) {
        editText.setText(typed);
        assertEquals(shown, editText.getText().toString());
        assertEquals(cursor, editText.getSelectionStart());
    }

    @Test
    public void carteira_upTo10DigitsPaddedThenCpfMask() {
        final CarteiraEditText edt = new CarteiraEditText(mContext, null);
        // Under 11 digits the text is padded with spaces and the cursor stays after the third
        // digit. Eleven digits switch to the CPF mask, a twelfth is dropped, and getCleanText
        // gives back only the digits.
        assertMask(edt, "123", "123        ", 3);
        assertMask(edt, "12345678901", "123.456.789-01", 14);
        assertMask(edt, "123456789012", "123.456.789-01", 14);
        assertEquals("12345678901", edt.getCleanText());
    }

    @Test
    public void fone_alwaysAreaCodeMask() {
        final FoneEditText edt = new FoneEditText(mContext, null);
        assertMask(edt, "11987654321", "(11)98765-4321", 14);
        // Three digits fill the area code and one more digit: "(11)9" is five characters, hence
        // cursor 5, with the rest of the mask left blank.
        assertMask(edt, "119", "(11)9    -    ", 5);
        // With a hint, a field without digits is emptied so the hint shows.
        edt.setHint("Telefone");
        edt.setText("");
        assertEquals("", edt.getText().toString());
    }

    @Test
    public void data_ddMmYyyyMask() {
        final DataEditText edt = new DataEditText(mContext, null, 0);
        assertMask(edt, "25121990", "25/12/1990", 10);
        assertMask(edt, "251", "25/1 /    ", 4);
        assertMask(edt, "251219901", "25/12/1990", 10);
    }

    @Test
    public void senha_semOlhoOToqueNaDireitaNaoMostraOTexto() {
        final PasswordEditText edt = new PasswordEditText(mContext, null, 0);
        edt.layout(0, 0, 400, 100);
        edt.setEyeHide();
        // The view is 400 px wide, so x = 395 lands at the right edge. Index 2 of
        // getCompoundDrawables is the right-hand drawable.
        edt.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 395, 20, 0));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edt.getInputType());
        assertNull(edt.getCompoundDrawables()[2]);
    }
}
