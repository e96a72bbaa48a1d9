/*
 * Checks the main menu's search. Typing into the search field filters the services list, and
 * tapping a row either opens that service's screen or, for a service that needs a session, the
 * login screen with the requested screen attached. pesquisa and linha are package-visible, and
 * PushAvisosTest uses them to reach a service. Rows are matched by the label with id txt_item,
 * after a forced layout repeated until the label appears.
 */
package br.com.ralbenia.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;

public class MenuTest extends AppTestBase {

    static RecyclerView pesquisa(MainActivity main, String texto) throws Exception {
        // The search field and the menu list both sit on page 1 of the main screen.
        main.setPage(1);
        ((EditText) main.findViewById(R.id.edt_pesquisa)).setText(texto);
        // Returns the list at once. Its contents change only after the filter runs, which callers
        // wait for through linha or aguarda.
        return main.findViewById(R.id.rv_menu);
    }

    /** The row of the service with that name, once the filter's answer is laid out. */
    static View linha(RecyclerView lista, String nome) throws Exception {
        View[] achado = new View[1];
        aguarda(() -> {
            // Exact 1000 by 3000 specs force the RecyclerView to create and bind rows for its
            // current items on every poll.
            lista.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            lista.layout(0, 0, 1000, 3000);
            achado[0] = procura(lista, nome);
            return achado[0] != null;
        });
        return achado[0];
    }

    private static View procura(View raiz, String nome) {
        // Matches only the txt_item label, then returns that label's parent, the row the tests
        // click.
        if (raiz.getId() == R.id.txt_item && nome.equals(((TextView) raiz).getText().toString()))
            return (View) raiz.getParent();
        if (raiz instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
                View achado = procura(((ViewGroup) raiz).getChildAt(i), nome);
                if (achado != null) return achado;
            }
        return null;
    }

    @Test
    public void filtroComTresLetrasMostraSoOsServicosQueCombinam() throws Exception {
        MainActivity main = abreApp().get();
        RecyclerView lista = pesquisa(main, "gu");
        aguarda(() -> false);
        // Two letters still leave four services in the list.
        assertEquals(4, lista.getAdapter().getItemCount());

        pesquisa(main, "guia");
        // Waiting for the row first lets the filter's answer arrive before counting.
        linha(lista, "Guia médico");
        // Four letters narrow the list to the one matching service.
        assertEquals(1, lista.getAdapter().getItemCount());
        assertTrue(textos(lista), textos(lista).contains("Encontramos 1 resultado"));
    }

    @Test
    public void toqueNoServicoAbreSuaTelaOuPedeLogin() throws Exception {
        MainActivity main = abreApp().get();
        linha(pesquisa(main, "guia"), "Guia médico").performClick();
        assertEquals(GuiaMedicoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        linha(pesquisa(main, "boletos"), "Boletos").performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen receives, under "tela", the id of the service to open once the member
        // has entered.
        assertEquals(DrawerLayoutEntity.ID_BOLETOS_E_HISTORICO, login.getIntExtra("tela", 0));
    }
}
