/*
 * Shows a one-button notice on the shared message layout and reports a single boolean answer.
 * newInstance stores the texts and the cancelable flag in the arguments, while setCaller is a
 * separate call because the caller is not kept in the Bundle. Both the button and onCancel go
 * through responder, whose mRespondido flag lets only the first answer reach the caller.
 */
package br.com.ralbenia.cliente.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import br.com.ralbenia.cliente.R;

/**
 * Notice with a title, a message and one button. The button answers true; closing it any other
 * way (when cancelable) answers false.
 */
public class OkDialog extends DialogFragment {

    public interface iResponse {
        void resposta(boolean ok);
    }

    private iResponse mCaller;
    /**
     * Guards responder so an answer is delivered at most once per instance, even if a click and a
     * cancel both arrive.
     */
    private boolean mRespondido;

    public static OkDialog newInstance(String title, String msg, String button, boolean cancelavel) {
        OkDialog f = new OkDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", msg);
        args.putString("button", button);
        args.putBoolean("cancelavel", cancelavel);
        f.setArguments(args);
        return f;
    }

    public void setCaller(iResponse caller) {
        this.mCaller = caller;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_tele_mensagem, container, false);
        Bundle args = requireArguments();
        // Cancelable is applied here from the arguments rather than in newInstance, so it is set
        // before the dialog is shown to the user.
        setCancelable(args.getBoolean("cancelavel"));

        ((TextView) v.findViewById(R.id.tv_titulo)).setText(args.getString("title"));
        ((TextView) v.findViewById(R.id.tv_mensagem)).setText(args.getString("msg"));
        Button btOk = v.findViewById(R.id.button_ok);
        // An empty or absent button text falls back to the ok string.
        btOk.setText(TextUtils.isEmpty(args.getString("button")) ? getString(R.string.ok) : args.getString("button"));
        btOk.setOnClickListener(view -> responder(true));
        return v;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        responder(false);
    }

    private void responder(boolean ok) {
        if (mRespondido)
            return;
        mRespondido = true;
        // onCancel arrives while the dialog is already closing, so dismiss is called only when it
        // is still showing.
        if (getDialog() != null && getDialog().isShowing())
            dismiss();
        if (mCaller != null)
            mCaller.resposta(ok);
    }
}
