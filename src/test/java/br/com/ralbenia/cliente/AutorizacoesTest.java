/*
 * Robolectric tests for the authorizations screens: the beneficiary's list, the details with their
 * tabs, the password renewal, and the wizard for a new request with its checks and attachments. A
 * few tests also exercise single adapters and the back event on the bus. Each flow test drives the
 * app as a user would. janelas gathers the activity window plus every showing dialog-fragment
 * window, espera polls them newest first through aguarda until acha finds the text, toca climbs
 * from that view to one that takes clicks, and abre turns the intent the screen last started into
 * a resumed activity. novaSolicitacao stores the list screen in the static lista, so a test can
 * resume it after the wizard closes.
 */
package br.com.ralbenia.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.ralbenia.cliente.adapter.AutorizacoesAdapter;
import br.com.ralbenia.cliente.adapter.BottomSheetListAdapter;
import br.com.ralbenia.cliente.adapter.FotoAdapter;
import br.com.ralbenia.cliente.domain.BackPressedEB;
import br.com.ralbenia.cliente.entity.AutorizacaoEntity;
import br.com.ralbenia.cliente.entity.SolicitacaoAutorizacaoEntity;
import br.com.ralbenia.cliente.fragment.GuiaMedicoFragment;
import br.com.ralbenia.cliente.fragment.SolicitacaoDadosPessoaisFragment;
import br.com.ralbenia.cliente.fragment.SolicitacaoInfoMedicasFragment;
import br.com.ralbenia.cliente.fragment.SolicitacaoLocalizacaoFragment;
import br.com.ralbenia.cliente.fragment.SolicitacaoRevisaoFragment;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.layout.AbsEditTextCustom;
import br.com.ralbenia.cliente.sync.SyncService;
import de.greenrobot.event.EventBus;
import retrofit.Callback;

public class AutorizacoesTest extends AppTestBase {

    /** Lays the activity's window out on a tall screen, so lists create their rows. */
    private static void desenha(View raiz) {
        // Without a measure and layout pass, a list has no height and creates no rows, so acha
        // would find nothing inside it; 6000 pixels of exact height leaves room for long lists.
        raiz.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, 1080, 6000);
    }

    /** The first visible view under raiz with that id whose subtree shows the text. */
    private static View acha(View raiz, int id, String texto) {
        // Hidden subtrees are skipped, the same rule textos applies, so a text found here is one
        // the user could see.
        if (raiz.getVisibility() != View.VISIBLE) return null;
        // With id 0, only a TextView whose own text contains texto matches, so the innermost label
        // is returned rather than its container. With an id, the first view with that id whose
        // whole subtree shows the text is returned, checked before its children.
        if ((id == 0 || raiz.getId() == id) && textos(raiz).contains(texto)
                && (id != 0 || raiz instanceof TextView)) return raiz;
        if (raiz instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
                // Depth-first in child order, so the first match in layout order wins.
                View v = acha(((ViewGroup) raiz).getChildAt(i), id, texto);
                if (v != null) return v;
            }
        return null;
    }

    /** The activity's window, then the windows of its open dialog fragments (the newest last). */
    private static List<View> janelas(Activity tela) {
        // The activity window comes first and dialogs after it, which lets espera, scanning from
        // the end, try the newest dialog first.
        List<View> r = new ArrayList<>();
        r.add(tela.getWindow().getDecorView());
        if (tela instanceof FragmentActivity) dialogos(((FragmentActivity) tela).getSupportFragmentManager(), r);
        return r;
    }

    private static void dialogos(FragmentManager fm, List<View> r) {
        for (Fragment f : fm.getFragments()) {
            // Dialog fragments that are still attached but whose dialog is gone or hidden add no
            // window.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
                r.add(((DialogFragment) f).getDialog().getWindow().getDecorView());
            // Recursing into each added fragment's child manager also finds dialogs shown by
            // nested fragments.
            if (f.isAdded()) dialogos(f.getChildFragmentManager(), r);
        }
    }

    /**
     * Used only in failure messages, so an assertion shows everything the screen displayed.
     */
    private static String tudo(Activity tela) {
        StringBuilder sb = new StringBuilder();
        for (View j : janelas(tela)) sb.append(textos(j));
        return sb.toString();
    }

    /** Waits until a window of the screen shows the text (in a view with that id, 0 for any). */
    private static View espera(Activity tela, int id, String texto) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        View[] v = new View[1];
        aguarda(() -> {
            List<View> js = janelas(tela);
            // Scanning from the newest window and stopping at the first hit means a text shown
            // both in a dialog and behind it resolves to the dialog.
            for (int i = js.size() - 1; i >= 0 && v[0] == null; i--) {
                // The layout is redone on each poll because rows can arrive after Retrofit
                // answers.
                desenha(js.get(i));
                v[0] = acha(js.get(i), id, texto);
            }
            return v[0] != null;
        });
        // aguarda returns quietly after its 500 rounds, so absence is detected here, and the
        // message carries all the screen's texts.
        if (v[0] == null) throw new AssertionError("\"" + texto + "\" não apareceu:\n" + tudo(tela));
        return v[0];
    }

    /** Taps the text as a finger would: the nearest view around it that answers a click. */
    private static void toca(Activity tela, String texto) throws Exception {
        // Example: a row's label usually has no listener, so the loop climbs to the row or list
        // item that has one.
        View v = espera(tela, 0, texto);
        while (!v.hasOnClickListeners() && !v.isClickable()) v = (View) v.getParent();
        v.performClick();
        // A condition that never holds makes aguarda run all 500 rounds, at least 5 seconds of
        // sleeps, so pending answers and posted tasks finish before the next step.
        aguarda(() -> false);
    }

    /**
     * Only the activity's top-level fragments are searched; the first of that class is returned,
     * and if none exists the test fails with the class name.
     */
    private static <T extends Fragment> T pagina(FragmentActivity tela, Class<T> classe) {
        for (Fragment f : tela.getSupportFragmentManager().getFragments())
            if (classe.isInstance(f)) return classe.cast(f);
        throw new AssertionError(classe.getSimpleName());
    }

    /** The doctor-guide fragment embedded in that container of the wizard. */
    private static GuiaMedicoFragment guia(FragmentActivity tela, int container) {
        // The container id tells apart which GuiaMedicoFragment of the wizard is meant.
        for (Fragment f : tela.getSupportFragmentManager().getFragments())
            if (f instanceof GuiaMedicoFragment && f.getId() == container) return (GuiaMedicoFragment) f;
        throw new AssertionError("guia");
    }

    /** The screen the activity started last, created and resumed. */
    private static <T extends Activity> ActivityController<T> abre(Activity de, Class<T> classe) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each start can be
        // opened once; the assertion checks that the expected screen was started before setup runs
        // create, start and resume.
        Intent intent = shadowOf(de).getNextStartedActivity();
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup();
    }

    /**
     * The custom field wraps an EditText, and the text goes into that inner field.
     */
    private static void digita(View campo, String texto) {
        ((AbsEditTextCustom) campo).getEditText().setText(texto);
    }

    /** Logged in as Ana: the menu's "Autorizações" → the beneficiary's row → its button. */
    private static ActivityController<AutorizacoesActivity> autorizacoes(MainActivity main, String nome, int botao) throws Exception {
        // The search text filters the menu; the click goes to the parent of the txt_item label,
        // which is the row that answers it.
        main.setPage(1);
        ((EditText) main.findViewById(R.id.edt_pesquisa)).setText("Autoriza");
        ((View) espera(main, R.id.txt_item, "Autorizações").getParent()).performClick();
        // Row content is found by name, then the loop climbs until an ancestor contains the
        // button, which is that beneficiary's row.
        SelecaoCarteiraActivity selecao = abre(main, SelecaoCarteiraActivity.class).get();
        View linha = espera(selecao, 0, nome);
        while (linha.findViewById(botao) == null) linha = (View) linha.getParent();
        linha.findViewById(botao).performClick();
        return abre(selecao, AutorizacoesActivity.class);
    }

    /** The details of the authorization with that guide, from the titular's list. */
    private static AutorizacoesDetalhesActivity detalhes(String guia) throws Exception {
        // btn_action_one opens the list; novaSolicitacao uses btn_action_two for a new request.
        Activity lista = autorizacoes(abreAppLogado("12345678909", "ana123").get(), "Ana Souza Lima", R.id.btn_action_one).get();
        toca(lista, guia);
        return abre(lista, AutorizacoesDetalhesActivity.class).get();
    }

    /**
     * Static so the static helper can set it; each novaSolicitacao call overwrites it.
     */
    private static ActivityController<AutorizacoesActivity> lista;

    /** Logged in as Ana, "Nova solicitação" on that beneficiary's row opens the wizard over her list. */
    private static SolicitacaoAutorizacaoActivity novaSolicitacao(String nome) throws Exception {
        lista = autorizacoes(abreAppLogado("12345678909", "ana123").get(), nome, R.id.btn_action_two);
        SolicitacaoAutorizacaoActivity tela = abre(lista.get(), SolicitacaoAutorizacaoActivity.class).get();
        aguarda(() -> false);
        return tela;
    }

    private static void proximo(Fragment pagina) throws Exception {
        View botao = pagina.getView().findViewById(R.id.btn_proximo);
        // The check comes before the click, so a disabled button fails with the page's name
        // instead of silently leaving the wizard where it was.
        assertTrue(pagina.getClass().getSimpleName() + ": Próximo desabilitado", botao.isEnabled());
        botao.performClick();
        aguarda(() -> false);
    }

    /** Picks the item in the guide's selection dialog of that field. */
    private static void escolhe(SolicitacaoAutorizacaoActivity tela, GuiaMedicoFragment guia, int campo, String item) throws Exception {
        // Clicking the inner EditText opens the selection dialog; toca then finds the item in the
        // newest window.
        guia.getEditText(campo).getEditText().performClick();
        toca(tela, item);
    }

    /** Contact data as the login filled them, then Paraná / Curitiba: the wizard on its medical page. */
    private static SolicitacaoInfoMedicasFragment ateInfoMedicas(SolicitacaoAutorizacaoActivity tela) throws Exception {
        // The first page passes with the contact data the login filled in. The location page needs
        // a state and then a city before the pager reaches index 2.
        proximo(pagina(tela, SolicitacaoDadosPessoaisFragment.class));
        GuiaMedicoFragment local = guia(tela, R.id.ll_guia_medico);
        escolhe(tela, local, GuiaMedicoFragment.TAG_ESTADOS, "Paraná");
        escolhe(tela, local, GuiaMedicoFragment.TAG_CIDADES, "Curitiba");
        proximo(pagina(tela, SolicitacaoLocalizacaoFragment.class));
        assertEquals(2, ((ViewPager) tela.findViewById(R.id.view_pager)).getCurrentItem());
        return pagina(tela, SolicitacaoInfoMedicasFragment.class);
    }

    /** The gallery answers with a file of that size written in the app's own storage. */
    private static void daGaleria(SolicitacaoAutorizacaoActivity tela, SolicitacaoInfoMedicasFragment info, String nome, long bytes) throws Exception {
        // The permission is granted before the attach sheet opens, as in the photo test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        info.getView().findViewById(R.id.ll_anexo).performClick();
        aguarda(() -> false);
        toca(tela, tela.getString(R.string.pdf_arquivo));
        // The PDF option must start a request for a result with ACTION_GET_CONTENT; that same
        // intent receives the answer.
        ShadowActivity.IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pedido.intent.getAction());
        File arquivo = new File(tela.getFilesDir(), nome);
        // setLength gives a file of exactly that size without writing content. Example: 5001 *
        // 1024 gives 5,121,024 bytes.
        try (RandomAccessFile f = new RandomAccessFile(arquivo, "rw")) { f.setLength(bytes); }
        shadowOf(tela).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(arquivo)));
        aguarda(() -> false);
    }

    @Test
    public void listaAsAutorizacoesDaCarteiraOuAvisaQueNaoHa() throws Exception {
        // The titular's list must show G-5501 and not G-5502.
        MainActivity main = abreAppLogado("12345678909", "ana123").get();
        Activity lista = autorizacoes(main, "Ana Souza Lima", R.id.btn_action_one).get();
        espera(lista, 0, "G-5501");
        String tela = textos(lista.getWindow().getDecorView());
        assertFalse(tela, tela.contains("G-5502"));

        // The same logged-in dashboard is reused for a beneficiary who has no authorizations,
        // whose list shows the empty message.
        Activity vazia = autorizacoes(main, "Jorge Lima", R.id.btn_action_one).get();
        espera(vazia, 0, vazia.getString(R.string.nao_existem_solicitacoes_para_este_beneficiario));
    }

    @Test
    public void detalhesMostramCabecalhoEAsTresAbas() throws Exception {
        AutorizacoesDetalhesActivity tela = detalhes("G-5501");
        // The header's protocol appears before any tab is tapped.
        espera(tela, R.id.tv_protocolo, "20250602-0001");
        // Each tab is tapped by its label, and a text from its content must then appear.
        toca(tela, tela.getString(R.string.detalhes));
        espera(tela, 0, "EM ANÁLISE");
        toca(tela, tela.getString(R.string.guias));
        espera(tela, 0, "Clínica Coração Forte");
        toca(tela, tela.getString(R.string.procedimentos));
        espera(tela, 0, "Ecocardiograma");
    }

    @Test
    public void prorrogarSenhaMostraANovaValidadeDoServidor() throws Exception {
        AutorizacoesDetalhesActivity tela = detalhes("G-5501");
        tela.findViewById(R.id.btn_renova_senha).performClick();
        aguarda(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.warning_message) != null);
        // The expected date starts from the later of the stored validity and today, then adds 30
        // days. If the validity is already past, the answer is today plus 30.
        LocalDate validade = LocalDate.of(2025, 7, 2), hoje = LocalDate.now();
        String nova = (validade.isAfter(hoje) ? validade : hoje).plusDays(30).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        assertEquals("Validade da senha prorrogada até " + nova + ".",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.warning_message)).getText().toString());
    }

    @Test
    public void solicitacaoComUmaFotoRecebeProtocoloEApareceNaLista() throws Exception {
        SolicitacaoAutorizacaoActivity tela = novaSolicitacao("Pedro Souza Lima");
        SolicitacaoInfoMedicasFragment info = ateInfoMedicas(tela);

        // A camera app on the device: it writes the photo where the app asked.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.exemplo.camera";
        camera.activityInfo.name = "com.exemplo.camera.Camera";
        // Registering an activity for ACTION_IMAGE_CAPTURE makes the capture intent resolve in
        // Robolectric's package manager.
        shadowOf(tela.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        info.getView().findViewById(R.id.ll_anexo).performClick();
        aguarda(() -> false);
        toca(tela, tela.getString(R.string.fotografar_documento));
        ShadowActivity.IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
        // The file name comes from the last path segment of the EXTRA_OUTPUT Uri the app sent, and
        // the file is written into the external Pictures folder.
        Uri saida = pedido.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File foto = new File(tela.getExternalFilesDir(Environment.DIRECTORY_PICTURES), saida.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(foto)) {
            // A real 300 by 200 JPEG, so that reading the photo back has a decodable image.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No data intent is sent, since the photo is already at the output Uri.
        shadowOf(tela).receiveResult(pedido.intent, Activity.RESULT_OK, null);
        aguarda(() -> false);

        digita(info.getView().findViewById(R.id.edt_nome_medico), "Dr. Teste");
        proximo(info);
        SolicitacaoRevisaoFragment revisao = pagina(tela, SolicitacaoRevisaoFragment.class);
        assertTrue(textos(revisao.getView()), textos(revisao.getView()).contains("Curitiba"));
        revisao.getView().findViewById(R.id.btn_enviar).performClick();
        espera(tela, 0, tela.getString(R.string.solicitacao_enviada_sucesso));
        // BASIC_ISO_DATE formats as yyyyMMdd, so this checks that the protocol starts with today's
        // date and a hyphen.
        assertTrue(tudo(tela), tudo(tela).contains(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "-"));

        // Seeing the requests finishes the wizard; the list beneath it is then paused and resumed
        // so it shows the new request's status.
        toca(tela, tela.getString(R.string.ver_solicitacoes));
        assertTrue(tela.isFinishing());
        lista.pause().resume();
        espera(lista.get(), 0, "EM ANÁLISE");
    }

    @Test
    public void verificacoesDoAssistente() throws Exception {
        SolicitacaoAutorizacaoActivity tela = novaSolicitacao("Jorge Lima");
        SolicitacaoDadosPessoaisFragment dados = pagina(tela, SolicitacaoDadosPessoaisFragment.class);
        ViewPager pager = tela.findViewById(R.id.view_pager);
        // A short phone number and an incomplete e-mail must both show their errors and keep the
        // pager on page 0.
        digita(dados.getView().findViewById(R.id.edt_telefone_contato), "4199");
        digita(dados.getView().findViewById(R.id.edt_email), "ana@");
        dados.getView().findViewById(R.id.btn_proximo).performClick();
        String texto = textos(dados.getView());
        assertTrue(texto, texto.contains(tela.getString(R.string.precisamos_numero_telefone_valido)));
        assertTrue(texto, texto.contains(tela.getString(R.string.por_favor_verifique_endereco_email_digitado)));
        assertEquals(0, pager.getCurrentItem());

        digita(dados.getView().findViewById(R.id.edt_telefone_contato), "41999990001");
        digita(dados.getView().findViewById(R.id.edt_email), "ana.lima@exemplo.com.br");
        proximo(dados);
        SolicitacaoLocalizacaoFragment local = pagina(tela, SolicitacaoLocalizacaoFragment.class);
        escolhe(tela, guia(tela, R.id.ll_guia_medico), GuiaMedicoFragment.TAG_ESTADOS, "Paraná");
        // Choosing a state alone leaves Next disabled until a city is chosen.
        assertFalse(local.getView().findViewById(R.id.btn_proximo).isEnabled());
        escolhe(tela, guia(tela, R.id.ll_guia_medico), GuiaMedicoFragment.TAG_CIDADES, "Londrina");
        proximo(local);

        SolicitacaoInfoMedicasFragment info = pagina(tela, SolicitacaoInfoMedicasFragment.class);
        // Without an attachment, Next stays disabled.
        assertFalse(info.getView().findViewById(R.id.btn_proximo).isEnabled());
        // A file of 5001 KiB brings the size message and is not accepted, so Next stays disabled.
        daGaleria(tela, info, "grande.pdf", 5001 * 1024);
        espera(tela, 0, tela.getString(R.string.tamanho_maximo_de_anexos));
        assertFalse(info.getView().findViewById(R.id.btn_proximo).isEnabled());
        // Five 1 KiB files enable Next; one more tap on attach shows the message about the maximum
        // number of files.
        for (int i = 1; i <= 5; i++) daGaleria(tela, info, "exame" + i + ".pdf", 1024);
        assertTrue(info.getView().findViewById(R.id.btn_proximo).isEnabled());
        info.getView().findViewById(R.id.ll_anexo).performClick();
        espera(tela, 0, tela.getString(R.string.numero_maximos_de_arquivos_anexados));
    }

    @Test
    public void opcaoVaziaNaoRespondeAoToqueEIconesChegamDepois() throws Exception {
        MainActivity tela = lanca().get();
        RecyclerView lista = new RecyclerView(tela);
        lista.setLayoutManager(new LinearLayoutManager(tela));
        List<String> opcoes = new ArrayList<>(Arrays.asList("Fotografar", "", "PDF"));
        List<String> escolhas = new ArrayList<>();
        BottomSheetListAdapter adapter = new BottomSheetListAdapter(tela, opcoes, null, (posicao, texto) -> escolhas.add(posicao + " " + texto));
        BottomSheetListAdapter.ViewHolder linha = adapter.onCreateViewHolder(lista, 0);
        // The empty option at position 1 must ignore the tap. Binding the same holder to position
        // 0 and back to 1 checks that the click follows the position bound last, so escolhas must
        // stay empty.
        adapter.onBindViewHolder(linha, 1);
        linha.itemView.performClick();
        adapter.onBindViewHolder(linha, 0);
        adapter.onBindViewHolder(linha, 1);
        linha.itemView.performClick();
        assertEquals(new ArrayList<String>(), escolhas);

        // Icons are set later, with 0 for the empty option; the count stays at 3.
        adapter.setData(opcoes, Arrays.asList(R.drawable.vd_camera, 0, R.drawable.vd_anexar_documento));
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void fotoDevolvidaNaMesmaListaFica() throws Exception {
        MainActivity tela = lanca().get();
        List<FotoAdapter.FotoHolder> fotos = new ArrayList<>();
        LinearLayout linhas = new LinearLayout(tela);
        // The adapter is built over the same list it is later given through setData.
        FotoAdapter adapter = new FotoAdapter(tela, fotos, linhas, null);
        fotos.add(new FotoAdapter.FotoHolder("guia.pdf", null));
        adapter.setData(fotos);
        adapter.loadView();
        // The entry survives that call, and the layout holds one more view than there are files.
        assertEquals(1, fotos.size());
        assertEquals(2, linhas.getChildCount());
    }

    @Test
    public void corDoStatusIlegivelFicaCinza() throws Exception {
        MainActivity tela = lanca().get();
        AutorizacaoEntity.Data autorizacao = new AutorizacaoEntity.Data();
        autorizacao.status = "AUTORIZADA";
        // A color without a leading '#' must leave the status text in background_color_grey.
        autorizacao.cor = "2E7D32";
        View linha = new AutorizacoesAdapter(tela, new ArrayList<>(Arrays.asList(autorizacao)), null).getView(0, null, new LinearLayout(tela));
        assertEquals(tela.getResources().getColor(R.color.background_color_grey), ((TextView) linha.findViewById(R.id.tv_status)).getCurrentTextColor());
    }

    /** Counts the back events on the bus; past a few it takes the screen off, so that a loop ends. */
    public static class Voltas {
        int n;
        Activity tela;

        public void onEvent(BackPressedEB evento) {
            // Past five events the list screen is taken off the bus, so a re-post loop cannot run
            // forever.
            if (++n > 5) EventBus.getDefault().unregister(tela);
        }
    }

    @Test
    public void voltarPassaOEventoAdianteUmaVezEFechaALista() throws Exception {
        Voltas voltas = new Voltas();
        voltas.tela = autorizacoes(abreAppLogado("12345678909", "ana123").get(), "Ana Souza Lima", R.id.btn_action_one).get();
        EventBus.getDefault().register(voltas);
        // One posted event must reach the counter twice, the original and the list's single
        // re-post, and the list must finish.
        EventBus.getDefault().post(new BackPressedEB(true));
        assertEquals(2, voltas.n); // the event and the list's one re-post
        assertTrue(voltas.tela.isFinishing());
    }

    @Test
    public void solicitacaoSemBeneficiarioAbreNosDadosPessoais() throws Exception {
        MainActivity main = abreAppLogado("12345678909", "ana123").get();
        // Started with no beneficiary in the intent, the wizard stays open on page 0.
        SolicitacaoAutorizacaoActivity tela = Robolectric.buildActivity(SolicitacaoAutorizacaoActivity.class,
                new Intent(main, SolicitacaoAutorizacaoActivity.class)).setup().get();
        aguarda(() -> false);
        assertFalse(tela.isFinishing());
        assertEquals(0, ((ViewPager) tela.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void solicitacaoReenviadaLevaOMesmoLocal() throws Exception {
        SolicitacaoAutorizacaoActivity tela = novaSolicitacao("Jorge Lima");
        SolicitacaoInfoMedicasFragment info = ateInfoMedicas(tela);
        daGaleria(tela, info, "exame.pdf", 1024);
        digita(info.getView().findViewById(R.id.edt_nome_medico), "Dr. Teste");
        proximo(info);

        // The server can't be reached: the request fails and the user tries again.
        List<String> locais = new ArrayList<>();
        Globals globals = (Globals) tela.getApplication();
        SyncService semServidor = SessaoTest.semServidor(globals);
        // The wrapper records each request's local and passes it to a sync service that cannot
        // reach the server, so the request fails and offers a retry.
        globals.mSyncService = new SyncService(globals) {
            @Override
            public void postSolicitacaoAutorizacao(String hash, SolicitacaoAutorizacaoEntity.Request body, Callback<SolicitacaoAutorizacaoEntity.Response> cb) {
                locais.add(body.local);
                semServidor.postSolicitacaoAutorizacao(hash, body, cb);
            }
        };
        pagina(tela, SolicitacaoRevisaoFragment.class).getView().findViewById(R.id.btn_enviar).performClick();
        toca(tela, tela.getString(R.string.tentar_novamente));
        // Waits until the retry has sent the second request.
        aguarda(() -> locais.size() == 2);
        assertEquals(locais.get(0), locais.get(1));
        // An equal indexOf and lastIndexOf means Curitiba appears just once, so the retry did not
        // add the city to the local a second time.
        assertTrue(locais.get(0), locais.get(0).endsWith("Curitiba") && locais.get(0).indexOf("Curitiba") == locais.get(0).lastIndexOf("Curitiba"));
    }
}
