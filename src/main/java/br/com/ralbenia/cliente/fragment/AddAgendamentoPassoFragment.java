package br.com.ralbenia.cliente.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.ralbenia.cliente.AddAgendamentosActivity;
import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.BeneficiarioEntity;
import br.com.ralbenia.cliente.layout.AlertScreenCustom;
import br.com.ralbenia.cliente.layout.CustomFragment;

import java.util.List;

/**
 * Base dos passos de AddAgendamentosActivity depois dos filtros: o beneficiario do argumento de
 * newInstance, a carga do passo quando ele aparece e, por padrao, a lista
 * (fragment_add_agendamento_lista) cujo toque escolhe o item e passa ao passo seguinte.
 */
public abstract class AddAgendamentoPassoFragment extends CustomFragment {
    private static final String ARG_BENEFICIARIO = "beneficiario";

    protected AddAgendamentosActivity mActivity;
    protected BeneficiarioEntity mBeneficiario;
    protected ListView mListView;
    protected AlertScreenCustom mAlertScreen;

    protected static <T extends AddAgendamentoPassoFragment> T comBeneficiario(T fragment, BeneficiarioEntity beneficiario) {
        return comArgumento(fragment, ARG_BENEFICIARIO, beneficiario);
    }

    /**
     * Infla o layout do passo e guarda a activity e o beneficiario.
     */
    protected View criaView(LayoutInflater inflater, ViewGroup container, int layout) {
        View view = inflater.inflate(layout, container, false);
        mActivity = (AddAgendamentosActivity) getActivity();
        mBeneficiario = (BeneficiarioEntity) getArguments().getSerializable(ARG_BENEFICIARIO);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = criaView(inflater, container, R.layout.fragment_add_agendamento_lista);
        mAlertScreen = view.findViewById(R.id.alert_screen);
        mListView = view.findViewById(R.id.list_agendamento);
        mListView.setOnItemClickListener((parent, v, position, id) -> {
            onItemEscolhido(position);
            mActivity.moveNextViewPager();
        });
        return view;
    }

    /**
     * Guarda na activity o item tocado da lista.
     */
    protected void onItemEscolhido(int position) {
    }

    /**
     * Mostra as linhas na lista, ou a mensagem de nenhum registro quando nao ha nenhuma.
     */
    protected void mostraLista(List<String> linhas) {
        mListView.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, linhas));
        mAlertScreen.setText(getString(R.string.nenhum_registro_encontrado));
        mAlertScreen.setVisibility(linhas.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getUserVisibleHint()) loadView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) loadView();
    }

    @Override
    public void pularTela() {
    }
}
