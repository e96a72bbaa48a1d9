/*
 * Lists symptoms with checkboxes for immediate care. The list is fetched once, the first time
 * loadView finds mListaSintomas null; each later loadView only copies the checked names into the
 * screen's mSintomas. The continue button sends the checked names, joined into one string with the
 * card number, and moves the pager on when the server answers with success; result 99 renews the
 * login and sends again, and any other result shows the server's message under the list.
 */
package br.com.ralbenia.cliente.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.DefaultResponseEntity;
import br.com.ralbenia.cliente.entity.GuiaMedicoEntity;
import br.com.ralbenia.cliente.helper.Globals;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Immediate care: the beneficiary checks the symptoms, which go to the server before the queue.
 */
public class TelemedicinaSintomasFragment extends TelemedicinaListaFragment {
    private List<GuiaMedicoEntity.Data> mListaSintomas;

    public static TelemedicinaSintomasFragment newInstance(String carteira) {
        return comCarteira(new TelemedicinaSintomasFragment(), carteira);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mTvTitulo.setText(R.string.quais_sintomas_vc_esta_sentindo);
        // Lets several rows stay checked; the row layout from getLayoutItem adds the checkboxes.
        mLvItens.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        Button btnContinuar = view.findViewById(R.id.btn_continuar);
        btnContinuar.setVisibility(View.VISIBLE);
        btnContinuar.setOnClickListener(v -> enviarSintomas());
        return view;
    }

    /**
     * Loads the list once and stores the checked symptoms in the screen.
     */
    @Override
    public void loadView() {
        if (mActivity == null || mLvItens == null)
            return;
        // Read before any load: on the first run the list is still null and this stores an empty
        // list.
        mActivity.mSintomas = getSintomasMarcados();
        // Once loaded, the adapter is not replaced, so the checks survive later visits; a failed
        // or empty answer leaves the list null and the next loadView fetches again.
        if (mListaSintomas == null)
            carregarSintomas();
    }

    @Override
    public void pularTela() {
    }

    @Override
    protected int getLayoutItem() {
        // mostraLista builds its adapter with this layout.
        return android.R.layout.simple_list_item_multiple_choice;
    }

    private void carregarSintomas() {
        mActivity.showProgressWheel();
        ((Globals) mActivity.getApplication()).mSyncService.getTelemedicinaSintomas(Globals.hashLogin, new Callback<GuiaMedicoEntity>() {
            @Override
            public void success(GuiaMedicoEntity entity, Response response) {
                List<String> nomes = null;
                if (entity.Data != null) {
                    nomes = new ArrayList<>();
                    for (GuiaMedicoEntity.Data sintoma : entity.Data)
                        nomes.add(sintoma.nome);
                }
                if (mostraLista(entity.Result, entity.Message, nomes))
                    mListaSintomas = entity.Data;
            }

            @Override
            public void failure(RetrofitError error) {
                falhou(error);
            }
        });
    }

    /**
     * Positions from getCheckedItemPositions follow the row order of mListaSintomas: with three
     * symptoms and rows 0 and 2 checked, the names of entries 0 and 2 come back. Never null; empty
     * before the list loads.
     */
    private List<String> getSintomasMarcados() {
        List<String> marcados = new ArrayList<>();
        SparseBooleanArray checados = mLvItens.getCheckedItemPositions();
        if (mListaSintomas != null && checados != null) {
            for (int i = 0; i < mListaSintomas.size(); i++)
                if (checados.get(i))
                    marcados.add(mListaSintomas.get(i).nome);
        }
        return marcados;
    }

    private void enviarSintomas() {
        final List<String> sintomas = getSintomasMarcados();
        // Reuses the empty-list text to ask for at least one symptom; nothing is sent.
        if (sintomas.isEmpty()) {
            mTvVazio.setText(R.string.tele_selecione_um_sintoma);
            mTvVazio.setVisibility(View.VISIBLE);
            return;
        }
        mTvVazio.setVisibility(View.GONE);
        // Two checked symptoms A and B go as "A, B"; a missing card number goes as "".
        mActivity.showProgressWheel();
        ((Globals) mActivity.getApplication()).mSyncService.postTelemedicinaSintomas(Globals.hashLogin, mCarteira == null ? "" : mCarteira, TextUtils.join(", ", sintomas), new Callback<DefaultResponseEntity>() {
            @Override
            public void success(DefaultResponseEntity entity, Response response) {
                mActivity.hideProgressWheel();
                if (entity.Result == Globals.RESULT_SUCCESS) {
                    mActivity.moveNextViewPager();
                } else if (entity.Result == Globals.RESULT_TOKEN_INVALID) {
                    // The retry calls enviarSintomas again, so the checks are read anew after the
                    // login.
                    mActivity.atualizaLogin(true, () -> enviarSintomas());
                } else {
                    mTvVazio.setText(entity.Message);
                    mTvVazio.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // falhou hides the progress wheel and passes the error message to the screen's
                // standard form.
                falhou(error);
            }
        });
    }
}
