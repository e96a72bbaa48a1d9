/*
 * Robolectric tests that drive the appointment booking screens through their views as a user
 * would. They start either from a logged-in MainActivity or from the telemedicine appointments
 * list. Small helpers open the booking activity for a named beneficiary, find a pager page's list
 * by fragment class, tap its first row and read the ViewPager's current page, so each test reads
 * as a sequence of screens. Waiting, text gathering and login come from AppTestBase, and hand-offs
 * between activities go through helpers in SpeedtestConsultasTest and GuiaMedicoTest.
 */
package br.com.ralbenia.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import br.com.ralbenia.cliente.dialog.DadosCadastraisDialogFragment;
import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.fragment.AddAgendamentoConfirmacaoFragment;
import br.com.ralbenia.cliente.fragment.AddAgendamentoDatasFragment;
import br.com.ralbenia.cliente.fragment.AddAgendamentoHorariosFragment;
import br.com.ralbenia.cliente.fragment.AddAgendamentoPrestadoresFragment;
import br.com.ralbenia.cliente.fragment.NavigationDrawerFragment;

public class AgendamentoTest extends AppTestBase {

    /** The booking service from the router, then "Nova consulta" on the beneficiary's row. */
    private static AddAgendamentosActivity abreAgendamento(MainActivity main, String beneficiario) throws Exception {
        // Triggers the booking entry of the navigation drawer as if tapped; the activity it starts
        // must be SelecaoCarteiraActivity.
        NavigationDrawerFragment.onClickNavigation(DrawerLayoutEntity.ID_AGENDAMENTO, main.mGlobals, main, "", null, 1, -1);
        SelecaoCarteiraActivity selecao = SpeedtestConsultasTest.proxima(main, SelecaoCarteiraActivity.class);
        ListView carteiras = selecao.findViewById(R.id.list_extrato);
        // Rows exist only once the card list has loaded, so the search waits for a non-zero count
        // first.
        aguarda(() -> carteiras.getCount() > 0);
        View linha = null;
        // The loop has no upper bound and ends only when a row whose texts contain the name is
        // found. Each pass calls GuiaMedicoTest.desenha on the decor view before reading
        // getChildAt(i).
        for (int i = 0; linha == null; i++) {
            GuiaMedicoTest.desenha(selecao.getWindow().getDecorView());
            View v = carteiras.getChildAt(i);
            if (textos(v).contains(beneficiario)) linha = v;
        }
        linha.findViewById(R.id.btn_action_two).performClick(); // "Nova consulta"
        // The tap must lead to AddAgendamentosActivity, started from the selection screen.
        AddAgendamentosActivity agenda = SpeedtestConsultasTest.proxima(selecao, AddAgendamentosActivity.class);
        aguarda(() -> false);
        return agenda;
    }

    private static ListView lista(AddAgendamentosActivity agenda, Class<? extends Fragment> pagina) throws Exception {
        // Pages are fragments of the activity, so the page is found by class among getFragments().
        // With several matches, the first in the manager's order wins.
        for (Fragment f : agenda.getSupportFragmentManager().getFragments())
            if (pagina.isInstance(f)) {
                ListView lista = f.getView().findViewById(R.id.list_agendamento);
                // Returns only once the adapter is set and holds at least one row, so callers can
                // read item 0.
                aguarda(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
                return lista;
            }
        // Reached when no attached fragment is of that class; the failure message is the page's
        // simple class name.
        throw new AssertionError(pagina.getSimpleName());
    }

    /** Taps the first row of a list page and returns its text. */
    private static String tocaPrimeiro(AddAgendamentosActivity agenda, Class<? extends Fragment> pagina) throws Exception {
        ListView lista = lista(agenda, pagina);
        // The row text is captured before the click so the caller can compare it with later
        // screens.
        String texto = lista.getAdapter().getItem(0).toString();
        // Passes a null view, so the page's item handler has to work from the position alone.
        lista.performItemClick(null, 0, 0);
        aguarda(() -> false);
        return texto;
    }

    private static int pagina(AddAgendamentosActivity agenda) {
        return ((ViewPager) agenda.findViewById(R.id.view_pager)).getCurrentItem();
    }

    /** Place and specialty on the first page, then Próximo. */
    private static void filtra(AddAgendamentosActivity agenda) throws Exception {
        // Picks state, city and specialty in that order, then presses Próximo.
        GuiaMedicoTest.escolhe(agenda, R.id.edt_estado, "Paraná");
        GuiaMedicoTest.escolhe(agenda, R.id.edt_cidade, "Curitiba");
        GuiaMedicoTest.escolhe(agenda, R.id.edt_agendamento_especialidade, "Cardiologia");
        agenda.findViewById(R.id.btn_proximo_agendamento).performClick();
        aguarda(() -> false);
    }

    /**
     * Page indices run 0 filters, 1 providers, 2 dates, 3 hours, 4 confirmation. filtra moves from
     * 0 to 1, and each of the three first-row taps moves one page on, which is why the test
     * expects 4.
     */
    @Test
    public void agendamentoPelasCincoPaginasReservaOHorario() throws Exception {
        MainActivity main = abreAppLogado("12345678909", "ana123").get();
        AddAgendamentosActivity agenda = abreAgendamento(main, "Jorge Lima");
        filtra(agenda);
        assertEquals(1, pagina(agenda));
        String prestador = tocaPrimeiro(agenda, AddAgendamentoPrestadoresFragment.class);
        String data = tocaPrimeiro(agenda, AddAgendamentoDatasFragment.class);
        String hora = tocaPrimeiro(agenda, AddAgendamentoHorariosFragment.class);
        assertEquals(4, pagina(agenda));

        // Keeps the last confirmation fragment found, since the pager can hold several pages as
        // fragments at once.
        Fragment confirmacao = null;
        for (Fragment f : agenda.getSupportFragmentManager().getFragments())
            if (f instanceof AddAgendamentoConfirmacaoFragment) confirmacao = f;
        String resumo = ((TextView) confirmacao.getView().findViewById(R.id.txt_resumo_agendamento)).getText().toString();
        // The summary must name the beneficiary and repeat the date and hour taken on the earlier
        // pages.
        assertTrue(resumo, resumo.contains("Jorge Lima") && resumo.contains(data) && resumo.contains(hora));
        confirmacao.getView().findViewById(R.id.btn_confirmar_agendamento).performClick();
        // The booking answer comes back through a callback, so the test waits for a dialog holding
        // warning_message before reading it.
        aguarda(() -> ShadowDialog.getLatestDialog().findViewById(R.id.warning_message) != null);
        Dialog aviso = ShadowDialog.getLatestDialog();
        String mensagem = ((TextView) aviso.findViewById(R.id.warning_message)).getText().toString();
        // The message must start with "Consulta agendada com " and contain the date and hour
        // joined by " às ", built from the same strings the list rows showed.
        assertTrue(mensagem, mensagem.startsWith("Consulta agendada com ") && mensagem.contains(data + " às " + hora));
        aviso.findViewById(R.id.warning_ok).performClick();
        aguarda(() -> false);
        // Dismissing the warning closes the booking and hands RESULT_AGENDA to the caller.
        assertTrue(agenda.isFinishing());
        assertEquals(AddAgendamentosActivity.RESULT_AGENDA, shadowOf(agenda).getResultCode());

        // A second booking with the same filters reaches the same first provider and date. The
        // hour just reserved must be absent from the hours list, which shows the reservation took
        // effect.
        AddAgendamentosActivity outra = abreAgendamento(main, "Jorge Lima");
        filtra(outra);
        assertEquals(prestador, tocaPrimeiro(outra, AddAgendamentoPrestadoresFragment.class));
        assertEquals(data, tocaPrimeiro(outra, AddAgendamentoDatasFragment.class));
        ListView horas = lista(outra, AddAgendamentoHorariosFragment.class);
        for (int i = 0; i < horas.getAdapter().getCount(); i++)
            assertFalse(hora.equals(horas.getAdapter().getItem(i).toString()));
    }

    /** Rescheduling cancels, asks for the data and the speed test, then books the same doctor here. */
    @Test
    public void reagendarTelemedicinaCancelaPassaPeloSpeedtestEReservaOMesmoMedico() throws Exception {
        // Starts from the telemedicine appointments of the given card and asks to reschedule the
        // doctor's appointment.
        TelemedicinaMinhasConsultaMKActivity minhas = SpeedtestConsultasTest.minhasConsultas("0001234501");
        SpeedtestConsultasTest.linha(minhas, "Dr. Otávio Prado").findViewById(R.id.btn_reagendar_consulta).performClick();
        // Both dialogs use the tag ConsultaFragment: after the first OK, the tag must hold a
        // DadosCadastraisDialogFragment before its yes button is tapped.
        SpeedtestConsultasTest.tocaNoDialogo(minhas, "ConsultaFragment", R.id.button_ok);
        aguarda(() -> minhas.getSupportFragmentManager().findFragmentByTag("ConsultaFragment") instanceof DadosCadastraisDialogFragment);
        SpeedtestConsultasTest.tocaNoDialogo(minhas, "ConsultaFragment", R.id.btn_dialog_sim);
        // Cancelling removes the doctor's row, and the alert that follows is dismissed before the
        // speed test starts.
        assertNull(SpeedtestConsultasTest.linha(minhas, "Dr. Otávio Prado"));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_full_ok).performClick();

        // Permissions are granted up front, before SpeedtestActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SpeedtestConsultasTest.PERMISSOES);
        SpeedtestActivity speedtest = SpeedtestConsultasTest.proxima(minhas, SpeedtestActivity.class);
        // Sets the simulated network type and figures before the speed test runs.
        SpeedtestConsultasTest.rede(TelephonyManager.NETWORK_TYPE_LTE, 1000, 1000);
        SpeedtestConsultasTest.testa(speedtest);
        speedtest.findViewById(R.id.btn_continuar_telemedicina).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_full_ok).performClick();
        SelecaoCarteiraActivity selecao = SpeedtestConsultasTest.proxima(speedtest, SelecaoCarteiraActivity.class);
        SpeedtestConsultasTest.escolheCarteira(selecao, "0001234501");
        AddAgendamentosActivity agenda = SpeedtestConsultasTest.proxima(selecao, AddAgendamentosActivity.class);

        agenda.findViewById(R.id.btn_proximo_agendamento).performClick(); // the specialty came along
        aguarda(() -> false);
        // Only the rescheduled doctor is offered: exactly one row, whose text is the name, a
        // newline, then the specialty.
        assertEquals(1, lista(agenda, AddAgendamentoPrestadoresFragment.class).getCount());
        assertEquals("Dr. Otávio Prado\nClínica Médica", tocaPrimeiro(agenda, AddAgendamentoPrestadoresFragment.class));
        tocaPrimeiro(agenda, AddAgendamentoDatasFragment.class);
        String hora = tocaPrimeiro(agenda, AddAgendamentoHorariosFragment.class);
        // Taps confirm on every confirmation page found.
        for (Fragment f : agenda.getSupportFragmentManager().getFragments())
            if (f instanceof AddAgendamentoConfirmacaoFragment) f.getView().findViewById(R.id.btn_confirmar_agendamento).performClick();
        aguarda(() -> ShadowDialog.getLatestDialog().findViewById(R.id.warning_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.warning_ok).performClick();

        // After the final OK the flow opens a new appointments list, where the doctor's row must
        // show the newly chosen hour.
        TelemedicinaMinhasConsultaMKActivity depois = SpeedtestConsultasTest.proxima(agenda, TelemedicinaMinhasConsultaMKActivity.class);
        aguarda(() -> SpeedtestConsultasTest.linha(depois, "Dr. Otávio Prado") != null);
        String linha = textos(SpeedtestConsultasTest.linha(depois, "Dr. Otávio Prado"));
        assertTrue(linha, linha.contains(hora));
    }

    /**
     * Back on page 0 ends the activity instead of moving to a previous page.
     */
    @Test
    public void voltarDaPrimeiraPaginaSaiDoAgendamento() throws Exception {
        AddAgendamentosActivity agenda = abreAgendamento(abreAppLogado("12345678909", "ana123").get(), "Jorge Lima");
        assertEquals(0, pagina(agenda));
        agenda.onBackPressed();
        assertTrue(agenda.isFinishing());
    }

    /**
     * movePageView takes the tab index as text. "2" is past the last of the 2 tabs and "x" is not
     * a number, and neither moves the pager off 1, while "0" returns to the first tab.
     */
    @Test
    public void movePageViewSoAceitaUmaAbaQueExiste() throws Exception {
        MainActivity main = abreAppLogado("12345678909", "ana123").get();
        NavigationDrawerFragment.onClickNavigation(DrawerLayoutEntity.ID_BOLETOS_E_HISTORICO, main.mGlobals, main, "", null, 1, -1);
        BoletosActivity boletos = SpeedtestConsultasTest.proxima(main, BoletosActivity.class);
        ViewPager abas = boletos.findViewById(R.id.view_pager);
        assertEquals(2, abas.getAdapter().getCount());
        boletos.movePageView("1");
        assertEquals(1, abas.getCurrentItem());
        boletos.movePageView("2");
        boletos.movePageView("x");
        assertEquals(1, abas.getCurrentItem());
        boletos.movePageView("0");
        assertEquals(0, abas.getCurrentItem());
    }
}
