/*
 * Static checks and text helpers for form input. Brazilian CPF numbers, phones, postal codes,
 * dates, e-mails and file extensions are validated after a common strip of separators.
 * Accent-insensitive comparison comes from NFD normalization, and there is also a clipboard copy.
 * Each method is independent and keeps no state, and most return false rather than throw on empty
 * input.
 */
package br.com.ralbenia.cliente.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import br.com.ralbenia.cliente.R;

import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.InputMismatchException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validacao {

    /**
     * Each entry is a regular expression, so metacharacters such as '.', '(', ')', '|' and
     * backslash are escaped; for example "123.456.789-09" becomes "12345678909". Null or empty
     * input is returned unchanged.
     */
    public static String removeCaracteresEspeciais(String doc){
        if( TextUtils.isEmpty(doc) ){
            return doc;
        }
        // expressoes regulares dos caracteres a remover
        final String[] chars = {"\\.", ",", "-", ":", "\\(", "\\)", "™", "\\|", "\\\\", "∞", "\\/", " "};
        for (int i = 0; i < chars.length; i++) {
            doc = doc.replaceAll(chars[i], "");
        }
        return doc;
    }

    public static boolean isCPF(String CPF) {
        // considera-se erro CPF's formados por uma sequencia de numeros iguais
        CPF = removeCaracteresEspeciais(CPF);

        // An all-equal run such as "11111111111" passes the check-digit arithmetic, so it is
        // rejected here along with any stripped text that is not exactly 11 characters.
        if (CPF.equals("00000000000") ||
                CPF.equals("11111111111") ||
                CPF.equals("22222222222") || CPF.equals("33333333333") ||
                CPF.equals("44444444444") || CPF.equals("55555555555") ||
                CPF.equals("66666666666") || CPF.equals("77777777777") ||
                CPF.equals("88888888888") || CPF.equals("99999999999") ||
                (CPF.length() != 11))
            return(false);

        char dig10, dig11;
        int sm, i, r, num, peso;

        try {
            // Calculo do 1o. Digito Verificador
            sm = 0;
            peso = 10;
            // The weights run 10 down to 2 over the first nine digits; for digits 111444777 the
            // sum is 10+9+8+28+24+20+28+21+14 = 162, and 162 % 11 = 8 gives r = 3, so the tenth
            // digit must be '3'.
            for (i=0; i<9; i++) {
                // converte o i-esimo caractere do CPF em um numero:
                // por exemplo, transforma o caractere '0' no inteiro 0
                // (48 eh a posicao de '0' na tabela ASCII)
                num = (int)(CPF.charAt(i) - 48);
                sm = sm + (num * peso);
                peso = peso - 1;
            }

            r = 11 - (sm % 11);
            // A remainder of 0 or 1 makes r 11 or 10, which cannot be a single digit, so the check
            // digit becomes '0'.
            if ((r == 10) || (r == 11))
                dig10 = '0';
            else dig10 = (char)(r + 48); // converte no respectivo caractere numerico

            // Calculo do 2o. Digito Verificador
            sm = 0;
            peso = 11;
            // The second digit repeats the scheme over the first ten characters, including the
            // tenth digit, with weights 11 down to 2.
            for(i=0; i<10; i++) {
                num = (int)(CPF.charAt(i) - 48);
                sm = sm + (num * peso);
                peso = peso - 1;
            }

            r = 11 - (sm % 11);
            if ((r == 10) || (r == 11))
                dig11 = '0';
            else dig11 = (char)(r + 48);

            // Verifica se os digitos calculados conferem com os digitos informados.
            return (dig10 == CPF.charAt(9)) && (dig11 == CPF.charAt(10));
        } catch (InputMismatchException erro) {
            return(false);
        }
    }

    /**
     * Expects at least 11 characters and inserts the separators as ddd.ddd.ddd-dd; a shorter
     * string throws StringIndexOutOfBoundsException from substring.
     */
    public static String imprimeCPF(String CPF) {
        return(CPF.substring(0, 3) + "." + CPF.substring(3, 6) + "." +
                CPF.substring(6, 9) + "-" + CPF.substring(9, 11));
    }

    /**
     * Requires the whole value to match the expression; an invalid pattern or any other runtime
     * failure is swallowed and reported as false.
     */
    private static boolean IsMatch(String val, String expr) {

        boolean ret = false;

        try {
            Pattern pattern = Pattern.compile(expr);
            Matcher matcher = pattern.matcher(val);
            ret = matcher.matches();
        } catch (java.lang.RuntimeException ile) {
        }

        return ret;
    }

    public static boolean validaTelefone(String val) {
        boolean retorno = false;

        String tel = removeCaracteresEspeciais(val);

        // Numbers without an area code: up to nine digits that must start with 9.
        if (tel.length() <= 9) {

            // The quantifier is built from the length itself, so the pattern means every character
            // is a digit.
            retorno = IsMatch(tel, "[0-9]{" + tel.length() + "}");

            if (!tel.startsWith("9"))
                retorno = false;

            /**VALIDAÇÃO TELEFONE IGUALDADE DE NOVE*/
            if (retorno) {
                // From the third digit on, adjacent characters are compared until the first pair
                // that differs, which sets true and ends the loop. If every pair matches, the
                // result is false, so "999999999" fails and "987654321" passes. A remainder of one
                // character or fewer skips the loop and keeps true.
                String verifica = tel.substring(Math.min(2, tel.length()));
                for (int i = 0; i < verifica.length() - 1; i++) {
                    String proximo;

                    if (i != verifica.length() - 1)
                        proximo = verifica.substring(i + 1, i + 2);
                    else
                        proximo = verifica.substring(i + 1, i);

                    if (verifica.substring(i, i + 1).equalsIgnoreCase(proximo)) {
                        retorno = false;
                    } else {
                        i = verifica.length();
                        retorno = true;
                    }
                }
            }

        }

        return retorno;
    }

    public static boolean validaTelefoneDDD(String val) {
        boolean retorno = false;

        String tel = removeCaracteresEspeciais(val);

        // Ten or eleven digits, the first two being the area code, which the repeated-digit check
        // below skips.
        if( tel.length() >= 10 && tel.length() <= 11 ) {

            retorno = IsMatch(tel, "[0-9]{" + tel.length() + "}");

            /**VALIDAÇÃO TELEFONE IGUALDADE DE NOVE*/
            if (retorno) {
                String verifica = tel.substring(2, tel.length());
                for (int i = 0; i < verifica.length() - 1; i++) {
                    String proximo;

                    if (i != verifica.length() - 1)
                        proximo = verifica.substring(i + 1, i + 2);
                    else
                        proximo = verifica.substring(i + 1, i);

                    if (verifica.substring(i, i + 1).equalsIgnoreCase(proximo)) {
                        retorno = false;
                    } else {
                        i = verifica.length();
                        retorno = true;
                    }
                }
            }

        }

        return retorno;
    }

    public static boolean validaCep(String val){
        boolean ret = false;
        final String cep = removeCaracteresEspeciais(val);
        // Only exactly eight digits after stripping pass, so "12345-678" is accepted.
        if( cep.length() == 8 ) {
            ret = IsMatch(cep, "[0-9]{" + cep.length() + "}");
        }
        return ret;
    }

    public static boolean validaDataNascimento(String data){
        boolean ret = false;

        if( !TextUtils.isEmpty(data) ) {
            try{
                // The parse uses the pattern dd/MM/yyyy. Unparseable text is caught and gives
                // false, and a parsed date passes only if it is strictly before the current
                // moment.
                SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getInstance();
                df.applyPattern("dd/MM/yyyy");
                Calendar dataAniversario = Calendar.getInstance();
                dataAniversario.setTime(df.parse( data ));
                Calendar dataAtual = Calendar.getInstance();           //pega o horário
                dataAtual.setTime(new Date());

                if( dataAniversario.getTimeInMillis() < dataAtual.getTimeInMillis() ){
                    ret = true;
                }
            }catch (ParseException pe){
            }
        }

        return ret;
    }

    public static boolean validaImagem(String extensao){

        if( TextUtils.isEmpty(extensao) ){
            return false;
        }
        // A substring test on the upper-cased text, so both "foto.jpg" and "image/jpeg" pass.
        return extensao.toUpperCase().contains("JPEG") ||
                extensao.toUpperCase().contains("JPG") ||
                extensao.toUpperCase().contains("JPG2") ||
                extensao.toUpperCase().contains("JP2") ||
                extensao.toUpperCase().contains("GIF") ||
                extensao.toUpperCase().contains("PNG") ||
                extensao.toUpperCase().contains("BMP");
    }

    public static boolean validaPDF(String extensao){
        if( TextUtils.isEmpty(extensao) ){
            return false;
        }
        return extensao.toUpperCase().contains("PDF");
    }

    /**
     * Same substring test as validaImagem, except "TS", which must be the whole text or follow the
     * last dot.
     */
    public static boolean validaVideo(String extensao){
        if( TextUtils.isEmpty(extensao) ){
            return false;
        }
        // Under the regex, "clip.ts" passes, but "stats" does not.
        return extensao.toUpperCase().contains("3GP") ||
                extensao.toUpperCase().contains("MKV") ||
                extensao.toUpperCase().contains("MP4") ||
                extensao.toUpperCase().matches("(.*\\.)?TS") ||
                extensao.toUpperCase().contains("WEBM");
    }

    public static boolean isValidaEmail(CharSequence email) {
        boolean ret = !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();

        if( ret ){
            // Even after the platform pattern matches, a leading or trailing '.' or '@' and any
            // '*', '(' or ')' still reject the address.
            if(email.subSequence(0, 1).toString().equalsIgnoreCase(".") || email.subSequence(0, 1).toString().equalsIgnoreCase("@"))
                ret = false;
            if(email.toString().substring(email.length()-1, email.length()).equalsIgnoreCase(".") || email.toString().substring(email.length()-1, email.length()).equalsIgnoreCase("@"))
                ret = false;
            if(email.toString().contains("*") || email.toString().contains("(") || email.toString().contains(")"))
                ret = false;
        }

        return ret;
    }

    public static boolean contains(String texto, String busca){

        if( TextUtils.isEmpty(texto) || TextUtils.isEmpty(busca) ){
            return false;
        }
        // NFD splits accented letters into base letter plus combining mark, and removing non-ASCII
        // drops the marks; thus "São Paulo" contains "sao". An empty or null argument on either
        // side gives false.
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase().contains(
                Normalizer.normalize(busca, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase()
        );
    }

    public static String normalizeString(String texto){
        if( TextUtils.isEmpty(texto) ){
            return "";
        }
        // This applies the same accent and case folding as contains, with null or empty input
        // giving an empty string.
        texto = Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();
        return texto;
    }

    public static boolean isNumeric(String busca) {
        if( TextUtils.isEmpty(busca) ){
            return false;
        }
        // "[0-9]{n}", with n as the length, demands that every character be a digit, so "12a" is
        // false.
        return IsMatch(busca, "[0-9]{" + busca.length() + "}");
    }

    public static boolean isEqualsIgnoreCase(String texto, String busca){

        if( TextUtils.isEmpty(texto) || TextUtils.isEmpty(busca) ){
            return false;
        }
        // Both sides are folded the same way as in contains before the case-insensitive
        // comparison, so empty or null on either side is false.
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase().equalsIgnoreCase(
                Normalizer.normalize(busca, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase()
        );
    }

    /**
     * Compares year, month and day, so a member is of age from the eighteenth birthday on. Text
     * that is not a dd/MM/yyyy date gives false.
     */
    public static boolean isMenorIdade(String data){
        // Text shorter than ten characters cannot hold dd/MM/yyyy and is treated as not underage.
        if( TextUtils.isEmpty(data) || data.length() < 10 ){
            return false;
        }

        final SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getInstance();
        df.applyPattern("dd/MM/yyyy");
        final Calendar dataAniversario = Calendar.getInstance();
        try {
            dataAniversario.setTime(df.parse( data ));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        Calendar dataAtual = Calendar.getInstance();           //pega o horário
        dataAtual.setTime(new Date());
        int idade = dataAtual.get(Calendar.YEAR) - dataAniversario.get(Calendar.YEAR);
        // If the birthday has not yet come this year, one year is subtracted; a year difference of
        // 18 with the birthday still a day away gives 17 and returns true.
        if (dataAtual.get(Calendar.MONTH) < dataAniversario.get(Calendar.MONTH) || (dataAtual.get(Calendar.MONTH) == dataAniversario.get(Calendar.MONTH) && dataAtual.get(Calendar.DAY_OF_MONTH) < dataAniversario.get(Calendar.DAY_OF_MONTH)))
            idade--;

        return idade < 18;
    }

    /**
     * The clip label comes from the R.string.copy resource. Any exception, including a missing
     * clipboard service, returns false instead of propagating.
     */
    public static boolean copyToClipboard(Context context, String link_subscriber) {
        try {

            ClipboardManager ClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(context.getResources().getString(R.string.copy), link_subscriber);
            ClipboardManager.setPrimaryClip(clip);

            return true;
        } catch (Exception ex) {
            return false;
        }
    }

}
