/*
 * Robolectric tests that drive the telemedicine speed test and the appointments list from the
 * menu, starting from a session the base class logs in. Static helpers chain screens together:
 * servico taps a menu entry and builds the activity the router started, proxima builds whatever
 * the previous screen started next, escolheCarteira taps a card row, and linha lays out the list
 * to find one doctor's row. rede reshapes the shadow connectivity and telephony state between
 * calls to testa, so one speed-test screen is scored under several networks. Lists and dialogs
 * fill only after setup, so every wait goes through aguarda. The package-visible helpers are
 * reused by the consultation-flow tests.
 */
package br.com.ralbenia.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import br.com.ralbenia.cliente.adapter.TelemedicinaCompromissosMKRecyclerViewAdapter;
import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.fragment.NavigationDrawerFragment;

/** The speed test before a consultation, and "my appointments" (telemedicina.json). */
public class SpeedtestConsultasTest extends AppTestBase {

    /**
     * Permissions granted to the application before the speed-test screen is built;
     * READ_PHONE_STATE is left out because rede grants or denies it for each network case.
     */
    static final String[] PERMISSOES = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.USE_FULL_SCREEN_INTENT,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE};

    /** Ana logged in taps the service in the menu; returns the screen the router started. */
    static <T extends Activity> T servico(int servicoId, Class<T> tela) throws Exception {
        // Logs in through the base class and takes the main screen, whose globals the menu handler
        // needs.
        MainActivity main = abreAppLogado("12345678909", "ana123").get();
        // Calls the drawer's static handler directly instead of opening the drawer, here with an
        // empty extra name and a null value; the consultation tests pass the care type through
        // this same pair.
        NavigationDrawerFragment.onClickNavigation(servicoId, main.mGlobals, main, "", null, 1, 0);
        // The start is only recorded by the shadow, so the test reads that intent and builds the
        // target itself; a wrong target fails the class-name check before anything is built.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the returned screen already has its views and
        // has made its first requests.
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    /** The screen the activity started last, created and resumed. */
    static <T extends Activity> T proxima(Activity de, Class<T> tela) {
        // getNextStartedActivity removes the intent it returns, so each proxima call consumes one
        // start, and a second call for the same start gets null and fails here.
        Intent intent = shadowOf(de).getNextStartedActivity();
        assertNotNull("nada aberto depois de " + de.getClass().getSimpleName(), intent);
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    /** Taps the card's row on the card choice once the server's list arrived. */
    static void escolheCarteira(SelecaoCarteiraActivity selecao, String carteira) throws Exception {
        ListView lista = selecao.findViewById(R.id.list_extrato);
        // The card list fills only after setup, so rows are searched only once the adapter has
        // items.
        aguarda(() -> lista.getAdapter().getCount() > 0);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // A fresh row view is built from the adapter for each position instead of reading
            // laid-out children, so cards outside the visible area are still found; clicking it
            // fires whatever listener the adapter set on that row.
            View linha = lista.getAdapter().getView(i, null, lista);
            if (carteira.equals(((TextView) linha.findViewById(R.id.tv_carteira)).getText().toString())) {
                linha.performClick();
                return;
            }
        }
        // No row with that card text fails the test and names the card.
        throw new AssertionError("carteira " + carteira + " fora da lista");
    }

    /** Taps a view of the dialog fragment shown with that tag. */
    static void tocaNoDialogo(FragmentActivity tela, String tag, int id) throws Exception {
        // The dialog fragment appears after the click that opens it, so it is looked up by tag
        // only once the fragment manager holds it.
        aguarda(() -> tela.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialogo = (DialogFragment) tela.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("sem o diálogo " + tag, dialogo);
        // The view id is searched inside the fragment's own dialog, so a button with the same id
        // on the screen behind is never hit.
        dialogo.getDialog().findViewById(id).performClick();
        // A never-true condition lets the work the click started run before the caller goes on.
        aguarda(() -> false);
    }

    /** Ana picks the card for "my appointments"; the screen is open, its list not yet answered. */
    private static TelemedicinaMinhasConsultaMKActivity abreMinhasConsultas(String carteira) throws Exception {
        // Goes through the card choice for the appointments service and returns as soon as the
        // screen is built, so callers can attach observers before the list answers.
        SelecaoCarteiraActivity selecao = servico(DrawerLayoutEntity.ID_TELEMEDICINA_MINHAS_CONSULTAS, SelecaoCarteiraActivity.class);
        escolheCarteira(selecao, carteira);
        return proxima(selecao, TelemedicinaMinhasConsultaMKActivity.class);
    }

    /**
     * Waits until the list either has rows or has hidden itself, so callers see an answered state
     * in both the filled and the empty case.
     */
    static TelemedicinaMinhasConsultaMKActivity minhasConsultas(String carteira) throws Exception {
        TelemedicinaMinhasConsultaMKActivity tela = abreMinhasConsultas(carteira);
        RecyclerView lista = tela.findViewById(R.id.rv_minhas_consultas);
        // the list hides for the empty message
        aguarda(() -> lista.getVisibility() != View.VISIBLE || lista.getAdapter().getItemCount() > 0);
        return tela;
    }

    /** The row of the appointment with that doctor, laid out; null when the list is not shown. */
    static View linha(Activity tela, String medico) {
        RecyclerView lista = tela.findViewById(R.id.rv_minhas_consultas);
        // A hidden list means the empty message is showing; returning null here lets callers also
        // wait for a row to disappear.
        if (lista.getVisibility() != View.VISIBLE)
            return null;
        // Measuring and laying out at a fixed 1000 by 20000 px makes the RecyclerView create a
        // child for every row that fits in that height, so rows are matched among its children.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1000, 20000);
        // Matches on the doctor-name text, and the first child with that text wins.
        for (int i = 0; i < lista.getChildCount(); i++)
            if (medico.equals(((TextView) lista.getChildAt(i).findViewById(R.id.tv_nome_medico)).getText().toString()))
                return lista.getChildAt(i);
        return null;
    }

    private static String mensagemMostrada() {
        // Reads the newest dialog shown by any screen and returns an empty string when none has
        // been shown, so callers can test with contains before a dialog exists.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        return dialogo == null ? "" : textos(dialogo.getWindow().getDecorView());
    }

    // ---- speed test ----

    private static SpeedtestActivity speedtest() throws Exception {
        // Permissions must be granted before servico builds the screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSOES);
        return servico(DrawerLayoutEntity.ID_TELEMEDICINA, SpeedtestActivity.class);
    }

    /** A mobile link of that type (null: no phone permission, plain "cellular") and speeds in kbps. */
    static void rede(Integer tipoTelefonia, int descida, int subida) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Every case reports a connected mobile network; only the bandwidths and the phone's data
        // network type change between cases.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // A fresh capabilities object, attached to the active network, replaces the previous
        // case's bandwidths instead of adding to them.
        NetworkCapabilities capacidades = ShadowNetworkCapabilities.newInstance();
        shadowOf(capacidades).setLinkDownstreamBandwidthKbps(descida);
        shadowOf(capacidades).setLinkUpstreamBandwidthKbps(subida);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capacidades);
        // Null denies READ_PHONE_STATE so the screen cannot read the network type; the scoring
        // example in the test below shows it then scores as plain cellular.
        if (tipoTelefonia == null) {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            shadowOf(app.getSystemService(TelephonyManager.class)).setDataNetworkType(tipoTelefonia);
        }
    }

    /** Taps the connection test and waits for the score card (the ping goes to this machine). */
    static String testa(SpeedtestActivity tela) throws Exception {
        TextView titulo = tela.findViewById(R.id.tv_title);
        // Clearing the title first makes the wait end only on the new score, never on the previous
        // run's text, so each call grades the network set by the latest rede.
        titulo.setText("");
        tela.findViewById(R.id.btn_conexao).performClick();
        aguarda(() -> titulo.getText().length() > 0);
        return titulo.getText().toString();
    }

    @Test
    public void notaDaConexaoSegueTipoVelocidadesELatencia() throws Exception {
        // One screen is reused for all four networks; the expected grades are read from the app's
        // resources, so the checks follow the displayed wording.
        SpeedtestActivity tela = speedtest();
        View continuar = tela.findViewById(R.id.btn_continuar_telemedicina);

        // 4g 80, both ways 1000 kbps 90, ping here 100: (800 + 630 + 1000) / 27 = 90
        rede(TelephonyManager.NETWORK_TYPE_LTE, 1000, 1000);
        // The continue button is checked only after the excellent score.
        assertEquals(tela.getString(R.string.EXCELENTE), testa(tela));
        assertTrue(continuar.isEnabled());
        // upload under 1000 scores 60: 2220 / 27 = 82
        rede(TelephonyManager.NETWORK_TYPE_LTE, 5000, 999);
        assertEquals(tela.getString(R.string.BOM), testa(tela));
        // 3g 40, 300 kbps 30: 1610 / 27 = 59
        rede(TelephonyManager.NETWORK_TYPE_UMTS, 300, 300);
        assertEquals(tela.getString(R.string.REGULAR), testa(tela));
        // no phone permission: "cellular" 20, under 300 kbps 0: 1200 / 27 = 44
        rede(null, 299, 5000);
        assertEquals(tela.getString(R.string.RUIM), testa(tela));
    }

    @Test
    public void continuarLevaAEscolhaDaCarteiraDoAtendimento() throws Exception {
        SpeedtestActivity tela = speedtest();
        rede(TelephonyManager.NETWORK_TYPE_LTE, 1000, 1000);
        testa(tela);
        tela.findViewById(R.id.btn_continuar_telemedicina).performClick();
        // Continuing first shows a full-screen alert, and only its OK button leads on.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_full_ok).performClick();

        Intent intent = shadowOf(tela).getNextStartedActivity();
        assertEquals(SelecaoCarteiraActivity.class.getName(), intent.getComponent().getClassName());
        // The card screen receives the service id 2200, the same id configTelemedicina looks up in
        // the consultation tests, and care type 0.
        assertEquals(2200, intent.getIntExtra("idTela", 0));
        assertEquals(0, intent.getIntExtra("tipoAtendimento", -1));
        // The speed-test screen closes itself and records the confirmation in the shared globals;
        // the consultation tests set that same flag directly to skip this screen.
        assertTrue(tela.isFinishing());
        assertTrue(tela.mGlobals.isTelemedicinaSpeedtestConfirm());
    }

    // ---- my appointments ----

    @Test
    public void listaAsConsultasDoMembroOuAMensagemDeVazia() throws Exception {
        TelemedicinaMinhasConsultaMKActivity tela = minhasConsultas("0001234501");
        View marina = linha(tela, "Dra. Marina Alves");
        assertNotNull(marina);
        // The assertion message is the row's whole text, so a failure shows what the row did
        // display.
        assertTrue(textos(marina), textos(marina).contains("Clínica Médica"));
        View rafael = linha(tela, "Dr. Rafael Costa");
        assertEquals(View.VISIBLE, rafael.findViewById(R.id.btn_reenviar_prescricoes).getVisibility());
        assertEquals(View.GONE, rafael.findViewById(R.id.btn_cancelar_consulta).getVisibility());
        // The session is cleared before the screen is opened again with a different card.
        limpaSessao();

        // This card has no appointments, so the list hides and the message view carries the text
        // checked below.
        tela = minhasConsultas("0001234502");
        assertEquals("Nenhuma consulta de telemedicina.", ((TextView) tela.findViewById(R.id.alert_screen)).getText().toString());
    }

    @Test
    public void cancelarTiraAConsultaDaLista() throws Exception {
        TelemedicinaMinhasConsultaMKActivity tela = minhasConsultas("0001234503");
        linha(tela, "Dra. Beatriz Nunes").findViewById(R.id.btn_cancelar_consulta).performClick();
        // The cancel request is confirmed through the dialog fragment tagged modalCancelar.
        tocaNoDialogo(tela, "modalCancelar", R.id.button_ok);

        // linha returns null both when the row is gone and when the whole list is hidden, so the
        // wait ends either way; the empty-message check that follows shows this was the card's
        // only appointment.
        aguarda(() -> linha(tela, "Dra. Beatriz Nunes") == null);
        assertNull(linha(tela, "Dra. Beatriz Nunes"));
        assertEquals("Nenhuma consulta de telemedicina.", ((TextView) tela.findViewById(R.id.alert_screen)).getText().toString());
    }

    @Test
    public void confirmarECheckinLiberamEntrarNaConsulta() throws Exception {
        TelemedicinaMinhasConsultaMKActivity tela = minhasConsultas("0001234501");
        // Keeping the row's full text lets the wait below end on any change, without naming the
        // new status.
        String antes = textos(linha(tela, "Dra. Marina Alves"));
        linha(tela, "Dra. Marina Alves").findViewById(R.id.btn_confirmar_consulta).performClick();
        tocaNoDialogo(tela, "modalSelecaoDependentes", R.id.btn_dialog_sim);
        aguarda(() -> !textos(linha(tela, "Dra. Marina Alves")).equals(antes));
        View marina = linha(tela, "Dra. Marina Alves");
        assertEquals(View.GONE, marina.findViewById(R.id.btn_confirmar_consulta).getVisibility());
        // The status after confirming is kept so the check-in step can be shown to change it
        // again.
        String confirmada = ((TextView) marina.findViewById(R.id.tv_status_consulta)).getText().toString();

        marina.findViewById(R.id.btn_checkin_consulta).performClick();
        tocaNoDialogo(tela, "modalCheckin", R.id.button_ok);
        // The row is looked up anew on each try because rows rebind after each answer and an
        // earlier view may no longer be the one displayed.
        aguarda(() -> linha(tela, "Dra. Marina Alves").findViewById(R.id.btn_entrar_consulta).getVisibility() == View.VISIBLE);
        marina = linha(tela, "Dra. Marina Alves");
        assertEquals(View.VISIBLE, marina.findViewById(R.id.btn_entrar_consulta).getVisibility());
        assertFalse(confirmada.equals(((TextView) marina.findViewById(R.id.tv_status_consulta)).getText().toString()));

        // entering asks for the speed test first, which then opens this appointment
        marina.findViewById(R.id.btn_entrar_consulta).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_full_ok).performClick();
        Intent speedtest = shadowOf(tela).getNextStartedActivity();
        assertEquals(SpeedtestActivity.class.getName(), speedtest.getComponent().getClassName());
        // The speed test receives this row's appointment id and care type 2 from the row.
        assertEquals(7001L, speedtest.getLongExtra("appointmentId", 0));
        assertEquals(2, speedtest.getIntExtra("tipoAtendimento", 0));
    }

    @Test
    public void anexarEnviaOArquivoParaASala() throws Exception {
        TelemedicinaMinhasConsultaMKActivity tela = minhasConsultas("0001234501");
        linha(tela, "Dra. Marina Alves").findViewById(R.id.btn_anexar_consulta).performClick();
        aguarda(() -> tela.getSupportFragmentManager().findFragmentByTag("iniciarAtendimentoFragment") != null);
        Dialog dialogo = ((DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("iniciarAtendimentoFragment")).getDialog();
        dialogo.findViewById(R.id.btn_anexar).performClick();
        // Attach opens the system picker with ACTION_GET_CONTENT; the test answers it through
        // receiveResult instead of a real picker.
        Intent escolha = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, escolha.getAction());

        // A small file starting with a PDF header, written to the app cache, stands as the chosen
        // document through a file Uri.
        File exame = new File(RuntimeEnvironment.getApplication().getCacheDir(), "exame.pdf");
        Files.write(exame.toPath(), "%PDF-1.4 exame".getBytes());
        shadowOf(tela).receiveResult(escolha, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exame)));
        TextView situacao = dialogo.findViewById(R.id.tv_anexos);
        // The received-file text appears only after the file has been handled.
        aguarda(() -> situacao.getText().toString().contains("recebido"));
        assertEquals("Arquivo exame.pdf recebido.", situacao.getText().toString());
        assertFalse(dialogo.findViewById(R.id.btn_anexar).isEnabled()); // one file each time it opens
    }

    @Test
    public void avaliarAbreANotaDaConsultaFeita() throws Exception {
        TelemedicinaMinhasConsultaMKActivity tela = minhasConsultas("0001234501");
        // The appointment not yet held shows no rating button, while the finished one does.
        assertEquals(View.GONE, linha(tela, "Dra. Marina Alves").findViewById(R.id.btn_avaliar_consulta).getVisibility());
        linha(tela, "Dr. Rafael Costa").findViewById(R.id.btn_avaliar_consulta).performClick();
        NpsAvaliacaoActivity nps = proxima(tela, NpsAvaliacaoActivity.class);
        // The rating screen receives the appointment id as id_avaliacao and also shows that id in
        // its text.
        assertEquals(7003L, nps.getIntent().getLongExtra("id_avaliacao", 0));
        assertTrue(textos(nps.getWindow().getDecorView()), textos(nps.getWindow().getDecorView()).contains("7003"));
    }

    @Test
    public void reenviarPrescricaoMostraAMensagemDoServidor() throws Exception {
        TelemedicinaMinhasConsultaMKActivity tela = minhasConsultas("0001234501");
        linha(tela, "Dr. Rafael Costa").findViewById(R.id.btn_reenviar_prescricoes).performClick();
        // The server's reply is shown in a dialog; mensagemMostrada reads the newest one and stays
        // empty until it appears.
        aguarda(() -> mensagemMostrada().contains(tela.getString(R.string.prescricao_enviada)));
        assertTrue(mensagemMostrada(), mensagemMostrada().contains(tela.getString(R.string.prescricao_enviada)));
    }

    @Test
    public void statusDoMedicoAtualizaSoSuaLinha() throws Exception {
        // Uses abreMinhasConsultas so the observer is registered before the list answers and the
        // first doctor-status updates are counted.
        TelemedicinaMinhasConsultaMKActivity tela = abreMinhasConsultas("0001234501");
        RecyclerView lista = tela.findViewById(R.id.rv_minhas_consultas);
        StringBuilder linhasMudadas = new StringBuilder();
        // Overriding the three-argument form catches every range change, with or without a
        // payload; notifyDataSetChanged goes to onChanged and is not recorded.
        lista.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int inicio, int quantos, Object payload) {
                linhasMudadas.append(inicio).append('+').append(quantos).append(' ');
            }
        });
        // Waits for the row and then for its status label, since doctor statuses arrive after the
        // list itself.
        aguarda(() -> linha(tela, "Dra. Marina Alves") != null
                && linha(tela, "Dra. Marina Alves").findViewById(R.id.tv_status_medico).getVisibility() == View.VISIBLE);

        View marina = linha(tela, "Dra. Marina Alves");
        String texto = ((TextView) marina.findViewById(R.id.tv_status_medico)).getText().toString();
        // The status label must read one of exactly three wordings.
        assertTrue(texto, texto.matches("Disponível|Indisponível|Em atendimento"));
        assertEquals(View.GONE, linha(tela, "Dr. Rafael Costa").findViewById(R.id.tv_status_medico).getVisibility());
        // one row at a time, Marina's among them, never the finished consultation's
        String mudadas = " " + linhasMudadas;
        // Example: changes recorded as "0+1 0+1 " give " 0+1 0+1 "; the regex requires a count of
        // 1 in every entry, and the added leading space lets " 0+1 " also match the first entry.
        assertTrue(mudadas, mudadas.trim().matches("(\\d+\\+1 ?)+") && mudadas.contains(" " + lista.getChildAdapterPosition(marina) + "+1 "));
        // The finished consultation's position never appears as the start of any change.
        assertFalse(mudadas, mudadas.contains(" " + lista.getChildAdapterPosition(linha(tela, "Dr. Rafael Costa")) + "+"));
    }

    @Test
    public void listaQueRespondeComATelaPausadaNaoConsultaOsMedicos() throws Exception {
        TelemedicinaMinhasConsultaMKActivity minhas = minhasConsultas("0001234501");
        TelemedicinaCompromissosMKRecyclerViewAdapter consultas = (TelemedicinaCompromissosMKRecyclerViewAdapter)
                ((RecyclerView) minhas.findViewById(R.id.rv_minhas_consultas)).getAdapter();
        // The object at position 0 serves as a marker: a different object there means the reload's
        // answer replaced the list.
        Object antes = consultas.getItem(0);
        // Back on the list, which reloads, and off again before its answer.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(minhas);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(minhas);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(minhas);
        // Waits for the reload started by the resume to answer, which arrives while the screen is
        // paused.
        aguarda(() -> consultas.getItem(0) != antes);
        long depois = System.currentTimeMillis() + 2000; // past the polling's first 500 ms
        aguarda(() -> System.currentTimeMillis() > depois);
        // No row received a doctor status, so no status polling ran for a list that arrived while
        // paused.
        for (int i = 0; i < consultas.getItemCount(); i++)
            assertNull(consultas.getItem(i).statusMedico);
    }
}
