/*
 * Lists the history entries of the authorization from the arguments, using
 * AutorizacoesHistoricoAdapter in the shared fragment_autorizacao_lista layout.
 */
package br.com.ralbenia.cliente.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.adapter.AutorizacoesHistoricoAdapter;
import br.com.ralbenia.cliente.entity.AutorizacaoEntity;

import java.util.ArrayList;

/**
 * Tab "detalhes" of an authorization: its history as a stepper.
 */
public class AutorizacaoHistoricosFragment extends AutorizacaoAbaFragment {

    public static AutorizacaoHistoricosFragment newInstance(AutorizacaoEntity.Data autorizacao) {
        return comAutorizacao(new AutorizacaoHistoricosFragment(), autorizacao);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_autorizacao_lista, container, false);
        AutorizacaoEntity.Data autorizacao = getAutorizacao();
        ListView listView = view.findViewById(R.id.list_autorizacao);
        // A null authorization or a null history becomes an empty list, so the adapter is never
        // given a null list and the tab shows no rows.
        listView.setAdapter(new AutorizacoesHistoricoAdapter(getActivity(),
                autorizacao != null && autorizacao.historico != null ? autorizacao.historico : new ArrayList<AutorizacaoEntity.Data.Historico>()));
        return view;
    }
}
