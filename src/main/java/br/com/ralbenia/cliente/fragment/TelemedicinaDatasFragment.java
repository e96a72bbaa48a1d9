package br.com.ralbenia.cliente.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.TelemedicinaConsultaActivity;
import br.com.ralbenia.cliente.entity.GuiaMedicoEntity;
import br.com.ralbenia.cliente.entity.LoginEntity;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.layout.CustomFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Consulta agendada: as datas com horario livre do profissional escolhido.
 */
public class TelemedicinaDatasFragment extends CustomFragment {
    private static final String ARG_CARTEIRA = "carteira";

    private String mCarteira;
    private TelemedicinaConsultaActivity mActivity;
    private ListView mLvDatas;
    private TextView mTvTitulo;
    private TextView mTvVazio;
    private List<GuiaMedicoEntity.Data> mListaDatas;

    public static TelemedicinaDatasFragment newInstance(String carteira) {
        TelemedicinaDatasFragment fragment = new TelemedicinaDatasFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CARTEIRA, carteira);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            mCarteira = getArguments().getString(ARG_CARTEIRA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tele_lista, container, false);
        mActivity = (TelemedicinaConsultaActivity) getActivity();
        mTvTitulo = view.findViewById(R.id.tv_titulo);
        mTvVazio = view.findViewById(R.id.tv_vazio);
        mLvDatas = view.findViewById(R.id.lv_itens);
        mLvDatas.setOnItemClickListener((parent, v, position, id) -> {
            mActivity.setDataSelecionada(mListaDatas.get(position).id);
            mActivity.moveNextViewPager();
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint())
            loadView();
    }

    @Override
    public void loadView() {
        if (mActivity == null || mLvDatas == null || mActivity.mPrestador == null)
            return;
        mTvTitulo.setText(getString(R.string.tele_datas_de, mActivity.mPrestador.nome));
        String clinicaId = Globals.getTelemedicinaClinicaID(LoginEntity.Telemedicina.ATENDIMENTO_AGENDADO);
        mActivity.showProgressWheel();
        ((Globals) mActivity.getApplication()).mSyncService.getTelemedicinaDatas(Globals.hashLogin, clinicaId == null ? "" : clinicaId, mActivity.mPrestador.id, new Callback<GuiaMedicoEntity>() {
            @Override
            public void success(GuiaMedicoEntity entity, Response response) {
                mActivity.hideProgressWheel();
                if (entity.Result == 1 && entity.Data != null && entity.Data.size() > 0) {
                    mListaDatas = entity.Data;
                    List<String> nomes = new ArrayList<>();
                    for (GuiaMedicoEntity.Data data : entity.Data)
                        nomes.add(data.nome);
                    mLvDatas.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, nomes));
                    mTvVazio.setVisibility(View.GONE);
                } else if (entity.Result == 99) {
                    mActivity.atualizaLogin(true, () -> loadView());
                } else {
                    mLvDatas.setAdapter(null);
                    mTvVazio.setText(!TextUtils.isEmpty(entity.Message) ? entity.Message : getString(R.string.nenhum_registro_encontrado));
                    mTvVazio.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mActivity.hideProgressWheel();
                mActivity.encaminhaFormularioPadrao(mActivity, error.getMessage());
            }
        });
    }

    @Override
    public void pularTela() {
        if (mActivity != null)
            mActivity.setDataSelecionada(null);
    }
}
