package br.com.ralbenia.cliente.layout;

import android.os.Bundle;

import java.io.Serializable;

/**
 * A step of a paged flow: besides loadView, each step says what it does when the flow goes back
 * past it.
 */
public abstract class CustomFragment extends LoadFragment {

    public abstract void pularTela();

    /**
     * The step's newInstance argument, under chave.
     */
    protected static <T extends CustomFragment> T comArgumento(T fragment, String chave, Serializable valor) {
        Bundle args = new Bundle();
        args.putSerializable(chave, valor);
        fragment.setArguments(args);
        return fragment;
    }

}
