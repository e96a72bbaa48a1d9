package br.com.ralbenia.cliente.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.dialog.MaisInformacoesPopup;
import br.com.ralbenia.cliente.entity.CarteiraEntity;
import br.com.ralbenia.cliente.entity.CarteiraVersoEntity;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.LoadCarteira;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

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
     * Only the card number: the sides' newInstance flag compartilhar (true on the only caller, the
     * shared image) is not read.
     */
    protected static Bundle args(String carteira) {
        Bundle args = new Bundle();
        args.putString("carteira", carteira);
        return args;
    }

    protected abstract int getLayout();

    /**
     * Fills the card, or finds it missing, and then calls onLoadCarteira.
     */
    protected abstract void loadCarteira();

    /**
     * Draws the side with the front's data; null (the card could not be loaded) leaves it empty.
     */
    protected abstract void exibeCarteira(CarteiraEntity.Data data);

    /**
     * The front from the server (carteira) and, with comVerso, the back (carteiraVerso), which must
     * exist too; then the side draws the front's data.
     */
    protected void buscaCarteira(final boolean comVerso) {
        mGlobals.mSyncService.carteira(Globals.hashLogin, mCarteira, new RespostaCarteira<CarteiraEntity>() {
            @Override
            public void success(final CarteiraEntity carteiraEntity, Response response) {
                if (!resultado(carteiraEntity != null ? carteiraEntity.Result : -1, carteiraEntity != null ? carteiraEntity.Data : null))
                    return;
                if (!comVerso) {
                    exibeCarteira(carteiraEntity.Data);
                    return;
                }
                mGlobals.mSyncService.carteiraVerso(Globals.hashLogin, mCarteira, new RespostaCarteira<CarteiraVersoEntity>() {
                    @Override
                    public void success(CarteiraVersoEntity carteiraVersoEntity, Response response) {
                        if (resultado(carteiraVersoEntity != null ? carteiraVersoEntity.Result : -1, carteiraVersoEntity != null ? carteiraVersoEntity.Data : null))
                            exibeCarteira(carteiraEntity.Data);
                    }
                });
            }
        });
    }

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
     * Answer of the card's requests. resultado is true when it brought its data (Result 1); Result 99
     * renews the session and loads again; anything else, no answer (-1) or a failed request shows
     * the card as missing.
     */
    protected abstract class RespostaCarteira<T> implements Callback<T> {

        protected boolean resultado(int result, Object data) {
            if (isAdded() && result == Globals.RESULT_SUCCESS && data != null)
                return true;
            if (isAdded() && result == Globals.RESULT_TOKEN_INVALID)
                atualizaLogin();
            else
                failure(null);
            return false;
        }

        @Override
        public void failure(RetrofitError error) {
            if (isAdded())
                exibeCarteira(null);
        }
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
