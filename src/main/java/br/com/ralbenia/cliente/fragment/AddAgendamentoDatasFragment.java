package br.com.ralbenia.cliente.fragment;

import android.os.Bundle;
import android.text.TextUtils;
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
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;
import br.com.ralbenia.cliente.helper.ShowWarningMessage;
import br.com.ralbenia.cliente.layout.AlertScreenCustom;
import br.com.ralbenia.cliente.layout.CustomFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Booking step 2: the dates on which the chosen provider has free times.
 */
public class AddAgendamentoDatasFragment extends CustomFragment {
    private AddAgendamentosActivity mActivity;
    private BeneficiarioEntity mBeneficiario;
    private ListView mListView;
    private AlertScreenCustom mAlertScreen;
    /**
     * The provider the dates were loaded for.
     */
    private String mPrestadorId;

    public static AddAgendamentoDatasFragment newInstance(BeneficiarioEntity beneficiario) {
        AddAgendamentoDatasFragment fragment = new AddAgendamentoDatasFragment();
        Bundle args = new Bundle();
        args.putSerializable("beneficiario", beneficiario);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_agendamento_lista, container, false);
        mActivity = (AddAgendamentosActivity) getActivity();
        mBeneficiario = (BeneficiarioEntity) getArguments().getSerializable("beneficiario");
        mAlertScreen = view.findViewById(R.id.alert_screen);
        mListView = view.findViewById(R.id.list_agendamento);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mActivity.setDataSelecionada(mActivity.getHorariosDisponiveis().Data.get(position));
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

    /**
     * Loads the dates once per chosen provider.
     */
    @Override
    public void loadView() {
        if (mListView == null || mActivity == null) return;
        String prestadorId = mActivity.getPrestadorId();
        if (TextUtils.isEmpty(prestadorId) || prestadorId.equals(mPrestadorId)) return;
        mPrestadorId = prestadorId;
        loadDatas(prestadorId);
    }

    private void loadDatas(final String prestadorId) {
        mActivity.showProgress();
        mActivity.mGlobals.mSyncService.getAgendamentoHorarios(Globals.hashLogin, mBeneficiario.carteira, prestadorId,
                mActivity.isTelemedicina(), new Callback<HorariosConsultaEntity>() {
                    @Override
                    public void success(HorariosConsultaEntity entity, Response response) {
                        mActivity.hideProgress();
                        if (entity.Result == 1) {
                            if (entity.Data == null) entity.Data = new ArrayList<>();
                            mActivity.setHorariosDisponiveis(entity);
                            List<String> datas = new ArrayList<>();
                            for (HorariosConsultaEntity.Data data : entity.Data) datas.add(data.data);
                            mListView.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, datas));
                            mAlertScreen.setText(getString(R.string.nenhum_registro_encontrado));
                            mAlertScreen.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
                        } else if (entity.Result == 99) {
                            mActivity.atualizaLogin(true, new ProgressAppCompatActivity.IAtualizaLoginCaller() {
                                @Override
                                public void success() {
                                    loadDatas(prestadorId);
                                }
                            });
                        } else {
                            mPrestadorId = null;
                            new ShowWarningMessage(mActivity, !TextUtils.isEmpty(entity.Message) ? entity.Message : getString(R.string.http_error));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mActivity.hideProgress();
                        mPrestadorId = null;
                        mActivity.mGlobals.showMessageService(mActivity, error);
                    }
                });
    }

    @Override
    public void pularTela() {
    }
}
