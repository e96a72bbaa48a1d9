package br.com.ralbenia.cliente.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.TelemedicinaConsultaActivity;
import br.com.ralbenia.cliente.entity.GuiaMedicoEntity;
import br.com.ralbenia.cliente.entity.LoginEntity;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.KeyboardHelper;
import br.com.ralbenia.cliente.layout.CustomFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Consulta agendada com medico: escolhe a especialidade ou busca pelo nome do medico. Quando a
 * tela veio com o nome de uma especialidade, ela e escolhida sozinha.
 */
public class TelemedicinaEspecialidadesFragment extends CustomFragment {
    private static final String ARG_CARTEIRA = "carteira";

    private String mCarteira;
    private TelemedicinaConsultaActivity mActivity;
    private ListView mLvEspecialidades;
    private TextView mTvVazio;
    private EditText mEtBusca;
    private List<GuiaMedicoEntity.Data> mListaEspecialidades;

    public static TelemedicinaEspecialidadesFragment newInstance(String carteira) {
        TelemedicinaEspecialidadesFragment fragment = new TelemedicinaEspecialidadesFragment();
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
        ((TextView) view.findViewById(R.id.tv_titulo)).setText(R.string.selecione_uma_especialidade_ou_busque_pelo_nome_do_medico);
        mTvVazio = view.findViewById(R.id.tv_vazio);
        view.findViewById(R.id.ll_busca).setVisibility(View.VISIBLE);
        mEtBusca = view.findViewById(R.id.et_busca);
        view.findViewById(R.id.btn_buscar).setOnClickListener(v -> {
            String nome = mEtBusca.getText().toString().trim();
            if (TextUtils.isEmpty(nome))
                return;
            KeyboardHelper.hideKeyboardNew(mActivity, mEtBusca);
            mActivity.setmNomePrestador(nome);
            mActivity.moveNextViewPager();
        });
        mLvEspecialidades = view.findViewById(R.id.lv_itens);
        mLvEspecialidades.setOnItemClickListener((parent, v, position, id) -> escolher(mListaEspecialidades.get(position)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint())
            loadView();
    }

    private void escolher(GuiaMedicoEntity.Data especialidade) {
        mActivity.setmEspecialidade(especialidade.id);
        mActivity.moveNextViewPager();
    }

    @Override
    public void loadView() {
        if (mActivity == null || mLvEspecialidades == null)
            return;
        String clinicaId = Globals.getTelemedicinaClinicaID(LoginEntity.Telemedicina.ATENDIMENTO_AGENDADO);
        mActivity.showProgressWheel();
        ((Globals) mActivity.getApplication()).mSyncService.getTelemedicinaEspecialidades(Globals.hashLogin, clinicaId == null ? "" : clinicaId, new Callback<GuiaMedicoEntity>() {
            @Override
            public void success(GuiaMedicoEntity entity, Response response) {
                mActivity.hideProgressWheel();
                if (entity.Result == 1 && entity.Data != null && entity.Data.size() > 0) {
                    mListaEspecialidades = entity.Data;
                    List<String> nomes = new ArrayList<>();
                    for (GuiaMedicoEntity.Data especialidade : entity.Data)
                        nomes.add(especialidade.nome);
                    mLvEspecialidades.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, nomes));
                    mTvVazio.setVisibility(View.GONE);
                    // veio escolhida de fora: segue com ela uma unica vez
                    if (!TextUtils.isEmpty(mActivity.mNomeEspecialidade)) {
                        String nome = mActivity.mNomeEspecialidade;
                        mActivity.mNomeEspecialidade = null;
                        for (GuiaMedicoEntity.Data especialidade : entity.Data)
                            if (nome.equalsIgnoreCase(especialidade.nome)) {
                                escolher(especialidade);
                                break;
                            }
                    }
                } else if (entity.Result == 99) {
                    mActivity.atualizaLogin(true, () -> loadView());
                } else {
                    mLvEspecialidades.setAdapter(null);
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
        if (mEtBusca != null)
            mEtBusca.setText("");
    }
}
