/*
 * Lists the dates the server returns for the chosen professional and clinic. It keeps the entities
 * so that a tap can store the date's id in the activity and advance the pager. loadView requests
 * again on each call, and pularTela clears the stored date.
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
 * Scheduled consultation: the dates with a free time slot of the chosen professional.
 */
public class TelemedicinaDatasFragment extends TelemedicinaListaFragment {
    private List<GuiaMedicoEntity.Data> mListaDatas;

    public static TelemedicinaDatasFragment newInstance(String carteira) {
        return comCarteira(new TelemedicinaDatasFragment(), carteira);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The row position indexes mListaDatas, whose order matches the names built from the same
        // entity.Data in loadView. The id, not the shown name, becomes the selected date.
        mLvItens.setOnItemClickListener((parent, v, position, id) -> {
            mActivity.setDataSelecionada(mListaDatas.get(position).id);
            mActivity.moveNextViewPager();
        });
        return view;
    }

    @Override
    public void loadView() {
        // Skips loading until a professional has been chosen on an earlier step.
        if (mActivity == null || mLvItens == null || mActivity.mPrestador == null)
            return;
        mTvTitulo.setText(getString(R.string.tele_datas_de, mActivity.mPrestador.nome));
        mActivity.showProgressWheel();
        ((Globals) mActivity.getApplication()).mSyncService.getTelemedicinaDatas(Globals.hashLogin, getClinicaId(), mActivity.mPrestador.id, new Callback<GuiaMedicoEntity>() {
            @Override
            public void success(GuiaMedicoEntity entity, Response response) {
                List<String> nomes = null;
                if (entity.Data != null) {
                    nomes = new ArrayList<>();
                    for (GuiaMedicoEntity.Data data : entity.Data)
                        nomes.add(data.nome);
                }
                // The entities are kept only when mostraLista returns true, so a load it does not
                // show leaves the earlier list for clicks.
                if (mostraLista(entity.Result, entity.Message, nomes))
                    mListaDatas = entity.Data;
            }

            @Override
            public void failure(RetrofitError error) {
                falhou(error);
            }
        });
    }

    @Override
    public void pularTela() {
        if (mActivity != null)
            mActivity.setDataSelecionada(null);
    }
}
