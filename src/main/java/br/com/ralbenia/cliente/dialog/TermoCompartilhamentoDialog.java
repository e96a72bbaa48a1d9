/*
 * Binds the card-image sharing consent to the two-choice base: the recusar text goes on the não
 * button and aceitar on the sim button, so the base's flag reaches the caller unchanged as aceito.
 */
package br.com.ralbenia.cliente.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.os.Bundle;

import br.com.ralbenia.cliente.R;

/**
 * The consent to share the card image: "Aceitar" answers true, "Recusar" false. Both dismiss
 * first.
 */
public class TermoCompartilhamentoDialog extends DuasEscolhasDialog {

    public interface iResponse {
        void resposta(boolean aceito);
    }

    private iResponse mCaller;

    public static TermoCompartilhamentoDialog newInstance() {
        return new TermoCompartilhamentoDialog();
    }

    public void setCaller(iResponse caller) {
        this.mCaller = caller;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return criaView(inflater, container, getText(R.string.termo_compartilhamento_titulo), getText(R.string.termo_compartilhamento_mensagem),
                getText(R.string.recusar), getText(R.string.aceitar));
    }

    @Override
    protected void resposta(boolean aceito) {
        // Without setCaller the choice is dropped, though the dialog still closes.
        if (mCaller != null)
            mCaller.resposta(aceito);
    }
}
