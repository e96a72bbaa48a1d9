/*
 * Shows a fixed notice whose caller travels as a Parcelable in the arguments. onCreateView
 * restores the caller and wires the OK button to dismiss, and onDismiss then calls onClickClose. A
 * close by button, Back or outside tap therefore ends in the same callback.
 */
package br.com.ralbenia.cliente.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import br.com.ralbenia.cliente.R;

/**
 * Notice that the login's health plan operator is not integrated into the app yet. On closing,
 * by any path, the caller gets onClickClose.
 */
public class UnimedNaoIntegradaFragment extends DialogFragment {
    private IUnimedNaoIntegradaCaller mCaller;

    public interface IUnimedNaoIntegradaCaller extends Parcelable {
        void onClickClose();
    }

    public static UnimedNaoIntegradaFragment newInstance(IUnimedNaoIntegradaCaller caller) {
        UnimedNaoIntegradaFragment f = new UnimedNaoIntegradaFragment();
        Bundle args = new Bundle();
        args.putParcelable("caller", caller);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_unimed_nao_integrada, container, false);
        // mCaller is assigned only in onCreateView, so a dismissal before the view exists finds it
        // null and skips the callback.
        if (getArguments() != null)
            mCaller = (IUnimedNaoIntegradaCaller) getArguments().getParcelable("caller");

        v.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The null check covers missing arguments and a caller that was never passed to
        // newInstance.
        if (mCaller != null)
            mCaller.onClickClose();
    }
}
