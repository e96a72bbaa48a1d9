/*
 * Routes a service id to its screen, using static methods only. onClickNavigation checks login
 * first, then a "link" extra, then a default form, and only then switches on the id. Cases that
 * build an Intent reach a shared step that copies the caller's extra and starts it, while the
 * other cases act at once. Services without a screen of their own ask Globals.loadURLExterna for a
 * URL and show it in a WebView or the device's PDF viewer. createListNavigationMenu builds the
 * dashboard's bottom-bar rows from the same service list.
 */
package br.com.ralbenia.cliente.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import br.com.ralbenia.cliente.BoletosActivity;
import br.com.ralbenia.cliente.CarteiraVirtualActivity;
import br.com.ralbenia.cliente.FormularioDinamicoActivity;
import br.com.ralbenia.cliente.GuiaMedicoActivity;
import br.com.ralbenia.cliente.LoginActivity;
import br.com.ralbenia.cliente.MainActivity;
import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.SelecaoCarteiraActivity;
import br.com.ralbenia.cliente.SpeedtestActivity;
import br.com.ralbenia.cliente.TelemedicinaConsultaActivity;
import br.com.ralbenia.cliente.WebViewActivity;
import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.entity.LoginEntity;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.IURLExternaCaller;
import br.com.ralbenia.cliente.helper.Phone;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;
import br.com.ralbenia.cliente.helper.ShowWarningMessage;
import br.com.ralbenia.cliente.helper.Validacao;

import java.io.Serializable;
import java.util.List;

/**
 * The app's router: opens the screen of each service id of DrawerLayoutEntity. There is no drawer
 * view; only the static members are used.
 */
public class NavigationDrawerFragment {

    /**
     * extraName/extraValue come from the caller (a dashboard card, a push, a modal option) and are
     * handed on to the screen opened. label 1 checks Globals.getExigeLogin; 0 is used after login.
     */
    public static void onClickNavigation(int servicoId, Globals globals, ProgressAppCompatActivity activity, String extraName, Object extraValue, int label, int formularioDefault) {
        // A service that needs login opens LoginActivity with the service id as request code, so
        // ProgressAppCompatActivity.onActivityResult opens the service after the login.
        if (!Globals.getExigeLogin(globals, servicoId, label)) {
            activity.onShowQuestionYes(ProgressAppCompatActivity.TAG_LOGIN, servicoId);
            return;
        }

        // A non-empty "link" extra wins over a default form and over every case of the switch. An
        // http(s) link opens in the WebView, and any other scheme goes to the system.
        if ("link".equals(extraName) && extraValue instanceof String && !TextUtils.isEmpty((String) extraValue)) {
            abrirLink(servicoId, activity, (String) extraValue);
            return;
        }

        // Stays null for the cases that act at once (page change, logout, WhatsApp, external URL).
        // Only a non-null intent reaches the extras-and-start step after the switch.
        Intent intent = null;
        // Any positive formularioDefault opens the dynamic form for this service, whatever the id.
        // Zero or a negative value, such as the -1 of the menu row, skips this branch.
        if (formularioDefault > 0) {
            intent = new Intent(activity, FormularioDinamicoActivity.class);
            intent.putExtra("idTela", servicoId);
            intent.putExtra("formularioDefault", formularioDefault);
            activity.startActivity(intent);
            return;
        }

        switch (servicoId) {
            case DrawerLayoutEntity.MENU:
            case DrawerLayoutEntity.MAIS_SERVICO:
                abrirPagina(activity, 1);
                break;

            case DrawerLayoutEntity.DASHBOARD:
                abrirPagina(activity, 0);
                break;

            case DrawerLayoutEntity.LOGIN:
                intent = new Intent(activity, LoginActivity.class);
                break;

            case DrawerLayoutEntity.ID_SAIR:
                onClickSair(globals, activity, true);
                break;

            // 2508 is also ID_POLITICA_PRIVACIDADE: only the "whatsapp" extra (a modal option)
            // starts WhatsApp, otherwise the service's page opens.
            case DrawerLayoutEntity.ID_WHATS_APP:
                if ("whatsapp".equals(extraName)) {
                    // The number comes from a non-empty String extra, or else from the service's
                    // "whatsapp" config value. The message always comes from "whatsapp_mensagem".
                    String telefone = extraValue instanceof String && !TextUtils.isEmpty((String) extraValue) ? (String) extraValue : Globals.getValorConfigServico(servicoId, "whatsapp");
                    Phone.iniciarWhatsAppWithMessage(activity, telefone, Globals.getValorConfigServico(servicoId, "whatsapp_mensagem"));
                } else
                    abrirURLExterna(servicoId, globals, activity);
                break;

            case DrawerLayoutEntity.ID_SEGUNDA_VIA_BOLETO:
            case DrawerLayoutEntity.ID_HISTORICO_BOLETOS:
            case DrawerLayoutEntity.ID_BOLETOS_E_HISTORICO:
                intent = new Intent(activity, BoletosActivity.class);
                break;

            case DrawerLayoutEntity.ID_GUIA_MEDICO:
            case DrawerLayoutEntity.ID_GUIA_DENTAL:
                intent = new Intent(activity, GuiaMedicoActivity.class);
                intent.putExtra("servico_id", servicoId);
                break;

            case DrawerLayoutEntity.ID_ATUALIZACAO_CADASTRAL:
                intent = new Intent(activity, FormularioDinamicoActivity.class);
                intent.putExtra("idTela", servicoId);
                break;

            // The offline card of the dashboard brings its "carteira" extra.
            case DrawerLayoutEntity.ID_CARTEIRA_VIRTUAL_CACHE:
                intent = new Intent(activity, CarteiraVirtualActivity.class);
                break;

            // Same order as SpeedtestActivity: the speed test first, then the provider decides.
            case DrawerLayoutEntity.ID_TELEMEDICINA:
            case DrawerLayoutEntity.ID_TELEMEDICINA_PRONTO_ATENDIMENTO:
                // Until the speed test is confirmed, every telemedicine entry goes to
                // SpeedtestActivity first, whatever the tipoAtendimento.
                if (!globals.isTelemedicinaSpeedtestConfirm()) {
                    intent = new Intent(activity, SpeedtestActivity.class);
                } else if ((getTipoAtendimento(extraName, extraValue) == 1 ? Globals.getTelemedicinaProviderElective() : Globals.getTelemedicinaProvider()) == 1) {
                    // Reached when the provider is 1. The provider is the elective one when
                    // tipoAtendimento is 1 and the default one for any other value. For example,
                    // extra "1" with elective provider 2 goes to SelecaoCarteiraActivity in the
                    // next branch instead.
                    intent = new Intent(activity, TelemedicinaConsultaActivity.class);
                } else {
                    intent = new Intent(activity, SelecaoCarteiraActivity.class);
                    intent.putExtra("idTela", servicoId);
                }
                break;

            // SelecaoCarteiraActivity picks the beneficiary (or takes the "beneficiario" extra)
            // and opens the screen of the idTela itself.
            case DrawerLayoutEntity.ID_RESULTADO_EXAMES:
            case DrawerLayoutEntity.ID_AUTORIZACAO:
            case DrawerLayoutEntity.ID_EXTRATO_UTILIZACAO:
            case DrawerLayoutEntity.ID_COPARTICIPACAO:
            case DrawerLayoutEntity.ID_SOLICITACAO_SEGUNDA_VIA_CARTAO:
            case DrawerLayoutEntity.ID_CARTEIRA_VIRTUAL:
            case DrawerLayoutEntity.ID_AGENDAMENTO:
            case DrawerLayoutEntity.ID_SOLICITACAO_AUTORIZACAO:
            case DrawerLayoutEntity.ID_CHECKIN_AGENDAMENTO:
            case DrawerLayoutEntity.ID_TOKEN_NPS_ODONTO:
            case DrawerLayoutEntity.ID_AUTORIZACOES_E_SOLICITACAO:
            case DrawerLayoutEntity.ID_CARTEIRA_DENTAL:
            case DrawerLayoutEntity.ID_TELEMEDICINA_MINHAS_CONSULTAS:
                intent = new Intent(activity, SelecaoCarteiraActivity.class);
                intent.putExtra("idTela", servicoId);
                break;

            // No screen in the app: the service's page, when the server has one.
            default:
                abrirURLExterna(servicoId, globals, activity);
                break;
        }

        // Copies the caller's extra onto the intent. For "tipoAtendimento" the raw value is
        // written first and then replaced under the same key by its int form, so "2" becomes 2 and
        // a non-numeric "x" becomes 0.
        if (intent != null) {
            putExtra(intent, extraName, extraValue);
            // Read with getIntExtra, while a card sends it as a String.
            if ("tipoAtendimento".equals(extraName))
                intent.putExtra("tipoAtendimento", getTipoAtendimento(extraName, extraValue));
            activity.startActivity(intent);
        }
    }

    /**
     * Logs out and goes back to the dashboard. limparTodosDados is Globals.logout's flag.
     */
    public static void onClickSair(Globals globals, ProgressAppCompatActivity activity, boolean limparTodosDados) {
        globals.logout(limparTodosDados);
        abrirPagina(activity, 0);
    }

    /**
     * The dashboard's bottom buttons: the first quantidade services of the menu, then "more
     * services" (MAIS_SERVICO) when there are more.
     */
    public static void createListNavigationMenu(Globals globals, List<DrawerLayoutEntity> listMenu, int quantidade) {
        // Rows are appended to listMenu, which is never cleared here; a null service list leaves
        // it untouched.
        List<LoginEntity.Servicos> servicos = Globals.getServicosMenu(globals);
        if (servicos == null)
            return;

        // Takes at most quantidade services in the list's order. For example, quantidade 4 with 6
        // services adds 4 rows plus the menu row, while 3 services add 3 rows and no menu row.
        for (int i = 0; i < servicos.size() && i < quantidade; i++) {
            LoginEntity.Servicos servico = servicos.get(i);
            listMenu.add(new DrawerLayoutEntity(new DrawerLayoutEntity.DrawerLayoutRow(servico.id, servico.nome,
                    DrawerLayoutEntity.getIconeServicos(servico.id, servico.formularioDefault), servico.formularioDefault), null));
        }

        // The extra row appears only when some services did not fit. Its formularioDefault is -1,
        // so if it is passed to onClickNavigation it fails the formularioDefault > 0 test and
        // reaches the MAIS_SERVICO case.
        if (servicos.size() > quantidade) {
            listMenu.add(new DrawerLayoutEntity(new DrawerLayoutEntity.DrawerLayoutRow(DrawerLayoutEntity.MAIS_SERVICO, globals.getString(R.string.menu),
                    DrawerLayoutEntity.getIconeServicos(DrawerLayoutEntity.MAIS_SERVICO, -1), -1), null));
        }
    }

    /**
     * Page 0 is the dashboard and page 1 the menu of MainActivity.
     */
    private static void abrirPagina(ProgressAppCompatActivity activity, int pagina) {
        // Inside MainActivity it only switches the page. From any other screen it calls the
        // activity's onBackPressed with MainActivity as target, and pagina is not used.
        if (activity instanceof MainActivity)
            ((MainActivity) activity).setPage(pagina);
        else
            activity.onBackPressed(true, MainActivity.class);
    }

    private static void abrirLink(int servicoId, ProgressAppCompatActivity activity, String link) {
        // Matches both http and https; those open in the app's WebView, tagged with the service
        // id.
        if (link.startsWith("http")) {
            abrirWebView(servicoId, activity, link);
            return;
        }
        // Other schemes go to whichever app handles ACTION_VIEW. When no app handles it, the
        // unavailable-service warning is shown instead of the exception propagating.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            new ShowWarningMessage(activity, activity.getString(R.string.servico_indisponivel));
        }
    }

    private static void abrirWebView(int servicoId, ProgressAppCompatActivity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("servico_id", servicoId);
        intent.putExtra("extra_url", url);
        activity.startActivity(intent);
    }

    private static void abrirURLExterna(final int servicoId, Globals globals, final ProgressAppCompatActivity activity) {
        // The URL is requested by the service id as a String and handled in the callback, so
        // nothing opens until it answers. An empty URL shows the unavailable-service warning, a
        // PDF goes to the device's viewer, and any other type goes to the WebView.
        globals.loadURLExterna(String.valueOf(servicoId), new IURLExternaCaller() {
            @Override
            public void onURLExterna(String url, String mimeType, String mensagem) {
                if (TextUtils.isEmpty(url)) {
                    new ShowWarningMessage(activity, activity.getString(R.string.servico_indisponivel));
                } else if ("application/pdf".equals(mimeType)) {
                    // A WebView shows no PDF: it goes to the device's viewer.
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), mimeType));
                    } catch (ActivityNotFoundException e) {
                        new ShowWarningMessage(activity, activity.getString(R.string.servico_indisponivel));
                    }
                } else
                    abrirWebView(servicoId, activity, url);
            }
        });
    }

    /**
     * Returns 0 for any other extra name, so callers can compare the result with 1 without
     * checking the name. An Integer is used as is, a numeric String is parsed ("1" gives 1), and
     * anything else, null included, gives 0.
     */
    private static int getTipoAtendimento(String extraName, Object extraValue) {
        if (!"tipoAtendimento".equals(extraName))
            return 0;
        if (extraValue instanceof Integer)
            return (Integer) extraValue;
        if (extraValue instanceof String && Validacao.isNumeric((String) extraValue))
            return Integer.parseInt((String) extraValue);
        return 0;
    }

    /**
     * Does nothing for an empty name or a null value. String is tested before Serializable so text
     * stays a String extra. The boxed Integer, Long and Boolean are unboxed into primitive extras,
     * so getIntExtra and the like find them. A value of any other non-Serializable type is
     * dropped.
     */
    private static void putExtra(Intent intent, String nome, Object valor) {
        if (TextUtils.isEmpty(nome) || valor == null)
            return;
        if (valor instanceof String)
            intent.putExtra(nome, (String) valor);
        else if (valor instanceof Integer)
            intent.putExtra(nome, (int) (Integer) valor);
        else if (valor instanceof Long)
            intent.putExtra(nome, (long) (Long) valor);
        else if (valor instanceof Boolean)
            intent.putExtra(nome, (boolean) (Boolean) valor);
        else if (valor instanceof Serializable)
            intent.putExtra(nome, (Serializable) valor);
    }
}
