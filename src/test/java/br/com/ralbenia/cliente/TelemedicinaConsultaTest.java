/*
 * Robolectric tests for the telemedicine consultation: reaching the waiting room, the other
 * provider's symptom and booking pages, support contact, the video call, and the incoming-call
 * screen. consulta logs in, marks the speed test as confirmed in the globals and, depending on a
 * provider setting, either opens the consultation directly or goes through the card choice,
 * reusing the helpers of SpeedtestConsultasTest. Settings are edited in place on the login object
 * held by Globals, so a changed value applies to screens built after the change. registrado reads
 * the server state's call log to check which call events the screens reported.
 */
package br.com.ralbenia.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.entity.LoginEntity;
import br.com.ralbenia.cliente.fragment.NavigationDrawerFragment;
import br.com.ralbenia.cliente.fragment.TelemedicinaPrestadoresFragment;
import br.com.ralbenia.cliente.fragment.TelemedicinaSintomasFragment;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.layout.ViewPagerAdapter;

/** The consultation flow (waiting room, booking), the call and the incoming-call screen. */
public class TelemedicinaConsultaTest extends AppTestBase {

    /**
     * Ana, past the speed test, taps Telemedicina (with that care type) and, on the MK provider, her card;
     * with that provider setting at 1 (the other provider: "provider", "providerElective") the consultation opens straight away.
     */
    private static TelemedicinaConsultaActivity consulta(int tipoAtendimento, String outroProvedor) throws Exception {
        MainActivity main = abreAppLogado("12345678909", "ana123").get();
        // Setting the confirmation skips the speed-test step the menu would otherwise ask for
        // first.
        main.mGlobals.setTelemedicinaSpeedtestConfirm(true);
        if (outroProvedor != null)
            configTelemedicina(outroProvedor).valor = "1";
        // The care type reaches the consultation as the tipoAtendimento extra.
        NavigationDrawerFragment.onClickNavigation(DrawerLayoutEntity.ID_TELEMEDICINA, main.mGlobals, main, "tipoAtendimento", tipoAtendimento, 1, 0);
        if (outroProvedor != null)
            return SpeedtestConsultasTest.proxima(main, TelemedicinaConsultaActivity.class);
        SelecaoCarteiraActivity selecao = SpeedtestConsultasTest.proxima(main, SelecaoCarteiraActivity.class);
        SpeedtestConsultasTest.escolheCarteira(selecao, "0001234501");
        return SpeedtestConsultasTest.proxima(selecao, TelemedicinaConsultaActivity.class);
    }

    /** The member's telemedicine setting (service 2200) of that name, as the login brought it. */
    private static LoginEntity.Config configTelemedicina(String nome) {
        // Finds service 2200 and then the named setting by indexOf with probe objects, so equality
        // of those classes must match on the id and the name alone; when either is missing,
        // indexOf gives -1 and get throws. The live object is returned, so assignments to it
        // change the login data.
        LoginEntity.ConfigServico config = Globals.mLogin.Data.get(0).dashboard.configServicos
                .get(Globals.mLogin.Data.get(0).dashboard.configServicos.indexOf(new LoginEntity().new ConfigServico(2200)));
        return config.config.get(config.config.indexOf(new LoginEntity().new Config(nome)));
    }

    private static Fragment pagina(TelemedicinaConsultaActivity tela) {
        ViewPager pager = tela.findViewById(R.id.view_pager);
        // The pager adapter keeps the fragment it created for each page, which is how the current
        // page is reached.
        return ((ViewPagerAdapter) pager.getAdapter()).getRegisteredFragment(pager.getCurrentItem());
    }

    /** Taps the item of the current page's list whose text starts with the given one. */
    private static void escolhe(TelemedicinaConsultaActivity tela, String texto) throws Exception {
        Fragment pagina = pagina(tela);
        ListView lista = pagina.getView().findViewById(R.id.lv_itens);
        aguarda(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            if (texto == null || lista.getAdapter().getItem(i).toString().startsWith(texto)) {
                // performItemClick with a null view still fires the list's item listener for that
                // position and id.
                lista.performItemClick(null, i, i);
                // A never-true condition lets the page change the click started finish before the
                // next step.
                aguarda(() -> false);
                return;
            }
        throw new AssertionError(texto + " fora da lista de " + pagina.getClass().getSimpleName());
    }

    private static boolean registrado(String callId, String evento) {
        // Looks in the logsChamada list of the server state for an entry that has both that call
        // id and that event.
        for (JsonElement e : servidor.getState().getAsJsonArray("logsChamada"))
            if (callId.equals(e.getAsJsonObject().get("callId").getAsString()) && evento.equals(e.getAsJsonObject().get("evento").getAsString()))
                return true;
        return false;
    }

    /** The waiting room looks again after its interval; the room opens the call, which Ana ends. */
    private static TelemedicinaChamadaActivity atendeEEncerra(TelemedicinaConsultaActivity consulta) throws Exception {
        // Up to three times, the main looper is advanced 10 s so the waiting room's delayed check
        // runs; the loop stops once the room finishes itself to open the call.
        for (int i = 0; i < 3 && !consulta.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            aguarda(consulta::isFinishing);
        }
        TelemedicinaChamadaActivity chamada = SpeedtestConsultasTest.proxima(consulta, TelemedicinaChamadaActivity.class);
        // Ending the call is what makes the call screen finish, which the wait below requires.
        chamada.findViewById(R.id.btn_encerrar_chamada).performClick();
        aguarda(chamada::isFinishing);
        return chamada;
    }

    @Test
    public void atendimentoImediatoChegaNaSalaDeEspera() throws Exception {
        TelemedicinaConsultaActivity consulta = consulta(0, null);
        TextView espera = consulta.findViewById(R.id.tv_tempo_estimado);
        aguarda(() -> espera.getVisibility() == View.VISIBLE);

        assertTrue(espera.getText().toString(), espera.getText().toString().contains("minutos"));
        // The waiting flag in Globals is set while the member is queued.
        assertTrue(Globals.mAguardandoAtendimento);
        atendeEEncerra(consulta);
    }

    @Test
    public void prontoAtendimentoDoOutroProvedorPedeOsSintomasAntesDaFila() throws Exception {
        // With the other provider's immediate setting, the first page is the symptom list instead
        // of the queue.
        TelemedicinaConsultaActivity consulta = consulta(0, "provider");
        Fragment sintomas = pagina(consulta);
        assertTrue(sintomas.getClass().getSimpleName(), sintomas instanceof TelemedicinaSintomasFragment);
        ListView lista = sintomas.getView().findViewById(R.id.lv_itens);
        aguarda(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
        TextView aviso = sintomas.getView().findViewById(R.id.tv_vazio);

        sintomas.getView().findViewById(R.id.btn_continuar).performClick(); // none marked
        // Continuing with nothing checked shows the warning and stays on the page.
        assertEquals(consulta.getString(R.string.tele_selecione_um_sintoma), aviso.getText().toString());
        // Checking one symptom directly on the list is enough to let continue reach the queue.
        lista.setItemChecked(0, true);
        sintomas.getView().findViewById(R.id.btn_continuar).performClick();
        TextView espera = consulta.findViewById(R.id.tv_tempo_estimado);
        aguarda(() -> espera.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, espera.getVisibility());
        atendeEEncerra(consulta);
    }

    @Test
    public void salaDeEsperaAbreAChamada() throws Exception {
        TelemedicinaConsultaActivity consulta = consulta(0, null);
        TelemedicinaChamadaActivity chamada = atendeEEncerra(consulta);

        // The room name handed to the call screen is the same call id found in the server's log.
        String sala = chamada.getIntent().getStringExtra(TelemedicinaChamadaActivity.SALA);
        assertTrue(sala, sala.startsWith("sala-"));
        assertTrue(registrado(sala, Globals.EVENTO_OPENED_VIDEO_CALL_ROOM));
        // After the call ends, the app returns to the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(chamada).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agendamentoNosCincoPassosCriaAConsulta() throws Exception {
        // Booking steps: professional type, specialty and doctor by text, then the first offered
        // item twice, then the confirmation and the acknowledgement dialogs.
        TelemedicinaConsultaActivity consulta = consulta(1, "providerElective");
        escolhe(consulta, "Médico");
        escolhe(consulta, "Pediatria");
        escolhe(consulta, "Dra. Beatriz Nunes");
        escolhe(consulta, null);
        escolhe(consulta, null);
        SpeedtestConsultasTest.tocaNoDialogo(consulta, "ConfirmaAgendaDialogFragment", R.id.button_ok);
        SpeedtestConsultasTest.tocaNoDialogo(consulta, "OkDialog", R.id.button_ok);

        // After booking, the appointments screen opens, and the new row carries the patient's
        // name.
        TelemedicinaMinhasConsultaMKActivity minhas = SpeedtestConsultasTest.proxima(consulta, TelemedicinaMinhasConsultaMKActivity.class);
        aguarda(() -> SpeedtestConsultasTest.linha(minhas, "Dra. Beatriz Nunes") != null);
        View linha = SpeedtestConsultasTest.linha(minhas, "Dra. Beatriz Nunes");
        assertNotNull(linha);
        assertTrue(textos(linha), textos(linha).contains("Ana Souza Lima"));
    }

    @Test
    public void profissionalQueNaoEMedicoPulaAsEspecialidades() throws Exception {
        TelemedicinaConsultaActivity consulta = consulta(1, "providerElective");
        // Choosing a non-medical professional leads straight to the provider page, skipping
        // specialties.
        escolhe(consulta, "Nutricionista");

        assertTrue(pagina(consulta).getClass().getSimpleName(), pagina(consulta) instanceof TelemedicinaPrestadoresFragment);
        escolhe(consulta, "Carlos Teixeira");
    }

    @Test
    public void suporteAbreOChatOuOWhatsApp() throws Exception {
        TelemedicinaConsultaActivity consulta = consulta(1, "providerElective");
        consulta.findViewById(R.id.btn_whatsapp).performClick();
        // While a chat address is set, the support dialog's OK opens that address in the web view.
        SpeedtestConsultasTest.tocaNoDialogo(consulta, "TelemedicinaSuporteDialog", R.id.button_ok);
        WebViewActivity chat = SpeedtestConsultasTest.proxima(consulta, WebViewActivity.class);
        assertEquals("https://chat.healthclient.example/telemedicina", chat.getIntent().getStringExtra("extra_url"));

        // with no chat address, WhatsApp with the number and message of the settings
        configTelemedicina("webchat_suporte").valor = "";
        TelemedicinaConsultaActivity outra = Robolectric.buildActivity(TelemedicinaConsultaActivity.class, consulta.getIntent()).setup().get();
        outra.findViewById(R.id.btn_whatsapp).performClick();
        Intent whatsapp = shadowOf(outra).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsapp.getAction());
        // The phone number and the URL-encoded message both come from the telemedicine settings.
        assertEquals("https://api.whatsapp.com/send?phone=5541999990000&text=Preciso%20de%20ajuda%20com%20a%20telemedicina.", whatsapp.getDataString());
    }

    @Test
    public void chamadaRecebidaRegistraAtenderRecusarEEsgotar() throws Exception {
        abreAppLogado("12345678909", "ana123");
        // Each incoming call is its own screen, told apart by its nav id; all three stay open
        // together.
        ActivityController<TelemedicinaIncomingCallActivity> atender = chamadaRecebida("nav-atender");
        atender.get().findViewById(R.id.activity_answer_call_button).performClick();
        ActivityController<TelemedicinaIncomingCallActivity> recusar = chamadaRecebida("nav-recusar");
        recusar.get().findViewById(R.id.activity_hang_up_button).performClick();
        ActivityController<TelemedicinaIncomingCallActivity> esgotar = chamadaRecebida("nav-esgotar");

        // Answer and reject reach the log asynchronously, so both are awaited before the checks.
        aguarda(() -> registrado("nav-atender", "answerCall") && registrado("nav-recusar", "rejectCall"));
        assertTrue(registrado("nav-atender", "incomingCall"));
        assertTrue(registrado("nav-atender", "answerCall"));
        assertEquals(MainActivity.class.getName(), shadowOf(atender.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(registrado("nav-recusar", "rejectCall"));
        // the ring stops after 60 s on its timer
        for (int i = 0; i < 70 && !registrado("nav-esgotar", "ringTimeOut"); i++) {
            Thread.sleep(1000);
            aguarda(() -> false);
        }
        assertTrue(registrado("nav-esgotar", "ringTimeOut"));
        assertTrue(esgotar.get().isFinishing());
    }

    /** The full-screen ring as the call push starts it. */
    private static ActivityController<TelemedicinaIncomingCallActivity> chamadaRecebida(String navId) {
        // The intent carries the title, content and nav id extras, and the screen is set up
        // through resume as if the push had started it.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TelemedicinaIncomingCallActivity.class)
                .putExtra(TelemedicinaIncomingCallActivity.SCREEN_TITLE, "Chamada de vídeo")
                .putExtra(TelemedicinaIncomingCallActivity.SCREEN_CONTENT, "Dra. Marina Alves")
                .putExtra(TelemedicinaIncomingCallActivity.NAV_ID, navId);
        return Robolectric.buildActivity(TelemedicinaIncomingCallActivity.class, intent).setup();
    }
}
