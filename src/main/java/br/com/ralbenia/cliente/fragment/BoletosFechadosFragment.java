package br.com.ralbenia.cliente.fragment;

import br.com.ralbenia.cliente.R;

/**
 * Tab "historico" of BoletosActivity: the plain form of the "abertos" tab under its own title.
 */
public class BoletosFechadosFragment extends BoletosAbertosFragment {

    /**
     * Like the "abertos" tab, the two strings are not read.
     */
    public static BoletosFechadosFragment newInstance(String param1, String param2) {
        return new BoletosFechadosFragment();
    }

    @Override
    protected int getTitulo() {
        return R.string.historico;
    }
}
