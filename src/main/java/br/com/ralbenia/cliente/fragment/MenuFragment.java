/*
 * Builds a searchable, grouped menu of the user's services from data held in the application-wide
 * Globals object and shows it in a RecyclerView. onCreateView inflates the screen, builds a first
 * list with createMenu and wires the adapter, the search box's listeners and the toolbar. Each
 * onStart calls updataMenuFragment, which rebuilds the list and hands it to the adapter only when
 * validaAlteracaoMenu finds a structural change; otherwise it only reapplies the primary colour.
 * createMenu prefers server-side grouped menus and otherwise sorts a flat service list into fixed
 * categories. A row tap reaches onClick, which passes it on to the shared navigation handler.
 */
package br.com.ralbenia.cliente.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralbenia.cliente.MainActivity;
import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.adapter.MenuRecyclerViewAdapter;
import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.entity.LoginEntity;
import br.com.ralbenia.cliente.helper.ActionbarHelper;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.KeyboardHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's click callback, so the adapter can report row taps without knowing about
 * navigation.
 */
public class MenuFragment extends Fragment implements MenuRecyclerViewAdapter.IMenuCaller {
    private Globals mGlobals;
    private MainActivity mActivity;
    /**
     * Created in onCreateView and used later by the search listeners and by updataMenuFragment, so
     * both rely on onCreateView having run first.
     */
    private MenuRecyclerViewAdapter mAdapter;
    /**
     * Cleared by updataMenuFragment whenever the menu structure changes, so an old query does not
     * filter the new list.
     */
    private EditText mSearch;
    /**
     * Backs the search icon area; it only takes the custom primary colour when one is set.
     */
    private LinearLayout mLlImgSearch;

    /**
     * Takes no arguments and puts nothing in a Bundle, so everything the fragment shows comes from
     * Globals at run time.
     */
    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        mActivity = (MainActivity) getActivity();
        // Together with the hideKeyboard call at the end, this keeps the soft keyboard closed when
        // the screen opens, even though the layout contains an EditText.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        ActionbarHelper.setCustomToolbar(this, view, R.id.toolbar, getString(R.string.menu));

        // Must be set before createMenu runs below, since every menu builder reads services,
        // grouped menus or titles through mGlobals.
        mGlobals = (Globals) (mActivity.getApplicationContext());
        mLlImgSearch = view.findViewById(R.id.ll_microfone);

        RecyclerView rvMenu = view.findViewById(R.id.rv_menu);
        LinearLayoutManager llManager = new LinearLayoutManager(mActivity);
        llManager.setOrientation(RecyclerView.VERTICAL);
        rvMenu.setLayoutManager(llManager);
        // The first list is built here from the current Globals data; onStart later compares
        // against this same list through mAdapter.getData().
        mAdapter = new MenuRecyclerViewAdapter(getContext(), createMenu(), this);
        rvMenu.setAdapter(mAdapter);

        mSearch = view.findViewById(R.id.edt_pesquisa);
        mSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // Only filters once the query has at least 3 characters, or when it is emptied. For
            // lengths 1 and 2 nothing is called, so the list keeps showing the result of the last
            // filter, for example the 3-letter query before one character was deleted.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ((s != null) && (s.length() >= 3)) {
                    mAdapter.getFilter().filter((s == null) ? "" : s);
                } else if ((s != null)&& (s.length() == 0)) {
                    // An empty query is passed on as well, which lets the adapter's filter bring
                    // back the rows that earlier queries hid.
                    mAdapter.getFilter().filter((s == null) ? "" : s);
                }
            }
        });
        mSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Unlike the text watcher, the editor action filters on any non-empty query, so
                // pressing the action key with 1 or 2 characters still applies them.
                if (!TextUtils.isEmpty(mSearch.getText())) {
                    mAdapter.getFilter().filter(mSearch.getText());
                } else {
                    mAdapter.getFilter().filter("");
                }
                KeyboardHelper.hideKeyboardNew(mActivity);
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // for it still runs after the filter and the keyboard hiding.
                return false;
            }
        });
        KeyboardHelper.hideKeyboard(mActivity);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, including a return from another screen, so menu or colour changes
        // made elsewhere in Globals show up here.
        updataMenuFragment();
    }

    /**
     * Refreshes the list only when needed: a changed structure replaces the adapter data, while an
     * unchanged one keeps the data and any active filter and only updates the colour.
     */
    public void updataMenuFragment() {
        // Guards against running before onCreateView has set mGlobals; the other fields set there
        // are used unchecked below.
        if (mGlobals != null) {
            List<DrawerLayoutEntity> data = createMenu();

            if (validaAlteracaoMenu(data)) {
                mAdapter.setData(data, mGlobals.getCorCustomizada(LoginEntity.COR_PRIMARIA));
                // Clearing the text fires onTextChanged with length 0, which sends an empty filter
                // to the adapter for the newly set data.
                mSearch.setText("");
            } else {
                mAdapter.setNovaCor(mGlobals.getCorCustomizada(LoginEntity.COR_PRIMARIA));
            }

            ActionbarHelper.updateToobar(getView(), R.id.toolbar);
            int cor = mGlobals.getCorCustomizada(LoginEntity.COR_PRIMARIA);
            // A colour value of 0 leaves the layout's own background on the search area.
            if (cor != 0) {
                mLlImgSearch.setBackgroundColor(cor);
            }
        }
    }

    /***
     *
     * Retorno: true; quando houver alteracao
     *          false; quando os menus permanecem inalterados
     * */
    private boolean validaAlteracaoMenu(List<DrawerLayoutEntity> data) {
        // Starts as false, so if either list is null the menus count as unchanged and only the
        // colour is refreshed.
        boolean alteracaoMenus = false;

        List<DrawerLayoutEntity> dataOld = mAdapter.getData();

        if ((data != null) && (dataOld != null)) {
            // Example: 3 old groups against 4 new ones is a change at once, without comparing any
            // rows.
            if (data.size() != dataOld.size()) {
                alteracaoMenus = true;
            } else {
                // Groups are compared by position: the same groups in a new order count as a
                // change if their row counts, ids or formularioDefault values differ at any
                // position.
                for (int i = 0; i < data.size(); i++) {
                    if ((i >= 0) && (i < data.size()) && (i < dataOld.size())) {
                        DrawerLayoutEntity drawerLayout = data.get(i);
                        DrawerLayoutEntity drawerLayoutOld = dataOld.get(i);

                        if (drawerLayout.listRow.size() != drawerLayoutOld.listRow.size()) {
                            alteracaoMenus = true;
                            // Exits only the loop over groups at this point; the flag stays true,
                            // so the method returns true.
                            break;
                        } else {
                            for (int iQtdServicos = 0; iQtdServicos < drawerLayout.listRow.size(); iQtdServicos++) {
                                if ((iQtdServicos >= 0) && (iQtdServicos < drawerLayout.listRow.size()) && (iQtdServicos < drawerLayoutOld.listRow.size())) {
                                    DrawerLayoutEntity.DrawerLayoutRow drawerLayoutRow = drawerLayout.listRow.get(iQtdServicos);
                                    DrawerLayoutEntity.DrawerLayoutRow drawerLayoutOldRow = drawerLayoutOld.listRow.get(iQtdServicos);

                                    // Only the id and formularioDefault of each row are compared;
                                    // a renamed service or a new icon alone is not seen as a
                                    // change. The break below only leaves the row loop, and the
                                    // outer loop goes on with the flag already true.
                                    if ((drawerLayoutRow.id != drawerLayoutOldRow.id) ||
                                        (drawerLayoutRow.formularioDefault != drawerLayoutOldRow.formularioDefault)) {
                                        alteracaoMenus = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return alteracaoMenus;
    }

    private List<DrawerLayoutEntity> createMenu() {
        List<DrawerLayoutEntity> data = new ArrayList<>();

        // Grouped menus win whenever at least one exists; the flat service list is read only when
        // there are none.
        List<LoginEntity.MenuAgrupado> menusAgrupados = Globals.getMenusAgrupados(mGlobals);
        if ((menusAgrupados != null) && (menusAgrupados.size() > 0)) {
            createMenus(menusAgrupados, data);
        } else {
            List<LoginEntity.Servicos> listaServicos = Globals.getServicosMenu(mGlobals);
            if ((listaServicos != null) && (listaServicos.size() > 0)) {
                // The call order fixes the order of the sections on screen. A service whose id is
                // in none of the eight id sets gets no row, and a section with no matching
                // services is left out.
                createMinhasFinancas(listaServicos, data);
                createEncontreMedicos(listaServicos, data);
                createGuiaDental(listaServicos, data);
                createConsultasExames(listaServicos, data);
                createMinhaOperadora(listaServicos, data);
                createServicosAdicionais(listaServicos, data);
                createNoticiasArtigos(listaServicos, data);
                createFaleConosco(listaServicos, data);
            }
        }
        return data;
    }

    /**
     * Builds one section per grouped menu in the received order, turning each of its menus into a
     * row that keeps its extServicoId.
     */
    private void createMenus(List<LoginEntity.MenuAgrupado> menusAgrupados, List<DrawerLayoutEntity> result) {
        for (LoginEntity.MenuAgrupado menuAgrupado : menusAgrupados) {
            List<DrawerLayoutEntity.DrawerLayoutRow> listaComp = new ArrayList<>();
            int grupoId = 0;
            // Starts at -1 but is overwritten for every menu, so each row gets the icon mapped
            // from its own iconeId.
            int iconeId = -1;

            for (LoginEntity.MenuAgrupado.Menus menu : menuAgrupado.menus) {
                iconeId = DrawerLayoutEntity.getIconeServicos(menu.iconeId,2);
                listaComp.add(new DrawerLayoutEntity.DrawerLayoutRow(menu.id, menu.nome, iconeId, menu.formularioDefault, menu.extServicoId));
                // Overwritten on each pass, so the header's id is the grupoId of the last menu in
                // the group, or 0 if the group has no menus.
                grupoId = menu.grupoId;
            }

            // Groups without menus are skipped, so the result has no sections with empty headers.
            if (listaComp.size() > 0) {
                // The header row is built with icon -1 and an empty string as its last value,
                // which tells it apart from the service rows built above.
                result.add(new DrawerLayoutEntity(new DrawerLayoutEntity.DrawerLayoutRow(grupoId, menuAgrupado.titulo, menuAgrupado.subTitulo, -1, ""), listaComp));
            }
        }
    }

    /**
     * Collects the finance-related services into one section. Rows keep the order of
     * listaServicos, not the order of the id tests, and the same pattern repeats in each category
     * builder below.
     */
    private void createMinhasFinancas(List<LoginEntity.Servicos> listaServicos, List<DrawerLayoutEntity> result) {
        List<DrawerLayoutEntity.DrawerLayoutRow> listaComp = new ArrayList<>();

        for (LoginEntity.Servicos servicos : listaServicos) {
            if ((servicos.id == DrawerLayoutEntity.ID_SEGUNDA_VIA_BOLETO)
                    || (servicos.id == DrawerLayoutEntity.ID_DEMONSTRATIVO_COPARTICIPACAO)
                    || (servicos.id == DrawerLayoutEntity.ID_EXTRATO_UTILIZACAO)
                    || (servicos.id == DrawerLayoutEntity.ID_EXTRATO_IMPOSTO_RENDA_PF)
                    || (servicos.id == DrawerLayoutEntity.ID_EXTRATO_IMPOSTO_RENDA_PF_PDF)
                    || (servicos.id == DrawerLayoutEntity.ID_SOLICITACAO_REEMBOLSO)
                    || (servicos.id == DrawerLayoutEntity.ID_HISTORICO_BOLETOS)
                    || (servicos.id == DrawerLayoutEntity.ID_DEBITO_EM_CONTA)
                    || (servicos.id == DrawerLayoutEntity.ID_SIMULADOR_PLANO)
                    || (servicos.id == DrawerLayoutEntity.ID_BOLETOS_E_HISTORICO)) {

                // Every category builder maps icons with the same second argument of 2, as
                // createMenus does.
                int iconeId  = DrawerLayoutEntity.getIconeServicos(servicos.id, 2);
                listaComp.add(new DrawerLayoutEntity.DrawerLayoutRow(servicos.id,
                        servicos.nome,
                        iconeId,
                        servicos.formularioDefault));
            }
        }

        // The section header is added only if at least one service matched, so a user without
        // these services sees no empty section.
        if (listaComp.size() > 0) {
            result.add(new DrawerLayoutEntity(new DrawerLayoutEntity.DrawerLayoutRow(DrawerLayoutEntity.MENU_MINHAS_FINANCAS,
                    getString(R.string.minhas_financas),
                    getString(R.string.minhas_financas_sub_titulo),
                    -1), listaComp));
        }
    }

    private void createEncontreMedicos(List<LoginEntity.Servicos> listaServicos, List<DrawerLayoutEntity> result) {
        List<DrawerLayoutEntity.DrawerLayoutRow> listaComp = new ArrayList<>();

        for (LoginEntity.Servicos servicos : listaServicos) {
            if ((servicos.id == DrawerLayoutEntity.ID_GUIA_MEDICO)
                    || (servicos.id == DrawerLayoutEntity.ID_FAVORITO_GUIA_MEDICO)
                    || (servicos.id == DrawerLayoutEntity.ID_SOLICITACAO_CONSULTA)
                    || (servicos.id == DrawerLayoutEntity.ID_AGENDAMENTO)
                    || (servicos.id == DrawerLayoutEntity.ID_CHECKIN_AGENDAMENTO)
                    || (servicos.id == DrawerLayoutEntity.ID_URGENCIA_EMERGENCIA)
                    || (servicos.id == DrawerLayoutEntity.ID_SERVICOS_EXTERNOS)) {

                int iconeId = DrawerLayoutEntity.getIconeServicos(servicos.id, 2);
                listaComp.add(new DrawerLayoutEntity.DrawerLayoutRow(servicos.id,
                        servicos.nome,
                        iconeId,
                        servicos.formularioDefault));
            }
        }

        if (listaComp.size() > 0) {
            // The section title comes from Globals at run time instead of a string resource,
            // unlike the other categories; only the subtitle is fixed.
            result.add(new DrawerLayoutEntity(new DrawerLayoutEntity.DrawerLayoutRow(DrawerLayoutEntity.MENU_ENCONTRE_MEDICOS,
                    mGlobals.getTitulaMenuGuiaMedico(),
                    getString(R.string.guia_medico_sub_titulo),
                    -1), listaComp));
        }
    }

    private void createGuiaDental(List<LoginEntity.Servicos> listaServicos, List<DrawerLayoutEntity> result) {
        List<DrawerLayoutEntity.DrawerLayoutRow> listaComp = new ArrayList<>();

        for (LoginEntity.Servicos servicos : listaServicos) {
            if ((servicos.id == DrawerLayoutEntity.ID_GUIA_DENTAL)
                    || (servicos.id == DrawerLayoutEntity.ID_GUIA_DENTAL_FAVORITOS)
                    || (servicos.id == DrawerLayoutEntity.ID_CARTEIRA_DENTAL)) {
                int iconeId = DrawerLayoutEntity.getIconeServicos(servicos.id, 2);

                listaComp.add(new DrawerLayoutEntity.DrawerLayoutRow(servicos.id,
                        servicos.nome,
                        iconeId,
                        servicos.formularioDefault));
            }
        }

        if (listaComp.size() > 0) {
            // The header uses the MENU_GUIA_DENTAL id, which updataMenuFragment never compares;
            // only the rows under it are compared.
            result.add(new DrawerLayoutEntity(new DrawerLayoutEntity.DrawerLayoutRow(DrawerLayoutEntity.MENU_GUIA_DENTAL,
                    getString(R.string.operadora_dental),
                    getString(R.string.guia_dental_sub_titulo),
                    -1), listaComp));
        }
    }

    private void createConsultasExames(List<LoginEntity.Servicos> listaServicos, List<DrawerLayoutEntity> result) {
        List<DrawerLayoutEntity.DrawerLayoutRow> listaComp = new ArrayList<>();

        for (LoginEntity.Servicos servicos : listaServicos) {
            if ((servicos.id == DrawerLayoutEntity.ID_RESULTADO_EXAMES)
                    || (servicos.id == DrawerLayoutEntity.ID_SOLICITACAO_AUTORIZACAO)
                    || (servicos.id == DrawerLayoutEntity.ID_AUTORIZACAO)
                    || (servicos.id == DrawerLayoutEntity.ID_RES)
                    || (servicos.id == DrawerLayoutEntity.ID_TOKEN_NPS_ODONTO)
                    || (servicos.id == DrawerLayoutEntity.ID_AUTORIZACOES_E_SOLICITACAO)) {

                int iconeId = DrawerLayoutEntity.getIconeServicos(servicos.id, 2);
                listaComp.add(new DrawerLayoutEntity.DrawerLayoutRow(servicos.id,
                        servicos.nome,
                        iconeId,
                        servicos.formularioDefault));
            }
        }

        // This section gathers exam results, authorization requests and the related token and
        // record services.
        if (listaComp.size() > 0) {
            result.add(new DrawerLayoutEntity(new DrawerLayoutEntity.DrawerLayoutRow(DrawerLayoutEntity.MENU_CONSULTAS_EXAMES,
                    getString(R.string.consultas_exames),
                    getString(R.string.consulta_exames_sub_titulo),
                    -1), listaComp));
        }
    }

    private void createMinhaOperadora(List<LoginEntity.Servicos> listaServicos, List<DrawerLayoutEntity> result) {
        List<DrawerLayoutEntity.DrawerLayoutRow> listaComp = new ArrayList<>();

        for (LoginEntity.Servicos servicos : listaServicos) {
            if ((servicos.id == DrawerLayoutEntity.ID_CARTEIRA_VIRTUAL)
                    || (servicos.id == DrawerLayoutEntity.ID_MEU_PLANO)
                    || (servicos.id == DrawerLayoutEntity.ID_ATUALIZACAO_CADASTRAL)
                    || (servicos.id == DrawerLayoutEntity.ID_ALTERAR_SENHA)
                    || (servicos.id == DrawerLayoutEntity.ID_COPARTICIPACAO)
                    || (servicos.id == DrawerLayoutEntity.ID_SOLICITACAO_SEGUNDA_VIA_CARTAO)
                    || (servicos.id == DrawerLayoutEntity.ID_TELEMEDICINA)
                    || (servicos.id == DrawerLayoutEntity.ID_PROTOCOLO)) {

                int iconeId = DrawerLayoutEntity.getIconeServicos(servicos.id, 2);
                listaComp.add(new DrawerLayoutEntity.DrawerLayoutRow(servicos.id,
                        servicos.nome,
                        iconeId,
                        servicos.formularioDefault));
            }
        }

        // This section gathers the plan, card, registration, password and protocol services.
        if (listaComp.size() > 0) {
            result.add(new DrawerLayoutEntity(new DrawerLayoutEntity.DrawerLayoutRow(DrawerLayoutEntity.MENU_MINHA_OPERADORA,
                    getString(R.string.minha_operadora),
                    getString(R.string.minha_operadora_sub_titulo),
                    -1), listaComp));
        }
    }

    private void createServicosAdicionais(List<LoginEntity.Servicos> listaServicos, List<DrawerLayoutEntity> result) {
        List<DrawerLayoutEntity.DrawerLayoutRow> listaComp = new ArrayList<>();

        for (LoginEntity.Servicos servicos : listaServicos) {
            // The only category built from a single id, so this section has at most as many rows
            // as the list has entries with that id.
            if (servicos.id == DrawerLayoutEntity.ID_AEROMEDICA) {
                int iconeId = DrawerLayoutEntity.getIconeServicos(servicos.id, 2);
                listaComp.add(new DrawerLayoutEntity.DrawerLayoutRow(servicos.id,
                        servicos.nome,
                        iconeId,
                        servicos.formularioDefault));
            }
        }

        if (listaComp.size() > 0) {
            result.add(new DrawerLayoutEntity(new DrawerLayoutEntity.DrawerLayoutRow(DrawerLayoutEntity.MENU_SERVICOS_ADICIONAIS,
                    getString(R.string.servicos_adicionais),
                    getString(R.string.servicos_adicionais_sub_titulo),
                    -1), listaComp));
        }
    }

    private void createNoticiasArtigos(List<LoginEntity.Servicos> listaServicos, List<DrawerLayoutEntity> result) {
        List<DrawerLayoutEntity.DrawerLayoutRow> listaComp = new ArrayList<>();

        for (LoginEntity.Servicos servicos : listaServicos) {
            if ((servicos.id == DrawerLayoutEntity.ID_VIVER_BEM)
                    || (servicos.id == DrawerLayoutEntity.ID_NOTICIAS)
                    || (servicos.id == DrawerLayoutEntity.ID_NOTIFICACAO)) {

                int iconeId = DrawerLayoutEntity.getIconeServicos(servicos.id, 2);
                listaComp.add(new DrawerLayoutEntity.DrawerLayoutRow(servicos.id,
                        servicos.nome,
                        iconeId,
                        servicos.formularioDefault));
            }
        }

        // This section gathers news, well-being content and notifications.
        if (listaComp.size() > 0) {
            result.add(new DrawerLayoutEntity(new DrawerLayoutEntity.DrawerLayoutRow(DrawerLayoutEntity.MENU_NOTICIAS_ARTIGOS,
                    getString(R.string.noticias),
                    getString(R.string.noticias_artigos_sub_titulo),
                    -1), listaComp));
        }
    }

    private void createFaleConosco(List<LoginEntity.Servicos> listaServicos, List<DrawerLayoutEntity> result) {
        List<DrawerLayoutEntity.DrawerLayoutRow> listaComp = new ArrayList<>();

        for (LoginEntity.Servicos servicos : listaServicos) {
            if ((servicos.id == DrawerLayoutEntity.ID_CONTATOS)
                    || (servicos.id == DrawerLayoutEntity.ID_CHAT)
                    || (servicos.id == DrawerLayoutEntity.ID_FALE_COM_UNIMED)
                    || (servicos.id == DrawerLayoutEntity.ID_UNIMED_MAIS_PROXIMA)
                    || (servicos.id == DrawerLayoutEntity.ID_OUVIDORIA)) {

                int iconeId = DrawerLayoutEntity.getIconeServicos(servicos.id, 2);
                listaComp.add(new DrawerLayoutEntity.DrawerLayoutRow(servicos.id,
                        servicos.nome,
                        iconeId,
                        servicos.formularioDefault));
            }
        }

        // The last section built, so when present it always appears at the end of the list.
        if (listaComp.size() > 0) {
            result.add(new DrawerLayoutEntity(new DrawerLayoutEntity.DrawerLayoutRow(DrawerLayoutEntity.MENU_FALE_CONOSCO,
                    getString(R.string.fale_conosco),
                    getString(R.string.fale_conosco_sub_titulo),
                    -1), listaComp));
        }
    }

    @Override
    public void onClick(DrawerLayoutEntity.DrawerLayoutRow linha) {
        // Only the row's id and formularioDefault vary with the tap; the other arguments are the
        // same for every row.
        NavigationDrawerFragment.onClickNavigation(linha.id, mGlobals, mActivity, "", null, 1, linha.formularioDefault);
    }

}
