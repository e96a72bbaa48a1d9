/*
 * Shows the telemedicine support prompt on the shared message layout using fixed string resources,
 * so newInstance takes no arguments. The main button dismisses and then calls the caller given
 * through setCaller; the secondary text only dismisses, as does any other close, with no callback.
 */
package br.com.ralbenia.cliente.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import br.com.ralbenia.cliente.R;

/**
 * Offers the telemedicine support service; the caller decides how to open it.
 */
public class TelemedicinaSuporteDialog extends DialogFragment {

    public interface iResponseSuporteTelemedicina {
        void respostaSuporteTelemedicina();
    }

    private iResponseSuporteTelemedicina mCaller;

    public static TelemedicinaSuporteDialog newInstance() {
        return new TelemedicinaSuporteDialog();
    }

    public void setCaller(iResponseSuporteTelemedicina caller) {
        this.mCaller = caller;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_tele_mensagem, container, false);
        ((TextView) v.findViewById(R.id.tv_titulo)).setText(R.string.tele_suporte_titulo);
        ((TextView) v.findViewById(R.id.tv_mensagem)).setText(R.string.tele_suporte_mensagem);

        Button btOk = v.findViewById(R.id.button_ok);
        btOk.setText(R.string.tele_falar_com_suporte);
        btOk.setOnClickListener(view -> {
            // dismiss comes first so the caller can navigate away without this dialog left open.
            dismiss();
            if (mCaller != null)
                mCaller.respostaSuporteTelemedicina();
        });

        TextView tvFechar = v.findViewById(R.id.tv_cancelar);
        tvFechar.setText(R.string.voltar);
        // Made visible here because OkDialog uses the same layout and leaves this text untouched.
        tvFechar.setVisibility(View.VISIBLE);
        tvFechar.setOnClickListener(view -> dismiss());
        return v;
    }
}
