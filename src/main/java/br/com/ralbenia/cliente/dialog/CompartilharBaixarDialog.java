/*
 * Reuses the two-choice layout of DuasEscolhasDialog with the card title and a share-or-download
 * message, and passes the chosen option to an iResponse set after creation.
 */
package br.com.ralbenia.cliente.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.ralbenia.cliente.R;

/**
 * Share the card image or save it: "Compartilhar" answers true, "Baixar" false. Both dismiss
 * first; Back closes it without an answer.
 */
public class CompartilharBaixarDialog extends DuasEscolhasDialog {

    public interface iResponse {
        void resposta(boolean compartilhar);
    }

    private iResponse mCaller;

    public static CompartilharBaixarDialog newInstance() {
        return new CompartilharBaixarDialog();
    }

    public void setCaller(iResponse caller) {
        this.mCaller = caller;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The button labels are passed download first and share second.
        return criaView(inflater, container, getText(R.string.carteirinha), getText(R.string.compartilhar_baixar_mensagem),
                getText(R.string.baixar), getText(R.string.compartilhar));
    }

    @Override
    protected void resposta(boolean compartilhar) {
        // With no caller set, the choice is dropped, so setCaller must run before the user can
        // answer.
        if (mCaller != null)
            mCaller.resposta(compartilhar);
    }
}
