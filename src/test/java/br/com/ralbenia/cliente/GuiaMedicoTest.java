/*
 * Drives the medical guide from the main menu through its filter sheets to the results list, and
 * checks what that list shows. The static helpers form one path. abreGuia searches the menu and
 * taps the service. escolhe opens a filter's sheet and taps an item. The search button or the
 * keyboard's search action then starts the results screen, and resultado waits for its first rows.
 * Rows are found by their visible text only after a forced layout, so toca repeats layout and
 * lookup together until the text turns up.
 */
package br.com.ralbenia.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.ralbenia.cliente.adapter.GuiaConsultaResponseAdapter;
import br.com.ralbenia.cliente.adapter.IGuiaConsultaResponseCaller;
import br.com.ralbenia.cliente.entity.GuiaConsultaResponseEntity;
import br.com.ralbenia.cliente.layout.EditTextCustom;

public class GuiaMedicoTest extends AppTestBase {

    /** Lays the view out on a tall screen, so lists bind their rows. */
    static void desenha(View raiz) {
        // Exact specs give the root 1000 by 8000 pixels whatever its layout params ask for. The
        // 8000 height is tall enough for a whole page of results to be created and bound, down to
        // its last row.
        raiz.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, 1000, 8000);
    }

    /**
     * This is a depth-first search, children in index order, for the first TextView whose text
     * equals texto exactly, accents and case included. It returns null when nothing matches.
     */
    private static View procura(View raiz, String texto) {
        if (raiz instanceof TextView && texto.equals(((TextView) raiz).getText().toString()))
            return raiz;
        if (raiz instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
                View achado = procura(((ViewGroup) raiz).getChildAt(i), texto);
                if (achado != null) return achado;
            }
        return null;
    }

    /** Taps the row showing the text: the nearest view with a click listener. */
    static void toca(View raiz, String texto) throws Exception {
        // The one-element array lets the lambda, which may only capture effectively final locals,
        // hand the found view back out.
        View[] achado = new View[1];
        aguarda(() -> {
            // Each poll lays the tree out again, because rows for data that arrived asynchronously
            // only exist after a layout pass.
            desenha(raiz);
            return (achado[0] = procura(raiz, texto)) != null;
        });
        View v = achado[0];
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // The condition never holds, so this call only gives the work started by the click time to
        // run.
        aguarda(() -> false);
    }

    /** Opens the guide as the menu does (search the service, tap it) and waits for its lists. */
    private static GuiaMedicoActivity abreGuia(MainActivity main) throws Exception {
        // Puts main on page 1 before typing into its search field, as MenuTest.pesquisa also does.
        main.setPage(1);
        ((EditText) main.findViewById(R.id.edt_pesquisa)).setText("guia");
        toca(main.findViewById(R.id.rv_menu), "Guia médico");
        GuiaMedicoActivity guia = SpeedtestConsultasTest.proxima(main, GuiaMedicoActivity.class);
        // Lets the guide's startup loads run before a test opens any of its filter sheets.
        aguarda(() -> false);
        return guia;
    }

    /**
     * Looks for the dialog tagged "DialogSearch" in fm first, then recursively in the child
     * manager of each added fragment, because the sheet may be shown from inside a fragment.
     * Fragments that are not added are skipped. The method returns null when no manager holds the
     * tag.
     */
    private static DialogFragment dialogo(FragmentManager fm) {
        Fragment f = fm.findFragmentByTag("DialogSearch");
        if (f != null) return (DialogFragment) f;
        for (Fragment filho : fm.getFragments()) {
            DialogFragment d = filho.isAdded() ? dialogo(filho.getChildFragmentManager()) : null;
            if (d != null) return d;
        }
        return null;
    }

    /** Taps the filter field and picks the item in the bottom sheet it opens. */
    static void escolhe(FragmentActivity tela, int campo, String item) throws Exception {
        ((EditTextCustom) tela.findViewById(campo)).getEditText().performClick();
        // The click opens the sheet asynchronously, so this polls until the tagged dialog exists.
        aguarda(() -> dialogo(tela.getSupportFragmentManager()) != null);
        // The item is searched in the dialog window's decor view, because the sheet lives in its
        // own window and not in the activity's.
        toca(dialogo(tela.getSupportFragmentManager()).getDialog().getWindow().getDecorView(), item);
    }

    private static String campo(Activity tela, int id) {
        // EditTextCustom.getText gives a String here. The cascade test compares it with "" to see
        // that a field was cleared.
        return ((EditTextCustom) tela.findViewById(id)).getText();
    }

    /** The results screen the guide started, once its first page arrived. */
    private static GuiaConsultaActivity resultado(GuiaMedicoActivity guia) throws Exception {
        // proxima supplies the results screen that the guide started.
        GuiaConsultaActivity consulta = SpeedtestConsultasTest.proxima(guia, GuiaConsultaActivity.class);
        // A first page with at least one row is what marks the results as arrived.
        aguarda(() -> lista(consulta).getCount() > 0);
        return consulta;
    }

    private static GuiaConsultaResponseAdapter lista(GuiaConsultaActivity consulta) {
        // Casts the ListView's adapter to the app's type, so tests can read its items and count
        // directly.
        return (GuiaConsultaResponseAdapter) ((ListView) consulta.findViewById(R.id.list_guia_consulta)).getAdapter();
    }

    @Test
    public void buscaComEstadoEEspecialidadeListaOsPrestadoresQueAtendem() throws Exception {
        GuiaMedicoActivity guia = abreGuia(abreApp().get());
        // Plan, state and specialty together narrow the providers. The button then carries all
        // three choices to the results screen.
        escolhe(guia, R.id.edt_plano, "Essencial");
        escolhe(guia, R.id.edt_estado, "Paraná");
        escolhe(guia, R.id.edt_especialidade, "Pediatria");
        guia.findViewById(R.id.button_buscar).performClick();
        GuiaConsultaActivity consulta = resultado(guia);
        // Lays out the results so the row views exist for textos to read.
        desenha(consulta.getWindow().getDecorView());
        String nomes = textos(consulta.findViewById(R.id.list_guia_consulta));
        // Seven rows is below the twenty of a full page, so this search yields a single page.
        assertEquals(7, lista(consulta).getCount());
        // textos puts each view's text on its own line. This checks that a name, the specialties
        // heading and the chosen specialty appear in that order within one row.
        assertTrue(nomes, nomes.contains("Hospital São Lucas\nEspecialidades\nPediatria\n"));
        assertTrue(nomes, nomes.contains("Dra. Helena Duarte"));
        assertFalse(nomes, nomes.contains("Dra. Beatriz Nunes")); // Pediatria, but not in the Essencial plan
        assertFalse(nomes, nomes.contains("Clínica Coração Forte")); // Cardiologia
    }

    @Test
    public void semEstadoPedeQueSeEscolhaUm() throws Exception {
        GuiaMedicoActivity guia = abreGuia(abreApp().get());
        EditTextCustom nome = guia.findViewById(R.id.edt_nome_medico);
        nome.setText("Paulo");
        // Fires the search action on the inner EditText, which is the path the keyboard's search
        // key takes.
        nome.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        aguarda(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(guia.getString(R.string.selecione_um_estado),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.warning_message)).getText().toString());
        // No activity was queued, so the missing state stopped the search before any results
        // screen started.
        assertNull(shadowOf(guia).getNextStartedActivity());
    }

    @Test
    public void novoEstadoLimpaCidadeEBairroENovaCidadeLimpaOBairro() throws Exception {
        GuiaMedicoActivity guia = abreGuia(abreApp().get());
        escolhe(guia, R.id.edt_estado, "Paraná");
        escolhe(guia, R.id.edt_cidade, "Curitiba");
        escolhe(guia, R.id.edt_bairro, "Batel");
        // After Paraná, Curitiba and Batel, choosing Londrina as the city empties the district
        // while the state stays.
        escolhe(guia, R.id.edt_cidade, "Londrina");
        assertEquals("", campo(guia, R.id.edt_bairro));
        escolhe(guia, R.id.edt_bairro, "Gleba Palhano");
        // A new state must empty both city and district, even though both were filled just before.
        escolhe(guia, R.id.edt_estado, "Santa Catarina");
        assertEquals("", campo(guia, R.id.edt_cidade));
        assertEquals("", campo(guia, R.id.edt_bairro));
        assertEquals("Santa Catarina", campo(guia, R.id.edt_estado));
    }

    @Test
    public void resultadosChegamDeVinteEmVinteAoRolarAteOFim() throws Exception {
        GuiaMedicoActivity guia = abreGuia(abreApp().get());
        escolhe(guia, R.id.edt_estado, "Paraná");
        ((EditTextCustom) guia.findViewById(R.id.edt_nome_medico)).getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        GuiaConsultaActivity consulta = resultado(guia);
        // Before any scrolling, exactly one page of 20 is loaded.
        assertEquals(20, lista(consulta).getCount());
        desenha(consulta.getWindow().getDecorView()); // shows the last row
        aguarda(() -> lista(consulta).getCount() > 20);
        // 23 is the first page of 20 plus 3 from the second page, so the whole result fits in two
        // pages.
        assertEquals(23, lista(consulta).getCount());
    }

    @Test
    public void estrelaGuardaOFavoritoDoMembro() throws Exception {
        GuiaMedicoActivity guia = abreGuia(abreAppLogado("12345678909", "ana123").get());
        // A logged-in member finds the plan field already filled with the plan of their contract.
        assertEquals("Essencial", campo(guia, R.id.edt_plano));
        escolhe(guia, R.id.edt_estado, "Paraná");
        escolhe(guia, R.id.edt_especialidade, "Cardiologia");
        guia.findViewById(R.id.button_buscar).performClick();
        GuiaConsultaActivity consulta = resultado(guia);
        desenha(consulta.getWindow().getDecorView());
        // Keeps the first provider's code so the row can be matched after a fresh search.
        String codigo = lista(consulta).getItem(0).prestador.codigoPrestador;
        // The favourite flag is the string "N" or "S", not a boolean.
        assertEquals("N", lista(consulta).getItem(0).prestador.favorito);
        // findViewById on the activity returns the star of the first row that was laid out.
        consulta.findViewById(R.id.image_favorito).performClick();
        aguarda(() -> false);

        // A new search starts a second results screen loaded from the server again. An "S" there
        // shows the favourite was stored on the server and not only drawn.
        guia.findViewById(R.id.button_buscar).performClick();
        GuiaConsultaActivity outra = resultado(guia);
        assertEquals(codigo, lista(outra).getItem(0).prestador.codigoPrestador);
        assertEquals("S", lista(outra).getItem(0).prestador.favorito);
    }

    @Test
    public void microfoneDaCaixaComUmSoServicoFaladoAbreOServicoSemToque() throws Exception {
        MainActivity main = abreApp().get();
        main.findViewById(R.id.img_microfone_pesquisa).performClick();
        // The microphone starts the recognizer for a result, which Robolectric records instead of
        // launching.
        Intent reconhecedor = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, reconhecedor.getAction());
        // The spoken phrase lacks the accent of the menu label, yet it must still match that
        // single service.
        Intent voz = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("guia medico")));
        shadowOf(main).receiveResult(reconhecedor, Activity.RESULT_OK, voz);
        // Uses peek so the started intent stays queued for the assertion below.
        aguarda(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(GuiaMedicoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listaSemPaginaMostraAUltimaLinhaEEstrelaSemFlagMarcaFavorito() throws Exception {
        GuiaConsultaActivity tela = Robolectric.buildActivity(GuiaConsultaActivity.class).setup().get();
        // The provider has only a name, so favorito is left unset. This is the case the star's
        // click must handle.
        GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador p = new GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador();
        p.prestador = new GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador.Prestador();
        p.prestador.nomePrestador = "Dra. Helena Duarte";
        List<String> chamadas = new ArrayList<>();
        // A dynamic proxy implements the caller interface, records the name of each method called
        // and returns null. This lets the test see exactly which callbacks a tap fires.
        IGuiaConsultaResponseCaller caller = (IGuiaConsultaResponseCaller) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IGuiaConsultaResponseCaller.class}, (proxy, metodo, args) -> {
                    chamadas.add(metodo.getName());
                    return null;
                });
        GuiaConsultaResponseAdapter adapter = new GuiaConsultaResponseAdapter(tela, 0, new ArrayList<>(Arrays.asList(p)), true, caller);
        // A null convertView makes the adapter inflate a fresh row for position 0.
        View linha = adapter.getView(0, null, (ListView) tela.findViewById(R.id.list_guia_consulta));
        linha.findViewById(R.id.image_favorito).performClick();
        // From unset, one tap leaves the flag at "S".
        assertEquals("S", p.prestador.favorito);
        // The tap made exactly one call, onClickFavorito, and nothing else.
        assertEquals(Arrays.asList("onClickFavorito"), chamadas);
    }
}
