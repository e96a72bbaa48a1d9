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
import br.com.ralbenia.cliente.entity.LoginEntity;
import br.com.ralbenia.cliente.entity.TelemedicinaPrestadorEntity;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.layout.CustomFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Consulta agendada: os profissionais da especialidade, da profissao ou do nome buscado.
 */
public class TelemedicinaPrestadoresFragment extends CustomFragment {
    private static final String ARG_CARTEIRA = "carteira";

    private String mCarteira;
    private TelemedicinaConsultaActivity mActivity;
    private ListView mLvPrestadores;
    private TextView mTvVazio;
    private List<TelemedicinaPrestadorEntity.Data> mListaPrestadores;

    public static TelemedicinaPrestadoresFragment newInstance(String carteira) {
        TelemedicinaPrestadoresFragment fragment = new TelemedicinaPrestadoresFragment();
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
        ((TextView) view.findViewById(R.id.tv_titulo)).setText(R.string.tele_selecione_o_profissional);
        mTvVazio = view.findViewById(R.id.tv_vazio);
        mLvPrestadores = view.findViewById(R.id.lv_itens);
        mLvPrestadores.setOnItemClickListener((parent, v, position, id) -> {
            mActivity.mPrestador = mListaPrestadores.get(position);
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
        if (mActivity == null || mLvPrestadores == null)
            return;
        String clinicaId = Globals.getTelemedicinaClinicaID(LoginEntity.Telemedicina.ATENDIMENTO_AGENDADO);
        mActivity.showProgressWheel();
        ((Globals) mActivity.getApplication()).mSyncService.getTelemedicinaPrestadores(Globals.hashLogin, clinicaId == null ? "" : clinicaId,
                texto(mActivity.getmNomeProfissao()), texto(mActivity.getmEspecialidade()), texto(mActivity.getmNomePrestador()), new Callback<TelemedicinaPrestadorEntity>() {
            @Override
            public void success(TelemedicinaPrestadorEntity entity, Response response) {
                mActivity.hideProgressWheel();
                if (entity.Result == 1 && entity.Data != null && entity.Data.size() > 0) {
                    mListaPrestadores = entity.Data;
                    List<String> nomes = new ArrayList<>();
                    for (TelemedicinaPrestadorEntity.Data prestador : entity.Data)
                        nomes.add(TextUtils.isEmpty(prestador.especialidade) ? prestador.nome : prestador.nome + " - " + prestador.especialidade);
                    mLvPrestadores.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, nomes));
                    mTvVazio.setVisibility(View.GONE);
                } else if (entity.Result == 99) {
                    mActivity.atualizaLogin(true, () -> loadView());
                } else {
                    mLvPrestadores.setAdapter(null);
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

    private static String texto(String valor) {
        return valor == null ? "" : valor;
    }

    @Override
    public void pularTela() {
        if (mActivity != null)
            mActivity.mPrestador = null;
    }
}
