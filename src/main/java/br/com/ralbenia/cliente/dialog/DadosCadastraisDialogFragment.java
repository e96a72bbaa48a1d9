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
 * Asks the user to confirm the registration data before going on: "Alterar" calls onClickAlterar
 * (the host opens the registration form), "Continuar" calls onClickContinuar. Both dismiss first.
 */
public class DadosCadastraisDialogFragment extends DialogFragment {

    private IDadosCadastraisDialogCaller mCaller;
    private Object mOnReturnObject;

    /**
     * onReturnObject (a BeneficiarioEntity or an appointment, not always Serializable) is kept in a
     * field and handed back to the button's method.
     */
    public static DadosCadastraisDialogFragment newInstance(IDadosCadastraisDialogCaller caller, Object onReturnObject) {
        DadosCadastraisDialogFragment f = new DadosCadastraisDialogFragment();
        f.mOnReturnObject = onReturnObject;
        Bundle args = new Bundle();
        args.putParcelable("caller", caller);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_carteira_duas_escolhas, container, false);
        mCaller = (IDadosCadastraisDialogCaller) requireArguments().getParcelable("caller");

        ((TextView) v.findViewById(R.id.txt_dialog_titulo)).setText(R.string.dados_cadastrais_titulo);
        ((TextView) v.findViewById(R.id.txt_dialog_descricao)).setText(R.string.dados_cadastrais_mensagem);

        Button btnNao = v.findViewById(R.id.btn_dialog_nao);
        btnNao.setText(R.string.alterar);
        btnNao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mCaller != null)
                    mCaller.onClickAlterar(mOnReturnObject);
            }
        });

        Button btnSim = v.findViewById(R.id.btn_dialog_sim);
        btnSim.setText(R.string.continuar);
        btnSim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mCaller != null)
                    mCaller.onClickContinuar(mOnReturnObject);
            }
        });

        return v;
    }
}
