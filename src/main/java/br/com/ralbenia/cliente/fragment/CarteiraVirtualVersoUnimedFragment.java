package br.com.ralbenia.cliente.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.dialog.MaisInformacoesPopup;
import br.com.ralbenia.cliente.entity.CarteiraEntity;
import br.com.ralbenia.cliente.entity.CarteiraVersoEntity;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.LoadCarteira;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Back of the card for the shared image: operator, ANS and teleservice on the card, the holder,
 * contract and waiting periods as extra information handed to LoadCarteira once the card is laid
 * out. Like the back on CarteiraVirtualActivity, it shows the front's data and only when the back
 * exists too (Globals' cache, or the server's carteira and carteiraVerso); otherwise the list is
 * empty.
 */
public class CarteiraVirtualVersoUnimedFragment extends Fragment {

    private Globals mGlobals;
    private LoadCarteira mLoadCarteira;
    private String mCarteira;
    private View mCard;

    /**
     * compartilhar is true on the only caller, the shared image.
     */
    public static CarteiraVirtualVersoUnimedFragment newInstance(String carteira, boolean compartilhar) {
        CarteiraVirtualVersoUnimedFragment fragment = new CarteiraVirtualVersoUnimedFragment();
        Bundle args = new Bundle();
        args.putString("carteira", carteira);
        args.putBoolean("compartilhar", compartilhar);
        fragment.setArguments(args);
        return fragment;
    }

    public void setLoadCarteira(LoadCarteira loadCarteira) {
        this.mLoadCarteira = loadCarteira;
    }

    /**
     * Fixes the card's height; 0 or less (the front not laid out) leaves it as it is.
     */
    public void setHeight(int height) {
        if (mCard == null || height <= 0)
            return;
        ViewGroup.LayoutParams params = mCard.getLayoutParams();
        params.height = height;
        mCard.setLayoutParams(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_carteira_verso_compartilhar, container, false);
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

    private void loadCarteira() {
        CarteiraEntity frente = mGlobals.getCacheCarteira(Globals.currentLogin, mCarteira);
        CarteiraVersoEntity verso = mGlobals.getCarteiraVerso_(Globals.currentLogin, mCarteira);
        if (frente != null && frente.Data != null && verso != null && verso.Data != null) {
            exibeCarteira(frente.Data);
            return;
        }

        mGlobals.mSyncService.carteira(Globals.hashLogin, mCarteira, new Callback<CarteiraEntity>() {
            @Override
            public void success(CarteiraEntity carteiraEntity, Response response) {
                if (!isAdded())
                    return;
                if (carteiraEntity != null && carteiraEntity.Result == Globals.RESULT_SUCCESS && carteiraEntity.Data != null) {
                    loadCarteiraVerso(carteiraEntity.Data);
                } else if (carteiraEntity != null && carteiraEntity.Result == Globals.RESULT_TOKEN_INVALID) {
                    atualizaLogin();
                } else {
                    exibeCarteira(null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded())
                    exibeCarteira(null);
            }
        });
    }

    private void loadCarteiraVerso(final CarteiraEntity.Data frente) {
        mGlobals.mSyncService.carteiraVerso(Globals.hashLogin, mCarteira, new Callback<CarteiraVersoEntity>() {
            @Override
            public void success(CarteiraVersoEntity carteiraVersoEntity, Response response) {
                if (!isAdded())
                    return;
                if (carteiraVersoEntity != null && carteiraVersoEntity.Result == Globals.RESULT_SUCCESS && carteiraVersoEntity.Data != null) {
                    exibeCarteira(frente);
                } else if (carteiraVersoEntity != null && carteiraVersoEntity.Result == Globals.RESULT_TOKEN_INVALID) {
                    atualizaLogin();
                } else {
                    exibeCarteira(null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded())
                    exibeCarteira(null);
            }
        });
    }

    private void atualizaLogin() {
        ((ProgressAppCompatActivity) requireActivity()).atualizaLogin(true, new ProgressAppCompatActivity.IAtualizaLoginCaller() {
            @Override
            public void success() {
                if (isAdded())
                    loadCarteira();
            }
        });
    }

    private void exibeCarteira(CarteiraEntity.Data data) {
        List<MaisInformacoesPopup.ViewHolder> viewHolders = new ArrayList<MaisInformacoesPopup.ViewHolder>();
        if (data != null) {
            View view = requireView();
            ((TextView) view.findViewById(R.id.txt_card_operadora)).setText(data.nomeOperadora);
            ((TextView) view.findViewById(R.id.txt_card_ans)).setText(data.ans != null && data.ans.operadora != null ? getString(R.string.lbl_ans) + " " + data.ans.operadora : "");
            ((TextView) view.findViewById(R.id.txt_card_teleatendimento)).setText(data.teleatendimento != null ? getString(R.string.lbl_teleatendimento) + " " + data.teleatendimento : "");

            viewHolders = MaisInformacoesPopup.linhas(
                    getString(R.string.titular), data.nomeTitular,
                    getString(R.string.lbl_cns), data.CNS,
                    getString(R.string.lbl_contrato), data.numeroContrato,
                    getString(R.string.lbl_contratacao), data.dtContratacao,
                    getString(R.string.lbl_fim_cpt), data.dtFinalCpt);
            if (data.carencias != null) {
                for (CarteiraVersoEntity.Data.Carencias carencia : data.carencias) {
                    if (carencia != null)
                        viewHolders.addAll(MaisInformacoesPopup.linhas(carencia.cobertura, carencia.carencia));
                }
            }
        }
        onLoadCarteira(viewHolders);
    }

    /**
     * Waits for the layout that the new texts cause, so the card is captured filled.
     */
    private void onLoadCarteira(final List<MaisInformacoesPopup.ViewHolder> viewHolders) {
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
