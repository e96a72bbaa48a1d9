/*
 * Each test opens the app, logged in or not, then plays the part of the push service or of the
 * user and checks the dialog or intent that follows. Pushes enter through recebePush. The device's
 * entry on the test server is read back through dispositivo, which SessaoTest also uses. Several
 * tests wait with aguarda on a started activity or a changed server entry, because those effects
 * arrive asynchronously.
 */
package br.com.ralbenia.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.entity.PushEntity;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.MyFirebaseMessagingService;
import br.com.ralbenia.cliente.helper.PushHelper;

/**
 * Push messages, device registration, and what the server sends the app to: update alert, modal
 * of options, external page. A push arrives as Firebase delivers it: the push service started with
 * the message.
 */
public class PushAvisosTest extends AppTestBase {

    private static void recebePush(String id, String navId, String titulo, String texto) {
        // The extras carry the keys id, navId, title and body. In the call test, navId "7001"
        // arrives as appointmentId 7001.
        Intent mensagem = new Intent().putExtra("id", id).putExtra("navId", navId).putExtra("title", titulo).putExtra("body", texto);
        // create followed by startCommand with flags 0 and start id 1 runs the service's onCreate,
        // then onStartCommand with this message.
        Robolectric.buildService(MyFirebaseMessagingService.class, mensagem).create().startCommand(0, 1);
    }

    static JsonObject dispositivo() {
        // Finds the entry under Globals.deviceUUID in the server state's devices object. It is
        // null while that object holds no entry for this device.
        return servidor.getState().getAsJsonObject("devices").getAsJsonObject(Globals.deviceUUID);
    }

    @Test
    public void pushMostradoLevaATelaDoServico() throws Exception {
        MainActivity main = abreAppLogado("12345678909", "ana123").get();
        recebePush("2034", "0", "Plano Saúde Exemplo", "Sua autorização foi aprovada.");
        Dialog aviso = dialogo("Sua autorização foi aprovada.");
        // Titled by the service the push opens.
        assertTrue(textos(aviso.getWindow().getDecorView()).startsWith("Autorizações\n"));

        aviso.findViewById(R.id.warning_ok).performClick();
        Intent tela = shadowOf(main).getNextStartedActivity();
        assertEquals(SelecaoCarteiraActivity.class.getName(), tela.getComponent().getClassName());
        // Confirming goes to contract selection, with idTela naming the authorizations service as
        // the destination.
        assertEquals(DrawerLayoutEntity.ID_AUTORIZACOES_E_SOLICITACAO, tela.getIntExtra("idTela", 0));
    }

    @Test
    public void chamadaComOAppFechadoTocaEAtenderLevaAConsulta() throws Exception {
        novoProcesso(abreAppLogado("12345678909", "ana123"));
        // The phone is locked when the call comes; answering asks to dismiss the lock screen.
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        recebePush("2200", "7001", "Telemedicina", "A médica está chamando você.");
        // The push starts the incoming-call screen from the application. The test builds that
        // screen from the queued intent.
        ActivityController<TelemedicinaIncomingCallActivity> chamada = Robolectric.buildActivity(TelemedicinaIncomingCallActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertTrue(textos(chamada.get().getWindow().getDecorView()).contains("A médica está chamando você."));

        chamada.get().findViewById(R.id.activity_answer_call_button).performClick();
        // Answering starts MainActivity, which only forwards to the consultation after it has
        // started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(chamada.get()).getNextStartedActivity()).setup().get();
        aguarda(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent consulta = shadowOf(main).getNextStartedActivity();
        assertEquals(TelemedicinaConsultaActivity.class.getName(), consulta.getComponent().getClassName());
        // navId "7001" from the push reaches the consultation as the long 7001.
        assertEquals(7001L, consulta.getLongExtra("appointmentId", 0));
        // The session is active again after the app was reopened.
        assertTrue(Globals.loggedIn);
    }

    @Test
    public void dispositivoRegistradoComOTokenDoFirebaseEOMembroAoEntrar() throws Exception {
        MainActivity main = abreApp().get();
        // Registration happens on startup with no login, so the wait ends once the entry exists.
        aguarda(() -> dispositivo() != null);
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), dispositivo().get("token").getAsString());
        // Anonymous devices are registered with pessoaId 0.
        assertEquals(0, dispositivo().get("pessoaId").getAsInt());

        main.findViewById(R.id.img_usuario).performClick();
        entra(shadowOf(main).getNextStartedActivity(), "12345678909", "ana123");
        aguarda(() -> dispositivo().get("pessoaId").getAsInt() != 0);
        // Logging in ties the device to the member, pessoaId 1001, and keeps the same token.
        assertEquals(1001, dispositivo().get("pessoaId").getAsInt());
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), dispositivo().get("token").getAsString());
    }

    @Test
    public void versaoAntigaMostraOAlertaDeAtualizacaoQueLevaALoja() throws Exception {
        // Marks the installed app as version 1.9.3, which this test expects to be treated as
        // outdated.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9.3";
        MainActivity main = abreApp().get();
        main.findViewById(R.id.img_usuario).performClick();
        entra(shadowOf(main).getNextStartedActivity(), "12345678909", "ana123");
        Dialog alerta = dialogo("Nova versão disponível");
        assertEquals("Nova versão disponível\nAtualize o aplicativo para continuar.\nAtualizar\n", textos(alerta.getWindow().getDecorView()));
        // The update alert keeps the session from being opened.
        assertFalse(Globals.loggedIn);

        alerta.findViewById(R.id.alert_full_ok).performClick();
        Intent loja = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, loja.getAction());
        // The alert's button opens the app store's details page.
        assertEquals("market://details", loja.getDataString());
    }

    @Test
    public void operadoraNaoIntegradaAvisaUmaVezSo() throws Exception {
        // This member's contract belongs to an operator that is not integrated, which the first
        // login reports in a dialog.
        ActivityController<MainActivity> main = abreAppLogado("16180339805", "elisa5");
        Dialog aviso = dialogo("Operadora não integrada");
        assertTrue(textos(aviso.getWindow().getDecorView()).contains("Sua operadora ainda não está integrada ao aplicativo."));
        aviso.findViewById(R.id.btn_ok).performClick();
        // Dismissal is asynchronous, so the test waits for the dialog to close.
        aguarda(() -> !aviso.isShowing());
        assertFalse(aviso.isShowing());

        // The next login: the automatic one at the next start (on a device without biometrics, which would ask first).
        Shadow.<ShadowBiometricManager>extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class)).setCanAuthenticate(false);
        ActivityController<MainActivity> outra = reabreApp(main);
        // The greeting shows that the automatic login has finished.
        aguarda(() -> "Olá, Elisa!".equals(((TextView) outra.get().findViewById(R.id.txt_seja_bem_vindo)).getText().toString()));
        // The new login data still carry the flag, yet no fragment with that tag was added, so the
        // notice is shown only once.
        assertTrue(Globals.mLogin.Data.get(0).dashboard.unimedNaoIntegrada);
        assertNull(outra.get().getSupportFragmentManager().findFragmentByTag("UnimedNaoIntegradaFragment"));
    }

    @Test
    public void contratoEncerradoOfereceOpcoesEAEscolhidaAbreOWhatsApp() throws Exception {
        MainActivity main = abreApp().get();
        main.findViewById(R.id.img_usuario).performClick();
        // A member whose contract has ended gets a list of options instead of a session.
        ActivityController<LoginActivity> tela = entra(shadowOf(main).getNextStartedActivity(), "27182818205", "diego7");
        Dialog opcoes = dialogo("Contrato encerrado");
        assertEquals("Contrato encerrado\nSeu contrato terminou em 31/01/2024. Como podemos ajudar?\nFalar pelo WhatsApp\nConhecer os planos\n",
                textos(opcoes.getWindow().getDecorView()));

        ListView lista = opcoes.findViewById(R.id.show_list_items);
        // With a null view and id 0, this fires the list's item listener for position 0, the first
        // option.
        lista.performItemClick(null, 0, 0);
        Intent whatsapp = shadowOf(tela.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsapp.getAction());
        // Only the start of the address, up to the phone number, is checked.
        assertTrue(whatsapp.getDataString(), whatsapp.getDataString().startsWith("https://api.whatsapp.com/send?phone=5541999990000"));
    }

    @Test
    public void servicoSemTelaAbreASuaPaginaDoServidor() throws Exception {
        MainActivity main = abreApp().get();
        // This service has no screen of its own in the app.
        MenuTest.linha(MenuTest.pesquisa(main, "urgência"), "Urgência e emergência").performClick();
        aguarda(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent pagina = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), pagina.getComponent().getClassName());
        // The page address travels to the web view under extra_url.
        assertEquals("https://www.healthclient.example/urgencia", pagina.getStringExtra("extra_url"));
    }

    @Test
    public void pushComTagQueNaoEJsonNaoTravaOsSeguintes() throws Exception {
        abreAppLogado("12345678909", "ana123");
        PushEntity invalido = new PushEntity();
        // "{" cannot be parsed as JSON, so this stored push is broken.
        invalido.tag = "{";
        PushHelper.AddPush(invalido);
        // The valid push arrives after the broken one and must still show its dialog.
        recebePush("2034", "0", "Plano Saúde Exemplo", "Sua autorização foi aprovada.");
        assertTrue(textos(dialogo("Sua autorização foi aprovada.").getWindow().getDecorView()).contains("Sua autorização foi aprovada."));
    }
}
