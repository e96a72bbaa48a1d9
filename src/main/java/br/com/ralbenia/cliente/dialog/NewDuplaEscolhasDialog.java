package br.com.ralbenia.cliente.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Title, description and two buttons with the caller's texts: the "sim" button answers respostaOk,
 * the "não" button respostaCancelar. Both dismiss first. cancelavel lets Back and an outside tap
 * close it without an answer.
 */
public class NewDuplaEscolhasDialog extends DuasEscolhasDialog {

    public interface iResponse {
        void respostaOk();

        void respostaCancelar();
    }

    private iResponse mCaller;

    public static NewDuplaEscolhasDialog newInstance(String titulo, String descricao, String botaoNao, String botaoSim, boolean cancelavel) {
        NewDuplaEscolhasDialog f = new NewDuplaEscolhasDialog();
        Bundle args = new Bundle();
        args.putString("titulo", titulo);
        args.putString("descricao", descricao);
        args.putString("botaoNao", botaoNao);
        args.putString("botaoSim", botaoSim);
        f.setArguments(args);
        f.setCancelable(cancelavel);
        return f;
    }

    public void setCaller(iResponse caller) {
        this.mCaller = caller;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return criaView(inflater, container, args.getString("titulo"), args.getString("descricao"), args.getString("botaoNao"), args.getString("botaoSim"));
    }

    @Override
    protected void resposta(boolean sim) {
        if (mCaller == null)
            return;
        if (sim)
            mCaller.respostaOk();
        else
            mCaller.respostaCancelar();
    }
}
