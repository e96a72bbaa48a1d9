/*
 * Loads the specialties for the clinic and offers two ways forward, either of which advances the
 * pager. A tapped specialty stores its id in the activity, and a typed doctor name stores that
 * name. A specialty name preset in the activity is matched once against the loaded list and chosen
 * automatically.
 */
package br.com.ralbenia.cliente.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.GuiaMedicoEntity;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.KeyboardHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Scheduled consultation with a doctor: picks the specialty or searches by the doctor's name. When
 * the screen came with the name of a specialty, that one is picked on its own.
 */
public class TelemedicinaEspecialidadesFragment extends TelemedicinaListaFragment {
    private EditText mEtBusca;
    private List<GuiaMedicoEntity.Data> mListaEspecialidades;

    public static TelemedicinaEspecialidadesFragment newInstance(String carteira) {
        return comCarteira(new TelemedicinaEspecialidadesFragment(), carteira);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mTvTitulo.setText(R.string.selecione_uma_especialidade_ou_busque_pelo_nome_do_medico);
        view.findViewById(R.id.ll_busca).setVisibility(View.VISIBLE);
        mEtBusca = view.findViewById(R.id.et_busca);
        // A blank or all-space name does nothing. Otherwise the keyboard is hidden, the trimmed
        // name is stored and the pager advances.
        view.findViewById(R.id.btn_buscar).setOnClickListener(v -> {
            String nome = mEtBusca.getText().toString().trim();
            if (TextUtils.isEmpty(nome))
                return;
            KeyboardHelper.hideKeyboardNew(mActivity, mEtBusca);
            mActivity.setmNomePrestador(nome);
            mActivity.moveNextViewPager();
        });
        // The position maps into mListaEspecialidades, which holds the shown names' entities in
        // the same order.
        mLvItens.setOnItemClickListener((parent, v, position, id) -> escolher(mListaEspecialidades.get(position)));
        return view;
    }

    private void escolher(GuiaMedicoEntity.Data especialidade) {
        mActivity.setmEspecialidade(especialidade.id);
        mActivity.moveNextViewPager();
    }

    @Override
    public void loadView() {
        if (mActivity == null || mLvItens == null)
            return;
        mActivity.showProgressWheel();
        ((Globals) mActivity.getApplication()).mSyncService.getTelemedicinaEspecialidades(Globals.hashLogin, getClinicaId(), new Callback<GuiaMedicoEntity>() {
            @Override
            public void success(GuiaMedicoEntity entity, Response response) {
                List<String> nomes = null;
                if (entity.Data != null) {
                    nomes = new ArrayList<>();
                    for (GuiaMedicoEntity.Data especialidade : entity.Data)
                        nomes.add(especialidade.nome);
                }
                // When mostraLista returns false, the list and the preset name are left as they
                // are, so the preset can still apply on a later load.
                if (!mostraLista(entity.Result, entity.Message, nomes))
                    return;
                mListaEspecialidades = entity.Data;
                // chosen from outside: go on with it only once
                if (!TextUtils.isEmpty(mActivity.mNomeEspecialidade)) {
                    String nome = mActivity.mNomeEspecialidade;
                    // Cleared before matching, so a reload or a return to this step does not pick
                    // the same specialty again. The match ignores case and the first equal name
                    // wins; with no match, the list is left for the user.
                    mActivity.mNomeEspecialidade = null;
                    for (GuiaMedicoEntity.Data especialidade : entity.Data)
                        if (nome.equalsIgnoreCase(especialidade.nome)) {
                            escolher(especialidade);
                            break;
                        }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                falhou(error);
            }
        });
    }

    @Override
    public void pularTela() {
        // Empties the search box; the name already stored in the activity is left as is.
        if (mEtBusca != null)
            mEtBusca.setText("");
    }
}
