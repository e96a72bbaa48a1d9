package br.com.ralbenia.cliente.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        assertTrue(valida("123", edt));
        assertEquals(View.GONE, erro.getVisibility());

        assertFalse(valida("11111111111", edt));
        assertEquals(View.VISIBLE, erro.getVisibility());
        assertEquals("Carteira inválida", erro.getText().toString());

        edt.setError(null);
        assertFalse(valida("", edt));
        assertEquals(View.VISIBLE, erro.getVisibility());
    }
}
