/*
 * Lists the professions the server returns for the clinic and, on a tap, stores the chosen
 * profession's id on the screen through setmNomeProfissao and moves the pager on. That id is what
 * the professionals step later sends as its profession filter. mListaProfissoes keeps the entities
 * in the same order as the rows.
 */
package br.com.ralbenia.cliente.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.GuiaMedicoEntity;
import br.com.ralbenia.cliente.helper.Globals;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Scheduled consultation, first step: the type of professional. The profession's code (DOCTOR for
 * a doctor) goes to the screen, which skips the specialties when it is not a doctor.
 */
public class TelemedicinaProfissoesFragment extends TelemedicinaListaFragment {
    /**
     * Assigned only when mostraLista listed rows; a result 99 or an empty answer leaves it as it
     * was.
     */
    private List<GuiaMedicoEntity.Data> mListaProfissoes;

    public static TelemedicinaProfissoesFragment newInstance(String carteira) {
        return comCarteira(new TelemedicinaProfissoesFragment(), carteira);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mTvTitulo.setText(R.string.selecione_o_tipo_de_profissional);
        mLvItens.setOnItemClickListener((parent, v, position, id) -> {
            // The id, not the shown name, is stored; the position matches because the rows were
            // built from Data in order.
            mActivity.setmNomeProfissao(mListaProfissoes.get(position).id);
            mActivity.moveNextViewPager();
        });
        return view;
    }

    @Override
    public void loadView() {
        if (mActivity == null || mLvItens == null)
            return;
        mActivity.showProgressWheel();
        ((Globals) mActivity.getApplication()).mSyncService.getTelemedicinaProfissoes(Globals.hashLogin, getClinicaId(), new Callback<GuiaMedicoEntity>() {
            @Override
            public void success(GuiaMedicoEntity entity, Response response) {
                List<String> nomes = null;
                if (entity.Data != null) {
                    nomes = new ArrayList<>();
                    for (GuiaMedicoEntity.Data profissao : entity.Data)
                        nomes.add(profissao.nome);
                }
                // On result 99 mostraLista renews the login and runs loadView again, then returns
                // false.
                if (mostraLista(entity.Result, entity.Message, nomes))
                    mListaProfissoes = entity.Data;
            }

            @Override
            public void failure(RetrofitError error) {
                falhou(error);
            }
        });
    }

    /**
     * Nothing to clear: the chosen profession stays on the screen.
     */
    @Override
    public void pularTela() {
    }
}
