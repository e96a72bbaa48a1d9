/*
 * Covers the session lifecycle and the state it leaves in Globals. It checks the anonymous start,
 * login success and failures, token renewal and logout on both app and server. It also covers the
 * choice between contracts and the serialisation of login data. A group of tests feeds Globals and
 * the dashboard adapters empty or malformed data, and the last one starts the app with the server
 * unreachable. Most assertions read static Globals fields or the device's entry on the test
 * server, right after the step that should change them.
 */
package br.com.ralbenia.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.ralbenia.cliente.adapter.ButtonMainRecyclerViewAdapter;
import br.com.ralbenia.cliente.adapter.CardsDashboardRecyclerViewAdapter;
import br.com.ralbenia.cliente.adapter.DashboardRecyclerViewAdapter;
import br.com.ralbenia.cliente.entity.BeneficiarioEntity;
import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.entity.LoginEntity;
import br.com.ralbenia.cliente.fragment.NavigationDrawerFragment;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.sync.SyncService;

public class SessaoTest extends AppTestBase {

    private static String texto(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void abreComDashboardAnonimo() throws Exception {
        ActivityController<MainActivity> main = abreApp();
        assertFalse(Globals.loggedIn);
        assertEquals("Olá! Entre para ver os seus serviços.", texto(main.get(), R.id.txt_seja_bem_vindo));
    }

    @Test
    public void loginLevaAoDashboardDoMembroComNotificacoesNaoLidas() throws Exception {
        // The document number typed with dots and dash is still accepted.
        ActivityController<MainActivity> main = abreAppLogado("123.456.789-09", "ana123");
        assertTrue(Globals.loggedIn);
        assertEquals("Olá, Ana!", texto(main.get(), R.id.txt_seja_bem_vindo));
        // The action bar badge shows two unread notifications.
        assertEquals("2", texto(main.get(), R.id.actionbar_notifcation_textview));
    }

    @Test
    public void senhaErradaMostraAMensagemDoServidor() throws Exception {
        ActivityController<MainActivity> main = abreApp();
        // entra submits the login screen; "errada" is a password the server rejects.
        ActivityController<LoginActivity> tela = entra(new Intent(main.get(), LoginActivity.class), "12345678909", "errada");
        aguarda(() -> ShadowDialog.getLatestDialog() != null);
        Dialog aviso = ShadowDialog.getLatestDialog();
        assertEquals("Senha incorreta. Tente novamente.", ((TextView) aviso.findViewById(R.id.warning_message)).getText().toString());
        assertFalse(Globals.loggedIn);
        // The login screen stays open after a rejected password.
        assertFalse(tela.get().isFinishing());
    }

    @Test
    public void campoVazioNaoEnviaNada() throws Exception {
        ActivityController<MainActivity> main = abreApp();
        // An empty password is the empty field in this test.
        ActivityController<LoginActivity> tela = entra(new Intent(main.get(), LoginActivity.class), "12345678909", "");
        // Had anything been sent, the server's "Informe o CPF..." would come back as a warning.
        aguarda(() -> ShadowDialog.getLatestDialog() != null);
        // The wait ended without any dialog, so the request never reached the server's check.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(Globals.loggedIn);
        assertFalse(tela.get().isFinishing());
    }

    @Test
    public void tokenExpiradoRefazLoginERepeteAChamada() throws Exception {
        abreAppLogado("12345678909", "ana123");
        // Swaps the session hash for one the server rejects. The next call must log in again,
        // store a new hash and repeat the request.
        Globals.hashLogin = "expirado";
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("beneficiario",
                new BeneficiarioEntity("0001234501", "Ana Souza Lima", "Essencial", false, true));
        AutorizacoesActivity tela = Robolectric.buildActivity(AutorizacoesActivity.class, intent).setup().get();
        ListView lista = tela.findViewById(R.id.list_autorizacoes);
        aguarda(() -> lista.getAdapter().getCount() > 0);
        // The hash was replaced by the renewed login.
        assertNotEquals("expirado", Globals.hashLogin);
        // The retried call delivered the one authorization listed.
        assertEquals(1, lista.getAdapter().getCount());
    }

    private static int pessoaDoDispositivo() {
        // Gives 1001 while this member's session is bound to the device, and 0 after a logout.
        return PushAvisosTest.dispositivo().get("pessoaId").getAsInt();
    }

    @Test
    public void sairEncerraASessaoNoServidor() throws Exception {
        ActivityController<MainActivity> main = abreAppLogado("12345678909", "ana123");
        assertEquals(1001, pessoaDoDispositivo());
        // Calls the drawer's handler with the logout id, as choosing that entry in the drawer
        // would.
        NavigationDrawerFragment.onClickNavigation(DrawerLayoutEntity.ID_SAIR, (Globals) main.get().getApplication(), main.get(), "", null, 1, -1);
        aguarda(() -> pessoaDoDispositivo() == 0);
        assertFalse(Globals.loggedIn);
        // Logout leaves an empty hash, not null.
        assertEquals("", Globals.hashLogin);
        assertEquals(0, pessoaDoDispositivo());
    }

    @Test
    public void iconeDoUsuarioLogadoSaiNoAppENoServidorEOfereceNovoLogin() throws Exception {
        ActivityController<MainActivity> main = abreAppLogado("12345678909", "ana123");
        assertEquals(1001, pessoaDoDispositivo());
        // For a logged-in user, the icon logs out and starts the login screen.
        main.get().findViewById(R.id.img_usuario).performClick();
        LoginActivity tela = Robolectric.buildActivity(LoginActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        aguarda(() -> pessoaDoDispositivo() == 0);
        assertFalse(Globals.loggedIn);
        assertEquals("", Globals.hashLogin);
        assertEquals(0, pessoaDoDispositivo());

        entra(tela, "12345678909", "ana123");
        // A new login finishes the login screen and ties the device to the member again.
        aguarda(() -> tela.isFinishing() && pessoaDoDispositivo() == 1001);
        assertTrue(Globals.loggedIn);
        assertEquals(1001, pessoaDoDispositivo());
    }

    /** Taps the contract with that card in the open contract dialog of the given fragment manager. */
    private static void escolheContrato(androidx.fragment.app.FragmentManager fm, String carteira) throws Exception {
        // The picker fragment is added asynchronously, so this waits for its tag.
        aguarda(() -> fm.findFragmentByTag("SelecaoCarteiraFragment") != null);
        android.view.ViewGroup contratos = fm.findFragmentByTag("SelecaoCarteiraFragment").getView().findViewById(R.id.ll_contratos);
        // Clicks every row whose card number matches; with distinct cards, only one row matches.
        for (int i = 0; i < contratos.getChildCount(); i++)
            if (carteira.equals(((TextView) contratos.getChildAt(i).findViewById(R.id.txt_carteira)).getText().toString()))
                contratos.getChildAt(i).performClick();
    }

    @Test
    public void doisContratosPedemAEscolhaEOPainelTrocaDeContrato() throws Exception {
        ActivityController<MainActivity> main = abreApp();
        // This member has two contracts, so the login stops at the contract picker.
        ActivityController<LoginActivity> tela = entra(new Intent(main.get(), LoginActivity.class), "98765432100", "bruno2024");
        escolheContrato(tela.get().getSupportFragmentManager(), "0005678911");
        aguarda(() -> tela.get().isFinishing());
        // The chosen contract ends up as the first entry of the login data.
        assertEquals("0005678911", Globals.mLogin.Data.get(0).carteira);

        // Pausing and resuming refreshes the dashboard until the link for switching contracts is
        // shown.
        main.pause().resume();
        aguarda(() -> main.get().findViewById(R.id.txt_trocar_plano).isShown());
        Globals.mIsPermiteBiometria = false; // a device without biometrics: the switch logs in again at once
        main.get().findViewById(R.id.txt_trocar_plano).performClick();
        // The picker opened from the dashboard lives in the child manager of main's first
        // fragment.
        escolheContrato(main.get().getSupportFragmentManager().getFragments().get(0).getChildFragmentManager(), "0005678901");
        aguarda(() -> "0005678901".equals(Globals.mLogin.Data.get(0).carteira));
        assertEquals("0005678901", Globals.mLogin.Data.get(0).carteira);
    }

    @Test
    public void dadosDoLoginSeSerializam() throws Exception {
        abreAppLogado("12345678909", "ana123");
        // Telemedicine clinics, colours, notification count, service configs and card rows included.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(Globals.mLogin.Data.get(0));
    }

    @Test
    public void painelSemContagemNemServicosNaoQuebra() {
        Globals globals = (Globals) RuntimeEnvironment.getApplication();
        // The count arrives as an empty string, and no services or forms are present.
        Globals.mLogin = new Gson().fromJson("{\"Data\":[{\"dashboard\":{\"notificacao\":{\"qtdNotificacoes\":\"\"}}}]}", LoginEntity.class);
        Globals.mDashboard = new LoginEntity.Dashboard();
        // An empty count reads as 0 instead of failing to parse.
        assertEquals(0, Globals.getQuatidadeNotificacao());
        // With no services loaded, service 2019 is neither in the menu nor has a form, so the form
        // lookup gives -1.
        assertFalse(Globals.isServicoMenu(2019, globals));
        assertEquals(-1, Globals.getFormularioDefault(2019, globals));
    }

    @Test
    public void cartoesComCorIlegivelNaoDerrubamEOCartaoRecicladoVoltaALarguraDoLayout() throws Exception {
        MainActivity tela = lanca().get();
        RecyclerView lista = new RecyclerView(tela);
        lista.setLayoutManager(new LinearLayoutManager(tela, LinearLayoutManager.HORIZONTAL, false));
        List<LoginEntity.Card> cartoes = new ArrayList<>(Arrays.asList(
                new LoginEntity.Card(1, "Autorizações", 2008, 0, Arrays.asList(new LoginEntity.Item("STATUS", "AUTORIZADA"), new LoginEntity.Item("STATUS_COR", "2E7D32"))),
                new LoginEntity.Card(2, "Boleto", 2011, 0, Arrays.asList(new LoginEntity.Item("VALOR", "R$ 10,00"), new LoginEntity.Item("COR", "verde"))),
                new LoginEntity.Card(3, "Telemedicina", 2200, 0, Arrays.asList(new LoginEntity.Item("COR", "0A5F55")))));
        DashboardRecyclerViewAdapter adapter = new DashboardRecyclerViewAdapter(tela, cartoes, null);
        // One holder is bound to all three positions, as recycling would do. Its width must still
        // be the layout's width afterwards.
        DashboardRecyclerViewAdapter.ViewHolder cartao = adapter.onCreateViewHolder(lista, 0);
        int largura = cartao.itemView.getLayoutParams().width;
        for (int i = 0; i < cartoes.size(); i++)
            adapter.onBindViewHolder(cartao, i);
        assertEquals(largura, cartao.itemView.getLayoutParams().width);
    }

    @Test
    public void botoesDevolvidosNaMesmaListaFicam() throws Exception {
        List<DrawerLayoutEntity> botoes = new ArrayList<>();
        // The adapter is built on the same list that is filled and then passed back to setData.
        ButtonMainRecyclerViewAdapter adapter = new ButtonMainRecyclerViewAdapter(lanca().get(), botoes, null);
        botoes.add(new DrawerLayoutEntity(new DrawerLayoutEntity.DrawerLayoutRow(2003, "Guia médico", R.drawable.vd_camera, 0), null));
        adapter.setData(botoes);
        // Handing setData the adapter's own list must keep its one button.
        assertEquals(1, adapter.getItemCount());
    }

    /** The app's server calls made to an address where nothing answers: each one fails. */
    static SyncService semServidor(Globals globals) {
        // SyncService takes server.url while it is being built. The property is swapped only
        // around the constructor and restored in finally.
        String endereco = System.getProperty("server.url");
        // On loopback port 1 nothing is expected to listen, so each request fails.
        System.setProperty("server.url", "http://127.0.0.1:1");
        try {
            return new SyncService(globals);
        } finally {
            System.setProperty("server.url", endereco);
        }
    }

    @Test
    public void semServidorOPainelAnonimoParaOsDoisCarregamentos() throws Exception {
        Globals globals = (Globals) RuntimeEnvironment.getApplication();
        // Replacing the sync service before launch makes both dashboard loads fail.
        globals.mSyncService = semServidor(globals);
        MainActivity main = lanca().get();
        RecyclerView botoes = main.findViewById(R.id.rv_bottom), cards = main.findViewById(R.id.rv_cards_dashboard);
        // After failed loads, both lists fall back to the anonymous dashboard's adapters.
        aguarda(() -> cards.getAdapter() instanceof CardsDashboardRecyclerViewAdapter);
        assertTrue(cards.getAdapter() instanceof CardsDashboardRecyclerViewAdapter);
        assertTrue(botoes.getAdapter() instanceof ButtonMainRecyclerViewAdapter);
    }
}
