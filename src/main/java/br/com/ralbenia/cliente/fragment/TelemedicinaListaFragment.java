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
import br.com.ralbenia.cliente.helper.Globals;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Base of the steps that show a list (fragment_tele_lista): the server's answer shown in the
 * list or in the empty-list message.
 */
public abstract class TelemedicinaListaFragment extends TelemedicinaPassoFragment {
    protected ListView mLvItens;
    protected TextView mTvTitulo;
    protected TextView mTvVazio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tele_lista, container, false);
        mActivity = (TelemedicinaConsultaActivity) getActivity();
        mTvTitulo = view.findViewById(R.id.tv_titulo);
        mTvVazio = view.findViewById(R.id.tv_vazio);
        mLvItens = view.findViewById(R.id.lv_itens);
        return view;
    }

    protected static String getClinicaId() {
        String clinicaId = Globals.getTelemedicinaClinicaID(LoginEntity.Telemedicina.ATENDIMENTO_AGENDADO);
        return clinicaId == null ? "" : clinicaId;
    }

    /**
     * Layout of each row of the list.
     */
    protected int getLayoutItem() {
        return android.R.layout.simple_list_item_1;
    }

    /**
     * Result 1 with items shows the names; 99 renews the login and loads again; any other answer
     * empties the list and shows the server's message (or the default text). true when it listed.
     */
    protected boolean mostraLista(int result, String message, List<String> nomes) {
        mActivity.hideProgressWheel();
        if (result == Globals.RESULT_SUCCESS && nomes != null && nomes.size() > 0) {
            mLvItens.setAdapter(new ArrayAdapter<>(mActivity, getLayoutItem(), nomes));
            mTvVazio.setVisibility(View.GONE);
            return true;
        } else if (result == Globals.RESULT_TOKEN_INVALID) {
            mActivity.atualizaLogin(true, () -> loadView());
        } else {
            mLvItens.setAdapter(null);
            mTvVazio.setText(!TextUtils.isEmpty(message) ? message : getString(R.string.nenhum_registro_encontrado));
            mTvVazio.setVisibility(View.VISIBLE);
        }
        return false;
    }

    protected void falhou(RetrofitError error) {
        mActivity.hideProgressWheel();
        mActivity.encaminhaFormularioPadrao(mActivity, error.getMessage());
    }
}
