/*
 * Tests the static field validators of Validacao: CPF check digits, phone numbers with area code,
 * birth dates in dd/MM/yyyy and the under-18 check. Each is fed valid and invalid strings whose
 * expected answers pin down the rules.
 */
package br.com.ralbenia.cliente.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

// Robolectric because Validacao uses TextUtils, which the plain android.jar does not implement.
@RunWith(RobolectricTestRunner.class)
public class ValidacaoTest {

    @Test
    public void isCPF_checksBothDigitsLengthAndRepeats() {
        assertTrue(Validacao.isCPF("111.444.777-35"));
        // Remainder 1 for the first digit: check digit '0'.
        assertTrue(Validacao.isCPF("12345678909"));
        // By the CPF rule, the first check digit of 111444777 is 11 − (162 mod 11) = 3, and the
        // second, taken over those digits plus 3, is 11 − (204 mod 11) = 5. So ...45 breaks the
        // first digit and ...36 only the second.
        assertFalse(Validacao.isCPF("11144477745"));
        assertFalse(Validacao.isCPF("11144477736"));
        assertFalse(Validacao.isCPF("11111111111"));
        assertFalse(Validacao.isCPF("1114447773"));
    }

    @Test
    public void validaTelefoneDDD_needs10or11DigitsNotOneRepeatedAfterTheAreaCode() {
        assertTrue(Validacao.validaTelefoneDDD("(11)98765-4321"));
        assertTrue(Validacao.validaTelefoneDDD("1133334444"));
        assertFalse(Validacao.validaTelefoneDDD("11999999999"));
        assertFalse(Validacao.validaTelefoneDDD("119876543"));
        assertFalse(Validacao.validaTelefoneDDD("119876543210"));
        // Stripping the letter would still leave ten digits, so this case shows that a letter
        // rejects the number, while the brackets and dash of the first case are accepted.
        assertFalse(Validacao.validaTelefoneDDD("11a87654321"));
    }

    @Test
    public void validaDataNascimento_needsDdMmYyyyBeforeNow() {
        final Calendar amanha = Calendar.getInstance();
        amanha.add(Calendar.DAY_OF_MONTH, 1);
        assertTrue(Validacao.validaDataNascimento("25/12/1990"));
        assertFalse(Validacao.validaDataNascimento(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(amanha.getTime())));
        assertFalse(Validacao.validaDataNascimento("1990-12-25"));
        assertFalse(Validacao.validaDataNascimento(""));
    }

    @Test
    public void validaTelefone_emptyOrOneDigitAnswersInsteadOfThrowing() {
        assertFalse(Validacao.validaTelefone(""));
        // With one or no digits after the first two the repetition check is skipped.
        assertTrue(Validacao.validaTelefone("9"));
    }

    @Test
    public void isMenorIdade_countsMonthAndDayOfTheBirthday() {
        final SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        final Calendar nascimento = Calendar.getInstance();
        nascimento.add(Calendar.YEAR, -18);
        assertFalse(Validacao.isMenorIdade(df.format(nascimento.getTime())));
        // Exactly 18 years back is an adult on the birthday itself. One day later puts the 18th
        // birthday tomorrow, which must count as under age, so month and day are compared, not
        // only the year.
        nascimento.add(Calendar.DAY_OF_MONTH, 1);
        assertTrue(Validacao.isMenorIdade(df.format(nascimento.getTime())));
    }
}
