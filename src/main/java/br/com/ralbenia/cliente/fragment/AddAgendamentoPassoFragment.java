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
 * Base of the AddAgendamentosActivity steps after the filters: the beneficiary from the argument
 * of newInstance, loading the step when it appears and, by default, the list
 * (fragment_add_agendamento_lista) where a tap picks the item and moves on to the next step.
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
     * Inflates the step's layout and keeps the activity and the beneficiary.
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
     * Stores the tapped list item in the activity.
     */
    protected void onItemEscolhido(int position) {
    }

    /**
     * Shows the rows in the list, or the no-records message when there are none.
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
