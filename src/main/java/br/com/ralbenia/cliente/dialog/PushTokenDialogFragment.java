/*
 * Displays one long value passed at creation in a small dialog whose only button dismisses it. The
 * value is kept in the arguments, which the fragment framework restores when the fragment is
 * recreated.
 */
package br.com.ralbenia.cliente.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import br.com.ralbenia.cliente.R;

/**
 * Shows the token that a push of service 2032 carries in its navId. The button closes it.
 */
public class PushTokenDialogFragment extends DialogFragment {

    public static PushTokenDialogFragment newInstance(long navId) {
        PushTokenDialogFragment f = new PushTokenDialogFragment();
        Bundle args = new Bundle();
        args.putLong("navId", navId);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_dialog_push_token, container, false);

        ((TextView) v.findViewById(R.id.push_token_value)).setText(String.valueOf(requireArguments().getLong("navId")));
        v.findViewById(R.id.push_token_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return v;
    }
}
