package br.com.ralbenia.cliente.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import br.com.ralbenia.cliente.R;

/**
 * The consent to share the card image: "Aceitar" answers true, "Recusar" false. Both dismiss
 * first.
 */
public class TermoCompartilhamentoDialog extends DialogFragment {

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
        View v = inflater.inflate(R.layout.dialog_carteira_duas_escolhas, container, false);

        ((TextView) v.findViewById(R.id.txt_dialog_titulo)).setText(R.string.termo_compartilhamento_titulo);
        ((TextView) v.findViewById(R.id.txt_dialog_descricao)).setText(R.string.termo_compartilhamento_mensagem);

        Button btnNao = v.findViewById(R.id.btn_dialog_nao);
        btnNao.setText(R.string.recusar);
        btnNao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resposta(false);
            }
        });

        Button btnSim = v.findViewById(R.id.btn_dialog_sim);
        btnSim.setText(R.string.aceitar);
        btnSim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resposta(true);
            }
        });

        return v;
    }

    private void resposta(boolean aceito) {
        dismiss();
        if (mCaller != null)
            mCaller.resposta(aceito);
    }
}
