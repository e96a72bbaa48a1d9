package br.com.ralbenia.cliente.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import br.com.ralbenia.cliente.R;

/**
 * Share the card image or save it: "Compartilhar" answers true, "Baixar" false. Both dismiss
 * first; Back closes it without an answer.
 */
public class CompartilharBaixarDialog extends DialogFragment {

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
        View v = inflater.inflate(R.layout.dialog_carteira_duas_escolhas, container, false);

        ((TextView) v.findViewById(R.id.txt_dialog_titulo)).setText(R.string.carteirinha);
        ((TextView) v.findViewById(R.id.txt_dialog_descricao)).setText(R.string.compartilhar_baixar_mensagem);

        Button btnBaixar = v.findViewById(R.id.btn_dialog_nao);
        btnBaixar.setText(R.string.baixar);
        btnBaixar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resposta(false);
            }
        });

        Button btnCompartilhar = v.findViewById(R.id.btn_dialog_sim);
        btnCompartilhar.setText(R.string.compartilhar);
        btnCompartilhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resposta(true);
            }
        });

        return v;
    }

    private void resposta(boolean compartilhar) {
        dismiss();
        if (mCaller != null)
            mCaller.resposta(compartilhar);
    }
}
