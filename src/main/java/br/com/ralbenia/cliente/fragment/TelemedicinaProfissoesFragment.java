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
 * Consulta agendada, primeiro passo: o tipo de profissional. O codigo da profissao (DOCTOR para
 * medico) vai para a tela, que pula as especialidades quando nao e medico.
 */
public class TelemedicinaProfissoesFragment extends CustomFragment {
    private static final String ARG_CARTEIRA = "carteira";

    private String mCarteira;
    private TelemedicinaConsultaActivity mActivity;
    private ListView mLvProfissoes;
    private TextView mTvVazio;
    private List<GuiaMedicoEntity.Data> mListaProfissoes;

    public static TelemedicinaProfissoesFragment newInstance(String carteira) {
        TelemedicinaProfissoesFragment fragment = new TelemedicinaProfissoesFragment();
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
        ((TextView) view.findViewById(R.id.tv_titulo)).setText(R.string.selecione_o_tipo_de_profissional);
        mTvVazio = view.findViewById(R.id.tv_vazio);
        mLvProfissoes = view.findViewById(R.id.lv_itens);
        mLvProfissoes.setOnItemClickListener((parent, v, position, id) -> {
            mActivity.setmNomeProfissao(mListaProfissoes.get(position).id);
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
        if (mActivity == null || mLvProfissoes == null)
            return;
        String clinicaId = Globals.getTelemedicinaClinicaID(LoginEntity.Telemedicina.ATENDIMENTO_AGENDADO);
        mActivity.showProgressWheel();
        ((Globals) mActivity.getApplication()).mSyncService.getTelemedicinaProfissoes(Globals.hashLogin, clinicaId == null ? "" : clinicaId, new Callback<GuiaMedicoEntity>() {
            @Override
            public void success(GuiaMedicoEntity entity, Response response) {
                mActivity.hideProgressWheel();
                if (entity.Result == 1 && entity.Data != null && entity.Data.size() > 0) {
                    mListaProfissoes = entity.Data;
                    List<String> nomes = new ArrayList<>();
                    for (GuiaMedicoEntity.Data profissao : entity.Data)
                        nomes.add(profissao.nome);
                    mLvProfissoes.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, nomes));
                    mTvVazio.setVisibility(View.GONE);
                } else if (entity.Result == 99) {
                    mActivity.atualizaLogin(true, () -> loadView());
                } else {
                    mLvProfissoes.setAdapter(null);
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
    }
}
