package br.com.ralbenia.cliente.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.dialog.MaisInformacoesPopup;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.LoadCarteira;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;

import java.util.List;

/**
 * Base of the two sides of the card in the shared image: the card (ll_carteira_card of the side's
 * layout) is loaded once the view exists, and its extra information goes to LoadCarteira.
 */
public abstract class CarteiraCompartilharFragment extends Fragment {

    protected Globals mGlobals;
    protected String mCarteira;
    protected View mCard;
    private LoadCarteira mLoadCarteira;

    /**
     * compartilhar is true on the only caller, the shared image.
     */
    protected static Bundle args(String carteira, boolean compartilhar) {
        Bundle args = new Bundle();
        args.putString("carteira", carteira);
        args.putBoolean("compartilhar", compartilhar);
        return args;
    }

    protected abstract int getLayout();

    /**
     * Fills the card, or finds it missing, and then calls onLoadCarteira.
     */
    protected abstract void loadCarteira();

    public void setLoadCarteira(LoadCarteira loadCarteira) {
        this.mLoadCarteira = loadCarteira;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        mGlobals = (Globals) requireActivity().getApplicationContext();
        mCarteira = requireArguments().getString("carteira");
        mCard = view.findViewById(R.id.ll_carteira_card);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadCarteira();
    }

    /**
     * Result 99: renews the session and loads again.
     */
    protected void atualizaLogin() {
        ((ProgressAppCompatActivity) requireActivity()).atualizaLogin(true, new ProgressAppCompatActivity.IAtualizaLoginCaller() {
            @Override
            public void success() {
                if (isAdded())
                    loadCarteira();
            }
        });
    }

    /**
     * Waits for the layout that the new texts cause, so the card is measured and captured filled.
     */
    protected void onLoadCarteira(final List<MaisInformacoesPopup.ViewHolder> viewHolders) {
        if (mLoadCarteira == null)
            return;
        if (mCard.getHeight() > 0 && !mCard.isLayoutRequested()) {
            mLoadCarteira.onLoadCarteira(viewHolders);
            return;
        }
        mCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (isAdded())
                    mLoadCarteira.onLoadCarteira(viewHolders);
            }
        });
    }
}
