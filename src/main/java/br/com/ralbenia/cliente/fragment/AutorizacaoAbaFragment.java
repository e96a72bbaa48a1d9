/*
 * Keeps the authorization in the fragment's arguments bundle, and each tab reads it back from
 * there.
 */
package br.com.ralbenia.cliente.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.com.ralbenia.cliente.entity.AutorizacaoEntity;

/**
 * Base of the tabs of an authorization: the authorization given to newInstance.
 */
public abstract class AutorizacaoAbaFragment extends Fragment {
    private static final String ARG_AUTORIZACAO = "autorizacao";

    protected static <T extends AutorizacaoAbaFragment> T comAutorizacao(T fragment, AutorizacaoEntity.Data autorizacao) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_AUTORIZACAO, autorizacao);
        fragment.setArguments(args);
        return fragment;
    }

    protected AutorizacaoEntity.Data getAutorizacao() {
        // This expects comAutorizacao to have set the arguments. The value read may still be null,
        // and the tabs check for that.
        return (AutorizacaoEntity.Data) getArguments().getSerializable(ARG_AUTORIZACAO);
    }
}
