package br.com.ralbenia.cliente.fragment;

import android.os.Bundle;

import br.com.ralbenia.cliente.TelemedicinaConsultaActivity;
import br.com.ralbenia.cliente.layout.CustomFragment;

/**
 * Base of the TelemedicinaConsultaActivity steps: the card number from the argument of
 * newInstance and loading the step when it appears.
 */
public abstract class TelemedicinaPassoFragment extends CustomFragment {
    private static final String ARG_CARTEIRA = "carteira";

    protected String mCarteira;
    protected TelemedicinaConsultaActivity mActivity;

    protected static <T extends TelemedicinaPassoFragment> T comCarteira(T fragment, String carteira) {
        return comArgumento(fragment, ARG_CARTEIRA, carteira);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            mCarteira = getArguments().getString(ARG_CARTEIRA);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint())
            loadView();
    }
}
