/*
 * Writes the tab's title into the one text view of fragment_boletos. When Globals has a holder
 * beneficiary, it adds the holder's name and card number on a second line. Subclasses change only
 * the title, through getTitulo.
 */
package br.com.ralbenia.cliente.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.BeneficiarioEntity;
import br.com.ralbenia.cliente.helper.Globals;

/**
 * Tab "abertos" of BoletosActivity. Nothing says what it lists: it shows the tab and the
 * beneficiary.
 */
public class BoletosAbertosFragment extends Fragment {

    /**
     * BoletosActivity passes two empty strings; nothing reads them.
     */
    public static BoletosAbertosFragment newInstance(String param1, String param2) {
        return new BoletosAbertosFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_boletos, container, false);
        BeneficiarioEntity beneficiario = Globals.getBeneficiarioTitular();
        String texto = getString(getTitulo());
        // The text becomes the title, a line break, then the name, " - " and the card number.
        // Without a holder, only the title is shown.
        if (beneficiario != null) texto += "\n" + beneficiario.nome + " - " + beneficiario.carteira;
        ((TextView) view.findViewById(R.id.txt_boletos)).setText(texto);
        return view;
    }

    /**
     * This is a hook for subclasses; BoletosFechadosFragment returns its own title here.
     */
    protected int getTitulo() {
        return R.string.abertos;
    }
}
