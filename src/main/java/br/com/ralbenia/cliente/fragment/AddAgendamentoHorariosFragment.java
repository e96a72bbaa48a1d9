package br.com.ralbenia.cliente.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.ralbenia.cliente.AddAgendamentosActivity;
import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.BeneficiarioEntity;
import br.com.ralbenia.cliente.entity.HorariosConsultaEntity;
import br.com.ralbenia.cliente.layout.AlertScreenCustom;
import br.com.ralbenia.cliente.layout.CustomFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Booking step 3: the free times of the chosen date.
 */
public class AddAgendamentoHorariosFragment extends CustomFragment {
    private AddAgendamentosActivity mActivity;
    private ListView mListView;
    private AlertScreenCustom mAlertScreen;
    private HorariosConsultaEntity.Data mData;

    public static AddAgendamentoHorariosFragment newInstance(BeneficiarioEntity beneficiario) {
        AddAgendamentoHorariosFragment fragment = new AddAgendamentoHorariosFragment();
        Bundle args = new Bundle();
        args.putSerializable("beneficiario", beneficiario);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_agendamento_lista, container, false);
        mActivity = (AddAgendamentosActivity) getActivity();
        mAlertScreen = view.findViewById(R.id.alert_screen);
        mListView = view.findViewById(R.id.list_agendamento);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mActivity.setHoraSelecionada(mData.horarios.get(position));
                mActivity.moveNextViewPager();
            }
        });
        return view;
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
    public void loadView() {
        if (mListView == null || mActivity == null || mActivity.getDataSelecionada() == mData) return;
        mData = mActivity.getDataSelecionada();
        List<String> horas = new ArrayList<>();
        if (mData != null && mData.horarios != null) {
            for (HorariosConsultaEntity.Data.Horarios horario : mData.horarios) horas.add(horario.hora);
        }
        mListView.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, horas));
        mAlertScreen.setText(getString(R.string.nenhum_registro_encontrado));
        mAlertScreen.setVisibility(horas.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void pularTela() {
    }
}
