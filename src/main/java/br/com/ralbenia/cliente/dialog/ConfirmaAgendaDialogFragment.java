/*
 * Builds a confirmation dialog for a telemedicine scheduling request. newInstance stores the
 * request, the heading and both button labels in the arguments Bundle and keeps the caller in a
 * plain field. onCreateView reads them back to fill the shared message layout and wire the two
 * controls. Only the positive button reaches the caller, handing it the same request the dialog
 * was created with.
 */
package br.com.ralbenia.cliente.dialog;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.TelemedicinaAgendarEntity;

/**
 * Asks before acting on a consultation time slot: shows the message and the date, the positive
 * button hands the request back to the caller and the negative one only closes.
 */
public class ConfirmaAgendaDialogFragment extends DialogFragment {

    /**
     * Host callback fired only by the positive button; the negative text and any other way of
     * closing never call it.
     */
    public interface IConfirmaAgendaDialogCaller extends Parcelable {
        void onClickConfirmar(TelemedicinaAgendarEntity.Request request);
    }

    private IConfirmaAgendaDialogCaller mCaller;

    public static ConfirmaAgendaDialogFragment newInstance(TelemedicinaAgendarEntity.Request request, String msg, String negative, String positive, IConfirmaAgendaDialogCaller caller) {
        ConfirmaAgendaDialogFragment f = new ConfirmaAgendaDialogFragment();
        Bundle args = new Bundle();
        // The request goes in through putSerializable, so its type must stay Serializable, and
        // onCreateView reads it back with getSerializable and a cast.
        args.putSerializable("request", request);
        args.putString("msg", msg);
        args.putString("negative", negative);
        args.putString("positive", positive);
        f.setArguments(args);
        f.mCaller = caller;
        return f;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_tele_mensagem, container, false);
        Bundle args = requireArguments();
        // Null when newInstance got a null request; the date line then shows nothing, and a
        // confirm still hands null to the caller.
        final TelemedicinaAgendarEntity.Request request = (TelemedicinaAgendarEntity.Request) args.getSerializable("request");

        ((TextView) v.findViewById(R.id.tv_titulo)).setText(args.getString("msg"));
        ((TextView) v.findViewById(R.id.tv_mensagem)).setText(request != null ? request.appointmentDate : null);

        Button btPositivo = v.findViewById(R.id.button_ok);
        btPositivo.setText(args.getString("positive"));
        // Dismisses before calling back, so the caller can open another dialog or screen without
        // this one left on top; mCaller is checked because it may be unset.
        btPositivo.setOnClickListener(view -> {
            dismiss();
            if (mCaller != null)
                mCaller.onClickConfirmar(request);
        });

        TextView tvNegativo = v.findViewById(R.id.tv_cancelar);
        tvNegativo.setText(args.getString("negative"));
        tvNegativo.setVisibility(View.VISIBLE);
        tvNegativo.setOnClickListener(view -> dismiss());
        return v;
    }
}
