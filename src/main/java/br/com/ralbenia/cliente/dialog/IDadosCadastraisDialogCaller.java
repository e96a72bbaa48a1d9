package br.com.ralbenia.cliente.dialog;

import android.os.Parcelable;

/**
 * Host of DadosCadastraisDialogFragment. Parcelable because the dialog keeps it in its arguments.
 * The object the host passed (the beneficiary or appointment to resume) is kept by the host through
 * setOnReturnParam and handed back to onClickAlterar or onClickContinuar.
 */
public interface IDadosCadastraisDialogCaller extends Parcelable {
    void onClickAlterar(Object onReturnObject);

    void onClickContinuar(Object onReturnObject);

    void setOnReturnParam(Object onReturnObject);

    Object getOnReturnParam();
}
