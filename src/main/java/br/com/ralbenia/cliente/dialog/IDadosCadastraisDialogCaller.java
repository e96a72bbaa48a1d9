package br.com.ralbenia.cliente.dialog;

import android.os.Parcelable;

/**
 * Host of DadosCadastraisDialogFragment. Parcelable because the dialog keeps it in its arguments.
 * The dialog hands the object it was given (the beneficiary or appointment to resume) to
 * onClickAlterar or onClickContinuar; the host keeps it with setOnReturnParam while the
 * registration form is open.
 */
public interface IDadosCadastraisDialogCaller extends Parcelable {
    void onClickAlterar(Object onReturnObject);

    void onClickContinuar(Object onReturnObject);

    void setOnReturnParam(Object onReturnObject);

    Object getOnReturnParam();
}
