package br.com.ralbenia.cliente.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.ralbenia.cliente.R;

/**
 * Asks the user to confirm the registration data before going on: "Alterar" calls onClickAlterar
 * (the host opens the registration form), "Continuar" calls onClickContinuar. Both dismiss first.
 */
public class DadosCadastraisDialogFragment extends DuasEscolhasDialog {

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
        mCaller = (IDadosCadastraisDialogCaller) requireArguments().getParcelable("caller");
        return criaView(inflater, container, getText(R.string.dados_cadastrais_titulo), getText(R.string.dados_cadastrais_mensagem),
                getText(R.string.alterar), getText(R.string.continuar));
    }

    @Override
    protected void resposta(boolean continuar) {
        if (mCaller == null)
            return;
        if (continuar)
            mCaller.onClickContinuar(mOnReturnObject);
        else
            mCaller.onClickAlterar(mOnReturnObject);
    }
}
