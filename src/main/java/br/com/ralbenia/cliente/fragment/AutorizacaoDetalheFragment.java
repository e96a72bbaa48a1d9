/*
 * Lists the guides of the authorization from the arguments, using AutorizacoesDetalhesAdapter in
 * the shared fragment_autorizacao_lista layout.
 */
package br.com.ralbenia.cliente.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.adapter.AutorizacoesDetalhesAdapter;
import br.com.ralbenia.cliente.entity.AutorizacaoEntity;

import java.util.ArrayList;

/**
 * Tab "guias" of an authorization: the guides issued for it.
 */
public class AutorizacaoDetalheFragment extends AutorizacaoAbaFragment {

    public static AutorizacaoDetalheFragment newInstance(AutorizacaoEntity.Data autorizacao) {
        return comAutorizacao(new AutorizacaoDetalheFragment(), autorizacao);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_autorizacao_lista, container, false);
        AutorizacaoEntity.Data autorizacao = getAutorizacao();
        ListView listView = view.findViewById(R.id.list_autorizacao);
        // A null authorization or a null guide list becomes an empty list, so the adapter is never
        // given a null list and the tab shows no rows.
        listView.setAdapter(new AutorizacoesDetalhesAdapter(getActivity(),
                autorizacao != null && autorizacao.autorizacoes != null ? autorizacao.autorizacoes : new ArrayList<AutorizacaoEntity.Data.Autorizacao>(), null));
        return view;
    }
}
