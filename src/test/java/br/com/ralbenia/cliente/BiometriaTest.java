/*
 * Drives biometric login and the saved-logins sheet end to end under Robolectric. Helpers log Ana
 * in, reopen MainActivity, answer dialogs and put a finger on the prompt through
 * ShadowBiometricPrompt. The tests then check the greeting, the static Globals.loggedIn flag and
 * which dialogs were shown. Because that flag is static and read after each flow, every login path
 * ends by waiting on it or on the login screen finishing. The saved logins sit in a DialogFragment
 * tagged LoginCacheDialog, whose RecyclerView is measured and laid out by hand before its rows are
 * read.
 */
package br.com.ralbenia.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.entity.LoginEntity;
import br.com.ralbenia.cliente.fragment.NavigationDrawerFragment;
import br.com.ralbenia.cliente.helper.Globals;

/**
 * Biometric login and saved logins. The device's sensor is a host: Robolectric's BiometricManager
 * says a finger is enrolled, and its BiometricPrompt is answered with a recognised finger or not.
 */
public class BiometriaTest extends AppTestBase {

    /** The finger on the sensor of the prompt that is open. */
    private static void dedo(boolean reconhecido) throws Exception {
        // A prompt may not be open yet right after the click that asks for it, so the finger is
        // applied only once a current prompt exists.
        aguarda(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // true answers the session as a recognised finger; false fails it once, which the app
        // reports as an unrecognised finger.
        if (reconhecido)
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        else
            ShadowBiometricPrompt.failCurrentSessionOnce();
        // Runs what the prompt's result posted to the main looper, so the dialogs and login state
        // it changes are in place when the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String saudacao(ActivityController<MainActivity> main) {
        // Reads the welcome text, e.g. "Olá, Ana!" after Ana logs in; it shows which user the
        // screen loaded.
        return ((TextView) main.get().findViewById(R.id.txt_seja_bem_vindo)).getText().toString();
    }

    /** Logs in, opens the app again and accepts the biometric login with a recognised finger. */
    private static ActivityController<MainActivity> aceitaBiometria() throws Exception {
        // Logs in first so the login is saved, then reopens the app; the offer to use biometrics
        // is looked for on the reopened app.
        ActivityController<MainActivity> main = reabreApp(abreAppLogado("12345678909", "ana123"));
        Dialog oferta = dialogo("Quer acessar seu app apenas com um toque?");
        // Accepting the offer opens the prompt, which the recognised finger answers.
        oferta.findViewById(R.id.button_sim).performClick();
        dedo(true);
        // The OK button belongs to the same offer dialog and is waited on until it is shown,
        // rather than clicked straight after the finger.
        aguarda(() -> oferta.findViewById(R.id.button_ok).isShown());
        oferta.findViewById(R.id.button_ok).performClick();
        // Login finishes after that OK, and the returned controller is the reopened MainActivity.
        aguarda(() -> Globals.loggedIn);
        return main;
    }

    private static ActivityController<MainActivity> sai(ActivityController<MainActivity> main) {
        // Logs out through the same static router the navigation drawer uses, with the exit item
        // id, and returns the controller so calls chain, as in telaDeLogin(sai(...)).
        NavigationDrawerFragment.onClickNavigation(DrawerLayoutEntity.ID_SAIR, (Globals) main.get().getApplication(), main.get(), "", null, 1, -1);
        return main;
    }

    private static ActivityController<LoginActivity> telaDeLogin(ActivityController<MainActivity> main) {
        // The user image starts LoginActivity. Robolectric only records the started intent, so the
        // activity is built and set up here from that intent.
        main.get().findViewById(R.id.img_usuario).performClick();
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
    }

    /** Taps "logins salvos" and returns the sheet's list, laid out. */
    private static RecyclerView loginsSalvos(ActivityController<LoginActivity> tela) throws Exception {
        tela.get().findViewById(R.id.txt_logins_salvos).performClick();
        // The sheet is a fragment added by tag that may not exist right after the click, so it is
        // waited on and then looked up again.
        aguarda(() -> tela.get().getSupportFragmentManager().findFragmentByTag("LoginCacheDialog") != null);
        return dispoe(((DialogFragment) tela.get().getSupportFragmentManager().findFragmentByTag("LoginCacheDialog")).requireView().findViewById(R.id.rv_login_cache));
    }

    private static RecyclerView dispoe(RecyclerView lista) {
        // RecyclerView creates its row views only during layout, so a fixed 1000 by 2000 pixel
        // measure and layout turns the adapter's items into children. Call it again after the data
        // changes, e.g. after a deletion, so the children match the list.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1000, 2000);
        return lista;
    }

    private static View linha(RecyclerView lista, String login) {
        // Only rows that are currently laid out are searched, so the list must have gone through
        // dispoe first.
        for (int i = 0; i < lista.getChildCount(); i++)
            if (login.equals(((TextView) lista.getChildAt(i).findViewById(R.id.tv_nome)).getText().toString()))
                return lista.getChildAt(i);
        // Fails with the list's visible texts, so a missing login shows what the list held
        // instead.
        throw new AssertionError(login + " fora da lista: " + textos(lista));
    }

    @Test
    public void aoVoltarOfereceBiometriaEDepoisPedeODedoNaAbertura() throws Exception {
        ActivityController<MainActivity> main = aceitaBiometria();
        assertEquals("Olá, Ana!", saudacao(main));

        // Authorised: the next start asks for the finger instead of offering; an unrecognised one asks to retry.
        main = reabreApp(main);
        // The reopened app does not offer again this time. The finger is put on the prompt
        // straight away, and it is not recognised.
        dedo(false);
        Dialog erro = dialogo("Acesso biométrico não reconhecido");
        assertTrue(textos(erro.getWindow().getDecorView()).contains("Deseja tentar novamente?"));
        // OK on the error dialog is the retry: it opens the prompt again, and the recognised
        // finger then logs in.
        erro.findViewById(R.id.button_ok).performClick();
        dedo(true);
        aguarda(() -> Globals.loggedIn);
        assertEquals("Olá, Ana!", saudacao(main));
        // The main screen is still open, so the failed attempt and the retry did not end it.
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void semBiometriaNoAparelhoOuRecusadaEntraSemPerguntar() throws Exception {
        // The shadow BiometricManager reports no usable biometrics, so the first reopening logs in
        // with no dialog at all.
        ShadowBiometricManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        sensor.setCanAuthenticate(false);
        ActivityController<MainActivity> main = reabreApp(abreAppLogado("12345678909", "ana123"));
        aguarda(() -> Globals.loggedIn);
        assertNull(ShadowDialog.getLatestDialog());

        // With the sensor back, the next reopening offers biometrics, and declining still logs in.
        sensor.setCanAuthenticate(true);
        main = reabreApp(main);
        Dialog oferta = dialogo("Quer acessar seu app apenas com um toque?");
        oferta.findViewById(R.id.button_nao).performClick();
        aguarda(() -> Globals.loggedIn);
        // A further reopening after the refusal neither offers again nor prompts: the latest
        // dialog is still the declined offer, and no prompt is open.
        main = reabreApp(main);
        aguarda(() -> Globals.loggedIn);
        assertEquals("Olá, Ana!", saudacao(main));
        assertSame(oferta, ShadowDialog.getLatestDialog());
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
    }

    @Test
    public void regrasDosLoginsSalvos() {
        // Works on the login cache in Globals directly, with no screens involved.
        Globals globals = (Globals) RuntimeEnvironment.getApplication();
        globals.saveLoginCache(new LoginEntity.Cache("123.456.789-09", "antiga"));
        globals.saveLoginCache(new LoginEntity.Cache("98765432100", "bruno2024"));
        // The same login typed another way is one entry, with the newer password.
        globals.saveLoginCache(new LoginEntity.Cache("12345678909", "ana123"));
        assertEquals(2, globals.getLoginsCache().size());
        // The merged entry keeps the first position and the login as first typed,
        // "123.456.789-09", but takes the newer password "ana123".
        assertEquals("123.456.789-09", globals.getLoginsCache().get(0).login);
        assertEquals("ana123", globals.getLoginsCache().get(0).senha);

        // Deleting matches by login alone, given here in yet another format with an empty
        // password, and returns the one entry left.
        assertEquals(1, globals.deleteLoginCache(new LoginEntity.Cache("123456789-09", "")).size());
        assertEquals("98765432100", globals.getLoginsCache().get(0).login);
    }

    @Test
    public void loginSalvoSoEntraComODedoReconhecido() throws Exception {
        // Starts from an accepted biometric login followed by logout, then opens the login screen.
        ActivityController<LoginActivity> tela = telaDeLogin(sai(aceitaBiometria()));
        RecyclerView lista = loginsSalvos(tela);

        // Tapping the saved login's name asks for the finger before the login is used.
        linha(lista, "12345678909").findViewById(R.id.tv_nome).performClick();
        dedo(false);
        // Cancelling the error dialog ends this attempt without retrying.
        dialogo("Acesso biométrico não reconhecido").findViewById(R.id.tv_cancelar).performClick();
        // The saved login is not handed to the login screen.
        assertEquals("", ((TextView) tela.get().findViewById(R.id.edt_login)).getText().toString());
        assertFalse(Globals.loggedIn);

        // The list is laid out again before the second tap, so the row's children are current
        // after the dialogs in between.
        linha(dispoe(lista), "12345678909").findViewById(R.id.tv_nome).performClick();
        dedo(true);
        // The recognised finger logs in and closes the login screen.
        aguarda(() -> tela.get().isFinishing());
        assertTrue(Globals.loggedIn);
    }

    @Test
    public void loginSalvoApagadoSaiDaListaEOEscolhidoEntra() throws Exception {
        // Logs two members in one after the other, logging out after each, so two logins are saved
        // in the order they were used.
        ActivityController<MainActivity> main = abreApp();
        for (String[] membro : new String[][]{{"31415926590", "carla#1"}, {"123.456.789-09", "ana123"}}) {
            main.get().findViewById(R.id.img_usuario).performClick();
            ActivityController<LoginActivity> login = entra(shadowOf(main.get()).getNextStartedActivity(), membro[0], membro[1]);
            aguarda(() -> login.get().isFinishing());
            sai(main);
        }
        ActivityController<LoginActivity> tela = telaDeLogin(main);
        RecyclerView lista = loginsSalvos(tela);
        // The list keeps the order of saving and each login as typed, with or without punctuation.
        assertEquals("31415926590\n123.456.789-09\n", textos(lista));

        linha(lista, "31415926590").findViewById(R.id.img_delete).performClick();
        // The row leaves only after the deletion is confirmed with yes, and this is seen after
        // another layout pass.
        dialogo("Deseja excluir este login?").findViewById(R.id.question_yes).performClick();
        assertEquals("123.456.789-09\n", textos(dispoe(lista)));

        // No biometrics were accepted in this test, and no finger is given, yet tapping the saved
        // login still closes the login screen.
        linha(lista, "123.456.789-09").findViewById(R.id.tv_nome).performClick();
        aguarda(() -> tela.get().isFinishing());
        // MainActivity shows the new user once it is paused and resumed, as when it comes back to
        // the front.
        main.pause().resume();
        assertEquals("Olá, Ana!", saudacao(main));
    }

    @Test
    public void loginsSalvosAbertosNaTelaGiradaAindaEntram() throws Exception {
        // Saves a login without biometrics, logs out, opens the sheet and recreates the activity,
        // as a rotation does.
        ActivityController<LoginActivity> tela = telaDeLogin(sai(abreAppLogado("12345678909", "ana123")));
        loginsSalvos(tela);
        tela.recreate();
        aguarda(() -> false);
        // After recreation the sheet's fragment is a new instance, so it is found again by tag and
        // laid out. Tapping its row must still reach the recreated activity and log in.
        RecyclerView lista = dispoe(((DialogFragment) tela.get().getSupportFragmentManager().findFragmentByTag("LoginCacheDialog")).requireView().findViewById(R.id.rv_login_cache));

        linha(lista, "12345678909").findViewById(R.id.tv_nome).performClick();
        aguarda(() -> tela.get().isFinishing());
        assertTrue(Globals.loggedIn);
    }
}
