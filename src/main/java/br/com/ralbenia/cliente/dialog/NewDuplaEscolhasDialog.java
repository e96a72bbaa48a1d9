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
 * Title, description and two buttons with the caller's texts: the "sim" button answers respostaOk,
 * the "não" button respostaCancelar. Both dismiss first. cancelavel lets Back and an outside tap
 * close it without an answer.
 */
public class NewDuplaEscolhasDialog extends DialogFragment {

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
        View v = inflater.inflate(R.layout.dialog_carteira_duas_escolhas, container, false);
        Bundle args = requireArguments();

        ((TextView) v.findViewById(R.id.txt_dialog_titulo)).setText(args.getString("titulo"));
        ((TextView) v.findViewById(R.id.txt_dialog_descricao)).setText(args.getString("descricao"));

        Button btnNao = v.findViewById(R.id.btn_dialog_nao);
        btnNao.setText(args.getString("botaoNao"));
        btnNao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mCaller != null)
                    mCaller.respostaCancelar();
            }
        });

        Button btnSim = v.findViewById(R.id.btn_dialog_sim);
        btnSim.setText(args.getString("botaoSim"));
        btnSim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mCaller != null)
                    mCaller.respostaOk();
            }
        });

        return v;
    }
}
