package br.com.ralbenia.cliente.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.dialog.MaisInformacoesPopup;
import br.com.ralbenia.cliente.entity.CarteiraEntity;
import br.com.ralbenia.cliente.entity.CarteiraVersoEntity;
import br.com.ralbenia.cliente.helper.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * Back of the card for the shared image: operator, ANS and teleservice on the card, the holder,
 * contract and waiting periods as extra information. Like the back on CarteiraVirtualActivity, it
 * shows the front's data and only when the back exists too (Globals' cache, or the server's
 * carteira and carteiraVerso); otherwise the list is empty.
 */
public class CarteiraVirtualVersoUnimedFragment extends CarteiraCompartilharFragment {

    public static CarteiraVirtualVersoUnimedFragment newInstance(String carteira, boolean compartilhar) {
        CarteiraVirtualVersoUnimedFragment fragment = new CarteiraVirtualVersoUnimedFragment();
        fragment.setArguments(args(carteira));
        return fragment;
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
    protected int getLayout() {
        return R.layout.fragment_carteira_verso_compartilhar;
    }

    @Override
    protected void loadCarteira() {
        CarteiraEntity frente = mGlobals.getCacheCarteira(Globals.currentLogin, mCarteira);
        CarteiraVersoEntity verso = mGlobals.getCarteiraVerso_(Globals.currentLogin, mCarteira);
        if (frente != null && frente.Data != null && verso != null && verso.Data != null) {
            exibeCarteira(frente.Data);
            return;
        }

        buscaCarteira(true);
    }

    @Override
    protected void exibeCarteira(CarteiraEntity.Data data) {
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
}
