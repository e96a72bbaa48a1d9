/*
 * Shared view builder for the two-button dialogs: a subclass calls criaView from onCreateView with
 * its four texts and implements resposta to turn the boolean into its own callback.
 */
package br.com.ralbenia.cliente.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import br.com.ralbenia.cliente.R;

/**
 * Base of the dialogs on dialog_carteira_duas_escolhas: a title, a description and two buttons.
 * Each button dismisses first and then answers resposta, true for the "sim" button.
 */
abstract class DuasEscolhasDialog extends DialogFragment {

    protected abstract void resposta(boolean sim);

    protected View criaView(LayoutInflater inflater, ViewGroup container, CharSequence titulo, CharSequence descricao, CharSequence botaoNao, CharSequence botaoSim) {
        View v = inflater.inflate(R.layout.dialog_carteira_duas_escolhas, container, false);

        ((TextView) v.findViewById(R.id.txt_dialog_titulo)).setText(titulo);
        ((TextView) v.findViewById(R.id.txt_dialog_descricao)).setText(descricao);

        // The não button is wired with false and the sim button with true, so a subclass only has
        // to map that flag.
        botao(v, R.id.btn_dialog_nao, botaoNao, false);
        botao(v, R.id.btn_dialog_sim, botaoSim, true);

        return v;
    }

    private void botao(View v, int id, CharSequence texto, final boolean sim) {
        Button botao = v.findViewById(id);
        botao.setText(texto);
        botao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss runs before resposta, so an answer that opens another dialog is not
                // covered by this one.
                dismiss();
                resposta(sim);
            }
        });
    }
}
