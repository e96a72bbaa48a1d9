/*
 * Tests the custom input views. CarteiraEditTextCustom's static validaCarteira takes the field and
 * an error text, gives its answer, and shows or hides the field's error label. EditTextCustom
 * reads its layout attributes.
 */
package br.com.ralbenia.cliente.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.ralbenia.cliente.R;

@RunWith(RobolectricTestRunner.class)
public class CarteiraEditTextCustomTest {

    private static boolean valida(String numero, CarteiraEditTextCustom edt) {
        edt.setText(numero);
        return CarteiraEditTextCustom.validaCarteira(edt, "Carteira inválida");
    }

    @Test
    public void validaCarteira_cardUpTo10DigitsUncheckedLongerMustBeCpf() {
        final CarteiraEditTextCustom edt = new CarteiraEditTextCustom(RuntimeEnvironment.getApplication());
        final TextView erro = edt.findViewById(R.id.tv_erro);

        assertTrue(valida("111.444.777-35", edt));
        // Three digits pass unchecked, since numbers of up to 10 digits are cards that are not
        // validated, and the error label stays hidden.
        assertTrue(valida("123", edt));
        assertEquals(View.GONE, erro.getVisibility());

        assertFalse(valida("11111111111", edt));
        assertEquals(View.VISIBLE, erro.getVisibility());
        assertEquals("Carteira inválida", erro.getText().toString());

        // Clearing the error first makes the VISIBLE check below depend on the empty text alone.
        edt.setError(null);
        assertFalse(valida("", edt));
        assertEquals(View.VISIBLE, erro.getVisibility());
    }

    @Test
    public void atributos_semSugestoesDigitaTextoETamanhoFracionario() {
        final EditTextCustom edt = new EditTextCustom(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.etc05_input_type, "2").addAttribute(R.attr.etc06_label, "Nome")
                .addAttribute(R.attr.etc07_label_text_size, "14.5").addAttribute(R.attr.etc12_edit_text_size, "14.5").build());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, edt.getEditText().getInputType());
        // The expected size is 14.5 sp converted with the view's own display metrics, so the check
        // holds at any density and shows that both sizes keep their fraction.
        final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.5f, edt.getResources().getDisplayMetrics());
        assertEquals(px, ((TextView) edt.findViewById(R.id.label)).getTextSize(), 0.01f);
        assertEquals(px, edt.getEditText().getTextSize(), 0.01f);
    }
}
