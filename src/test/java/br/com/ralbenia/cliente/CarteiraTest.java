/*
 * Exercises the beneficiary selection screen, the services it opens and the virtual card, under
 * Robolectric with native graphics so the card's sides are real bitmaps whose pixels can be
 * checked. Each flow logs in and routes to a service through
 * NavigationDrawerFragment.onClickNavigation. Robolectric only records started intents, so segue
 * rebuilds each next activity from them. Lists are laid out by hand to get their rows, and dialogs
 * are answered through ShadowDialog by their title text. The server state reached through servidor
 * records accepted terms, and Globals holds the logged-in user and the card cache that the
 * fragments render.
 */
package br.com.ralbenia.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import br.com.ralbenia.cliente.domain.BackPressedEB;
import br.com.ralbenia.cliente.entity.BeneficiarioEntity;
import br.com.ralbenia.cliente.entity.CarteiraEntity;
import br.com.ralbenia.cliente.entity.CarteiraVersoEntity;
import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.fragment.CarteiraVirtualFrenteFragment;
import br.com.ralbenia.cliente.fragment.CarteiraVirtualVersoFragment;
import br.com.ralbenia.cliente.fragment.NavigationDrawerFragment;
import br.com.ralbenia.cliente.helper.Globals;
import de.greenrobot.event.EventBus;

/** Native graphics: the card's sides are snapshots of their views, and the tests read their pixels. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CarteiraTest extends AppTestBase {

    /** Logs in and opens the service through the router, as the menu does; returns the selection screen. */
    private static SelecaoCarteiraActivity abre(String login, String senha, int servico, String extraName, Object extraValue) throws Exception {
        MainActivity main = abreAppLogado(login, senha).get();
        // Uses the same static call the menu makes, passing the service id and the extra name and
        // value as given, e.g. tipoAtendimento "1" for telemedicine.
        NavigationDrawerFragment.onClickNavigation(servico, (Globals) main.getApplication(), main, extraName, extraValue, 1, -1);
        // The router's started screen is built here; the cast fails if the router started a screen
        // other than the selection one.
        return (SelecaoCarteiraActivity) segue(main).get();
    }

    private static SelecaoCarteiraActivity abre(int servico) throws Exception {
        return abre("12345678909", "ana123", servico, "", null);
    }

    /** Starts the screen the activity asked for, with its intent. */
    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> segue(Activity de) throws Exception {
        Intent intent = shadowOf(de).getNextStartedActivity();
        // The target class is read from the intent's component, so any started screen can be
        // built; setup takes it through create, start and resume.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    /** The i-th row of the list, once the answer is laid out. */
    private static View linha(ListView lista, int i) throws Exception {
        // Rows come from an answer that may arrive later, so the wait is for at least i + 1 items.
        aguarda(() -> lista.getAdapter().getCount() > i);
        // ListView creates its row views only during layout; a fixed 1000 by 3000 pixel measure
        // and layout gives it children to return.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1000, 3000);
        // getChildAt counts visible rows, which match item indexes here because the list is
        // freshly laid out and not scrolled.
        return lista.getChildAt(i);
    }

    /** The virtual card of Ana's i-th beneficiary, picked on the selection screen, once both sides are loaded. */
    private static ActivityController<Activity> carteira(int i) throws Exception {
        SelecaoCarteiraActivity selecao = abre(DrawerLayoutEntity.ID_CARTEIRA_VIRTUAL);
        toca(linha(selecao.findViewById(R.id.list_extrato), i).findViewById(R.id.btn_action_one));
        ActivityController<Activity> tela = segue(selecao);
        // A filled holder name on the back is the sign that the card has loaded.
        aguarda(() -> texto(tela.get().findViewById(R.id.fl_carteira_verso), R.id.txt_titular).length() > 0);
        return tela;
    }

    /** Taps the view, which the user must be able to see. */
    private static void toca(View view) {
        // Checking visibility first stops a test from clicking a control the user could not reach,
        // which performClick alone would allow.
        assertTrue(view.isShown());
        view.performClick();
    }

    private static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** Taps a button of the dialog with that title once it shows. */
    private static void responde(String titulo, int botao) throws Exception {
        // The latest dialog may be an older one, so the wait lasts until the latest one's text
        // starts with the title.
        aguarda(() -> ShadowDialog.getLatestDialog() != null && textos(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith(titulo));
        View dialogo = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Checks again with the dialog's whole text as the failure message.
        assertTrue(textos(dialogo), textos(dialogo).startsWith(titulo));
        toca(dialogo.findViewById(botao));
    }

    private static BeneficiarioEntity beneficiario(Intent intent) {
        // The chosen beneficiary travels as a Serializable extra named beneficiario.
        return (BeneficiarioEntity) intent.getSerializableExtra("beneficiario");
    }

    private static JsonArray aceites() {
        // Read fresh from the server state on each call, so a count taken before an action can be
        // compared with one taken after it.
        return servidor.getState().getAsJsonArray("aceites");
    }

    @Test
    public void beneficiarioEscolhidoAbreATelaDoServico() throws Exception {
        SelecaoCarteiraActivity selecao = abre(DrawerLayoutEntity.ID_AUTORIZACOES_E_SOLICITACAO);
        ListView lista = selecao.findViewById(R.id.list_extrato);
        // Ana's account lists three beneficiaries. The third row's first action opens
        // authorisations for card 0001234503, not the holder's card.
        assertEquals(3, lista.getAdapter().getCount());
        toca(linha(lista, 2).findViewById(R.id.btn_action_one));
        Activity tela = segue(selecao).get();
        assertEquals(AutorizacoesActivity.class, tela.getClass());
        assertEquals("0001234503", beneficiario(tela.getIntent()).carteira);
        ListView autorizacoes = tela.findViewById(R.id.list_autorizacoes);
        // Authorisations load after the screen opens, and the server has exactly one for this
        // card.
        aguarda(() -> autorizacoes.getAdapter().getCount() > 0);
        assertEquals(1, autorizacoes.getAdapter().getCount());
    }

    @Test
    public void filialConfirmaOsDadosCadastraisAntesDeAbrir() throws Exception {
        SelecaoCarteiraActivity selecao = abre("31415926590", "carla#1", DrawerLayoutEntity.ID_AUTORIZACOES_E_SOLICITACAO, "", null);
        toca(linha(selecao.findViewById(R.id.list_extrato), 1).findViewById(R.id.btn_action_one));
        // For Carla's login, row 1 first asks about registration data. Answering no opens a form,
        // with idTela 2010, instead of the service.
        responde("Dados cadastrais", R.id.btn_dialog_nao);
        Activity formulario = segue(selecao).get();
        assertEquals(2010, formulario.getIntent().getIntExtra("idTela", 0));
        toca(formulario.findViewById(R.id.btn_aceitar));
        // Robolectric does not send results back by itself, so the form's result code is handed to
        // the selection screen, which then starts authorisations for Lia Mendes.
        shadowOf(selecao).receiveResult(formulario.getIntent(), shadowOf(formulario).getResultCode(), null);
        Intent autorizacoes = shadowOf(selecao).getNextStartedActivity();
        assertEquals(AutorizacoesActivity.class.getName(), autorizacoes.getComponent().getClassName());
        assertEquals("Lia Mendes", beneficiario(autorizacoes).nome);
    }

    @Test
    public void carteiraMostraFrenteEVersoDoBeneficiario() throws Exception {
        Activity carteira = carteira(1).get();
        View frente = carteira.findViewById(R.id.fl_carteira_frente), verso = carteira.findViewById(R.id.fl_carteira_verso);
        // The front's texts are compared in screen order joined by newlines: plan, contract type,
        // card number, birth date, name and, later on, the company.
        assertTrue(textos(frente), textos(frente).startsWith("Essencial Enfermaria\nCOLETIVO EMPRESARIAL\n0001234502\n22/08/1983\nJorge Lima\n"));
        assertTrue(textos(frente), textos(frente).contains("\n01\nNÃO\nEmpresa Alfa Ltda\n"));
        assertEquals("Ana Souza Lima", texto(verso, R.id.txt_titular));
        assertEquals("898001160000012", texto(verso, R.id.txt_cns));
        assertEquals("999999", texto(verso, R.id.txt_numero));
        // Reads coverage and grace period from the fifth row and checks them together.
        assertEquals("GRUPO 3 180 DIAS", texto(verso, R.id.txt_cobertura_5) + " " + texto(verso, R.id.txt_carencia_5));

        // Offline, the same card comes from the cache that the login filled.
        shadowOf((ConnectivityManager) carteira.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A fresh activity built from the same intent, so nothing is reused from the first screen;
        // it must still fill the back with no active network.
        View semRede = Robolectric.buildActivity(CarteiraVirtualActivity.class, carteira.getIntent()).setup().get().findViewById(R.id.fl_carteira_verso);
        aguarda(() -> texto(semRede, R.id.txt_titular).length() > 0);
        assertEquals("898001160000012", texto(semRede, R.id.txt_cns));
    }

    @Test
    public void toqueViraACarteiraEAViradaSobreviveAoGiro() throws Exception {
        ActivityController<Activity> tela = carteira(0);
        // Tapping the front's image asks for landscape.
        toca(tela.get().findViewById(R.id.fl_carteira_frente).findViewById(R.id.img_carteira));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, tela.get().getRequestedOrientation());
        // Recreates the screen as a rotation does; the turned state must still be in force
        // afterwards.
        tela.recreate();
        aguarda(() -> tela.get().findViewById(R.id.fl_carteira_verso).findViewById(R.id.img_carteira_vertical).getVisibility() == View.VISIBLE);
        for (int lado : new int[]{R.id.fl_carteira_frente, R.id.fl_carteira_verso}) {
            assertEquals(View.VISIBLE, tela.get().findViewById(lado).findViewById(R.id.img_carteira_vertical).getVisibility());
            assertEquals(View.GONE, tela.get().findViewById(lado).findViewById(R.id.container_horizontal).getVisibility());
        }
        // Tapping the vertical image on the back turns the screen back to portrait and hides the
        // vertical image on the front again.
        toca(tela.get().findViewById(R.id.fl_carteira_verso).findViewById(R.id.img_carteira_vertical));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, tela.get().getRequestedOrientation());
        assertEquals(View.GONE, tela.get().findViewById(R.id.fl_carteira_frente).findViewById(R.id.img_carteira_vertical).getVisibility());
    }

    @Test
    public void compartilhaAImagemDepoisDeAceitarOTermo() throws Exception {
        SelecaoCarteiraActivity selecao = abre(DrawerLayoutEntity.ID_CARTEIRA_VIRTUAL);
        // Row 1's second action starts sharing the card numbered 0001234501.
        toca(linha(selecao.findViewById(R.id.list_extrato), 1).findViewById(R.id.btn_action_two));
        // Counted first, so the new acceptance is the element at index antes.
        int antes = aceites().size();
        responde("Compartilhar carteirinha", R.id.btn_dialog_sim);
        aguarda(() -> aceites().size() > antes);
        JsonObject aceite = aceites().get(antes).getAsJsonObject();
        // The acceptance sent to the server has tipo 2, pessoaId 1001 and the card number as
        // detalhe, joined into one string so a single failure shows all three.
        assertEquals("2 1001 0001234501", aceite.get("tipo").getAsInt() + " " + aceite.get("pessoaId").getAsInt() + " " + aceite.get("detalhe").getAsString());
        responde("Carteirinha", R.id.btn_dialog_sim);
        // Yes on Carteirinha shares: the started intent is a chooser whose EXTRA_INTENT is an
        // ACTION_SEND of a PNG carrying a stream.
        Intent escolha = shadowOf(selecao).getNextStartedActivity();
        Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/png", envio.getAction() + " " + envio.getType());
        assertTrue(envio.hasExtra(Intent.EXTRA_STREAM));

        // Back from sharing, the image leaves the gallery (its address is a content uri).
        shadowOf(selecao).receiveResult(escolha, Activity.RESULT_OK, null);
        // The shared stream's uri must be among the uris deleted once the share's result is
        // received.
        assertTrue(shadowOf(selecao.getContentResolver()).getDeletedUris().contains(envio.<Uri>getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void telemedicinaListaOsDependentesEConfirmaOMenor() throws Exception {
        MainActivity main = abreAppLogado("12345678909", "ana123").get();
        ((Globals) main.getApplication()).setTelemedicinaSpeedtestConfirm(true);
        // The tipoAtendimento extra is "1" here, and the speed test was marked confirmed just
        // before.
        NavigationDrawerFragment.onClickNavigation(DrawerLayoutEntity.ID_TELEMEDICINA, (Globals) main.getApplication(), main, "tipoAtendimento", "1", 1, -1);
        SelecaoCarteiraActivity selecao = (SelecaoCarteiraActivity) segue(main).get();
        ListView lista = selecao.findViewById(R.id.list_extrato);
        // Here the whole row is tapped, not an action button; row 2 is the dependent for whom care
        // of a minor is confirmed.
        toca(linha(lista, 2));
        assertEquals(3, lista.getAdapter().getCount());
        // Confirming opens scheduling for card 0001234503 with the telemedicina flag set, and the
        // selection screen finishes.
        responde("Atendimento de menor", R.id.btn_dialog_sim);
        Intent agenda = shadowOf(selecao).getNextStartedActivity();
        assertEquals(AddAgendamentosActivity.class.getName(), agenda.getComponent().getClassName());
        assertEquals("0001234503", beneficiario(agenda).carteira);
        assertTrue(agenda.getBooleanExtra("telemedicina", false));
        assertTrue(selecao.isFinishing());
    }

    @Test
    public void modeloDoCartaoEscolheOFundoDaFrente() throws Exception {
        Activity tela = carteira(0).get();
        CarteiraVirtualFrenteFragment frente = (CarteiraVirtualFrenteFragment) ((AppCompatActivity) tela).getSupportFragmentManager().findFragmentById(R.id.fl_carteira_frente);
        ImageView imagem = tela.findViewById(R.id.fl_carteira_frente).findViewById(R.id.img_carteira);
        // Changes made to this cached data are passed straight back to loadCarteiraFrente, one
        // model at a time.
        CarteiraEntity.Data dados = ((Globals) tela.getApplication()).getCacheCarteira(Globals.currentLogin, "0001234501").Data;
        // Models pair with backgrounds by index. Case differs between them, e.g. "ODONTO" and
        // "premium plus", and both "1" and "" give the legacy medical background.
        String[] modelos = {"1", "ODONTO", "premium plus", "Platinum", "Gama", ""};
        int[] fundos = {R.drawable.carteira_frente_medico_legado, R.drawable.carteira_frente_odonto, R.drawable.carteira_frente_premium_plus,
                R.drawable.carteira_frente_platinun, R.drawable.carteira_frente_gama, R.drawable.carteira_frente_medico_legado};
        for (int i = 0; i < modelos.length; i++) {
            dados.modeloCartao = modelos[i];
            frente.loadCarteiraFrente(dados);
            Bitmap cartao = ((BitmapDrawable) imagem.getDrawable()).getBitmap();
            // The pixel 3 in from the right edge at half height is taken as background, so it must
            // equal the solid colour of that model's drawable; the model name is the failure
            // message.
            assertEquals(modelos[i], ((GradientDrawable) tela.getDrawable(fundos[i])).getColor().getDefaultColor(),
                    cartao.getPixel(cartao.getWidth() - 3, cartao.getHeight() / 2));
        }
    }

    @Test
    public void versoFormataORegistroDaOperadoraEPoeAsCarenciasEmColunas() throws Exception {
        Activity tela = carteira(0).get();
        CarteiraVirtualVersoFragment verso = (CarteiraVirtualVersoFragment) ((AppCompatActivity) tela).getSupportFragmentManager().findFragmentById(R.id.fl_carteira_verso);
        View lado = tela.findViewById(R.id.fl_carteira_verso);
        CarteiraEntity.Data dados = ((Globals) tela.getApplication()).getCacheCarteira(Globals.currentLogin, "0001234501").Data;
        // For the operator registration, 9 digits become 123.456/78-9 and 10 digits become
        // 123.456/78-90, while 8 digits and a value that already has a dash stay as given.
        String[][] registros = {{"123456789", "123.456/78-9"}, {"1234567890", "123.456/78-90"}, {"12345678", "12345678"}, {"12345-6789", "12345-6789"}};
        for (String[] registro : registros) {
            dados.ans.operadora = registro[0];
            // An empty back-data object keeps the other fields from affecting the number being
            // checked.
            verso.loadCarteiraVerso(new CarteiraVersoEntity.Data(), dados);
            assertEquals(registro[1], texto(lado, R.id.txt_numero));
        }

        List<CarteiraVersoEntity.Data.Carencias> carencias = new ArrayList<>();
        // Thirteen rows, GRUPO i with i DIAS, for i from 1 to 13.
        for (int i = 1; i <= 13; i++) {
            CarteiraVersoEntity.Data.Carencias carencia = new CarteiraVersoEntity.Data.Carencias();
            carencia.cobertura = "GRUPO " + i;
            carencia.carencia = i + " DIAS";
            carencias.add(carencia);
        }
        verso.loadCarencias(carencias);
        // Rows fill odd slots from top to bottom first (GRUPO 1 to 6 in slots 1, 3 ... 11), then
        // even slots (GRUPO 7 to 12 in slots 2 ... 12), e.g. GRUPO 2 sits in slot 3 and GRUPO 12
        // in slot 12.
        int[] coluna = {R.id.txt_cobertura_1, R.id.txt_cobertura_3, R.id.txt_cobertura_11, R.id.txt_cobertura_2, R.id.txt_cobertura_12};
        String[] esperadas = {"GRUPO 1", "GRUPO 2", "GRUPO 6", "GRUPO 7", "GRUPO 12"};
        for (int i = 0; i < coluna.length; i++)
            assertEquals(esperadas[i], texto(lado, coluna[i]));
        // The grace period in slot 12 follows its coverage into the same slot.
        assertEquals("12 DIAS", texto(lado, R.id.txt_carencia_12));
    }

    @Test
    public void baixarGravaAImagemInteiraNoDocumentoEscolhido() throws Exception {
        SelecaoCarteiraActivity selecao = abre(DrawerLayoutEntity.ID_CARTEIRA_VIRTUAL);
        toca(linha(selecao.findViewById(R.id.list_extrato), 1).findViewById(R.id.btn_action_two));
        responde("Compartilhar carteirinha", R.id.btn_dialog_sim);
        // No on Carteirinha saves instead of sharing, through a create-document request whose
        // result the test supplies.
        responde("Carteirinha", R.id.btn_dialog_nao);
        ShadowActivity.IntentForResult pedido = shadowOf(selecao).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pedido.intent.getAction());

        // The document's provider takes the image when its stream is closed.
        Uri documento = Uri.parse("content://com.exemplo.documentos/document/Carteirinha.png");
        // A one-element array, so the anonymous stream below can set the flag.
        boolean[] fechado = new boolean[1];
        // close only records the call, so the bytes stay readable after the app closes the stream.
        ByteArrayOutputStream gravado = new ByteArrayOutputStream() {
            @Override
            public void close() {
                fechado[0] = true;
            }
        };
        shadowOf(selecao.getContentResolver()).registerOutputStream(documento, gravado);
        // The result carries the chosen document's uri, and the app writes the image to the stream
        // registered for it.
        shadowOf(selecao).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(documento));
        assertTrue(fechado[0]);
        // Decoding to a bitmap with a width shows that the bytes form a whole image.
        Bitmap imagem = BitmapFactory.decodeByteArray(gravado.toByteArray(), 0, gravado.size());
        assertTrue(imagem != null && imagem.getWidth() > 0);
    }

    @Test
    public void selecaoVoltaAOuvirOVoltarDepoisDeOutraTela() throws Exception {
        MainActivity main = abreAppLogado("12345678909", "ana123").get();
        NavigationDrawerFragment.onClickNavigation(DrawerLayoutEntity.ID_CARTEIRA_VIRTUAL, (Globals) main.getApplication(), main, "", null, 1, -1);
        ActivityController<Activity> selecao = segue(main);
        // Takes the screen through stop and back to the front, as when another screen covered it.
        selecao.pause().stop().restart().start().resume();
        // The screen finishing on this EventBus post shows it listens for back presses again after
        // returning.
        EventBus.getDefault().post(new BackPressedEB(true));
        aguarda(() -> selecao.get().isFinishing());
        assertTrue(selecao.get().isFinishing());
    }

    @Test
    public void frenteDaCooperativa8MostraASegmentacao() throws Exception {
        Activity tela = carteira(0).get();
        CarteiraVirtualFrenteFragment frente = (CarteiraVirtualFrenteFragment) ((AppCompatActivity) tela).getSupportFragmentManager().findFragmentById(R.id.fl_carteira_frente);
        CarteiraEntity.Data dados = ((Globals) tela.getApplication()).getCacheCarteira(Globals.currentLogin, "0001234501").Data;
        // Coop id 8 makes the front show the segmentation field. The id is a static value, so
        // finally sets it back to 3 even if loading throws.
        Globals.setAnalyticsUserPropertyCoopID(8);
        try {
            frente.loadCarteiraFrente(dados);
        } finally {
            Globals.setAnalyticsUserPropertyCoopID(3);
        }
        assertEquals(dados.segmentacaoAssistencial, texto(tela.findViewById(R.id.fl_carteira_frente), R.id.txt_segmentacao_unihosp));
    }

    @Test
    public void versoRecarregadoAindaDesenhaOsCampos() throws Exception {
        Activity tela = carteira(0).get();
        CarteiraVirtualVersoFragment verso = (CarteiraVirtualVersoFragment) ((AppCompatActivity) tela).getSupportFragmentManager().findFragmentById(R.id.fl_carteira_verso);
        Globals globals = (Globals) tela.getApplication();
        // Loads the back a second time from the cached data.
        verso.loadCarteiraVerso(globals.getCarteiraVerso_(Globals.currentLogin, "0001234501").Data,
                globals.getCacheCarteira(Globals.currentLogin, "0001234501").Data);

        // Where the snapshot drew the holder's name, there is more than the card's colour (or nothing).
        View lado = tela.findViewById(R.id.fl_carteira_verso), titular = lado.findViewById(R.id.txt_titular);
        Rect onde = new Rect();
        // The name's drawing rect, moved into the card container's coordinates, is used as its
        // area in the snapshot bitmap.
        titular.getDrawingRect(onde);
        ((ViewGroup) lado.findViewById(R.id.container_carteira)).offsetDescendantRectToMyCoords(titular, onde);
        Bitmap cartao = ((BitmapDrawable) ((ImageView) lado.findViewById(R.id.img_carteira)).getDrawable()).getBitmap();
        int fundo = ((GradientDrawable) tela.getDrawable(R.drawable.carteira_verso)).getColor().getDefaultColor(), escritos = 0;
        // Counts pixels inside both the rect and the bitmap that are neither the back's solid
        // colour nor 0; one such pixel is enough to pass.
        for (int x = onde.left; x < Math.min(onde.right, cartao.getWidth()); x++)
            for (int y = onde.top; y < Math.min(onde.bottom, cartao.getHeight()); y++)
                if (cartao.getPixel(x, y) != fundo && cartao.getPixel(x, y) != 0) escritos++;
        assertTrue(escritos > 0);
    }

    @Test
    public void filialPedeOsDadosCadastraisTambemAntesDaSolicitacao() throws Exception {
        SelecaoCarteiraActivity selecao = abre("31415926590", "carla#1", DrawerLayoutEntity.ID_AUTORIZACOES_E_SOLICITACAO, "", null);
        // The second action also asks for registration data, and answering yes goes straight to
        // authorisations.
        toca(linha(selecao.findViewById(R.id.list_extrato), 1).findViewById(R.id.btn_action_two));
        responde("Dados cadastrais", R.id.btn_dialog_sim);
        assertEquals(AutorizacoesActivity.class.getName(), shadowOf(selecao).getNextStartedActivity().getComponent().getClassName());
    }
}
