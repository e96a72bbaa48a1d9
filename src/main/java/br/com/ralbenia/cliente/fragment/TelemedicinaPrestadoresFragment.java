/*
 * Lists the professionals the server returns for the profession, specialty and professional name
 * held by the screen, each row showing the name and, when there is one, the specialty. Tapping a
 * row stores that professional on the screen as mPrestador and moves the pager to the next step.
 * The entities kept in mListaPrestadores line up by position with the rows, because both come from
 * the same answer in the same order.
 */
package br.com.ralbenia.cliente.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.TelemedicinaPrestadorEntity;
import br.com.ralbenia.cliente.helper.Globals;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Scheduled consultation: the professionals for the specialty, profession or name searched for.
 */
public class TelemedicinaPrestadoresFragment extends TelemedicinaListaFragment {
    /**
     * Set only when mostraLista listed rows, so a row's position always indexes this list.
     */
    private List<TelemedicinaPrestadorEntity.Data> mListaPrestadores;

    public static TelemedicinaPrestadoresFragment newInstance(String carteira) {
        return comCarteira(new TelemedicinaPrestadoresFragment(), carteira);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mTvTitulo.setText(R.string.tele_selecione_o_profissional);
        mLvItens.setOnItemClickListener((parent, v, position, id) -> {
            mActivity.mPrestador = mListaPrestadores.get(position);
            mActivity.moveNextViewPager();
        });
        return view;
    }

    @Override
    public void loadView() {
        // Both are set in onCreateView, so a load asked for before the view exists does nothing.
        if (mActivity == null || mLvItens == null)
            return;
        mActivity.showProgressWheel();
        ((Globals) mActivity.getApplication()).mSyncService.getTelemedicinaPrestadores(Globals.hashLogin, getClinicaId(),
                texto(mActivity.getmNomeProfissao()), texto(mActivity.getmEspecialidade()), texto(mActivity.getmNomePrestador()), new Callback<TelemedicinaPrestadorEntity>() {
            @Override
            public void success(TelemedicinaPrestadorEntity entity, Response response) {
                // Stays null when Data is null, which mostraLista handles like an empty answer and
                // shows the message.
                List<String> nomes = null;
                if (entity.Data != null) {
                    nomes = new ArrayList<>();
                    // A professional N with specialty E gives the row "N - E"; a blank specialty
                    // gives just "N".
                    for (TelemedicinaPrestadorEntity.Data prestador : entity.Data)
                        nomes.add(TextUtils.isEmpty(prestador.especialidade) ? prestador.nome : prestador.nome + " - " + prestador.especialidade);
                }
                // On result 99 mostraLista renews the login, runs loadView again and returns
                // false, so the list is not replaced here.
                if (mostraLista(entity.Result, entity.Message, nomes))
                    mListaPrestadores = entity.Data;
            }

            @Override
            public void failure(RetrofitError error) {
                falhou(error);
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
