package br.com.ralbenia.cliente.fragment;

import android.os.Bundle;

import br.com.ralbenia.cliente.R;

/**
 * Tab "historico" of BoletosActivity: the plain form of the "abertos" tab under its own title.
 */
public class BoletosFechadosFragment extends BoletosAbertosFragment {

    public static BoletosFechadosFragment newInstance(String param1, String param2) {
        BoletosFechadosFragment fragment = new BoletosFechadosFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getTitulo() {
        return R.string.historico;
    }
}
