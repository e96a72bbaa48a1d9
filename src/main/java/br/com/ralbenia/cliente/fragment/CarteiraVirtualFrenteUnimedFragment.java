/*
 * Fills the front side used in the shared card image. loadCarteira takes the card from Globals'
 * cache for the current login, or asks the base class to fetch only the front. Either way,
 * exibeCarteira sets the product, name and number texts and builds label and value rows for the
 * remaining fields. Those rows go to onLoadCarteira, which reports them once the card is laid out,
 * and an empty list is reported when loading failed.
 */
package br.com.ralbenia.cliente.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.dialog.MaisInformacoesPopup;
import br.com.ralbenia.cliente.entity.CarteiraEntity;
import br.com.ralbenia.cliente.helper.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * Front of the card for the shared image: product, name and number on the card, the rest as extra
 * information (an empty list when the card could not be loaded). The card comes from Globals'
 * cache, or from the server (carteira) when not cached.
 */
public class CarteiraVirtualFrenteUnimedFragment extends CarteiraCompartilharFragment {

    /**
     * The compartilhar flag is accepted, but only the card number goes into the arguments.
     */
    public static CarteiraVirtualFrenteUnimedFragment newInstance(String carteira, boolean compartilhar) {
        CarteiraVirtualFrenteUnimedFragment fragment = new CarteiraVirtualFrenteUnimedFragment();
        fragment.setArguments(args(carteira));
        return fragment;
    }

    /**
     * Height of the card; 0 until it is laid out.
     */
    public int getHeight() {
        // A 0 from here makes the back's setHeight leave its own height unchanged.
        return mCard != null ? mCard.getHeight() : 0;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_carteira_frente_compartilhar;
    }

    @Override
    protected void loadCarteira() {
        CarteiraEntity cache = mGlobals.getCacheCarteira(Globals.currentLogin, mCarteira);
        // A cached entry without Data counts as not cached, and the card is fetched from the
        // server.
        if (cache != null && cache.Data != null) {
            exibeCarteira(cache.Data);
            return;
        }

        // false fetches only the front, because this side needs no back request.
        buscaCarteira(false);
    }

    @Override
    protected void exibeCarteira(CarteiraEntity.Data data) {
        List<MaisInformacoesPopup.ViewHolder> viewHolders = new ArrayList<MaisInformacoesPopup.ViewHolder>();
        if (data != null) {
            // This is reached from onViewCreated on a cache hit, and from the base class's
            // callbacks only after their isAdded check.
            View view = requireView();
            ((TextView) view.findViewById(R.id.txt_card_produto)).setText(data.nomeProduto);
            ((TextView) view.findViewById(R.id.txt_card_nome)).setText(!TextUtils.isEmpty(data.nomeSocial) ? data.nomeSocial : data.beneficiario);
            ((TextView) view.findViewById(R.id.txt_card_numero)).setText(data.carteira);

            // The social name, when present, is shown instead of the registered name on the card.
            // The remaining fields become rows in the order of these label and value pairs.
            viewHolders = MaisInformacoesPopup.linhas(
                    getString(R.string.lbl_nascimento), data.dtNascimento,
                    getString(R.string.lbl_vigencia), data.dtVigencia,
                    getString(R.string.lbl_validade), data.dtValidade,
                    getString(R.string.lbl_via), data.via,
                    getString(R.string.lbl_acomodacao), data.acomodacao,
                    getString(R.string.lbl_abrangencia), data.abrangencia,
                    getString(R.string.lbl_segmentacao), data.segmentacaoAssistencial,
                    getString(R.string.lbl_tipo_contratacao), data.tipoContratacao,
                    getString(R.string.lbl_rede_atendimento), data.redeAtendimento,
                    getString(R.string.lbl_atendimento), data.atendimento,
                    getString(R.string.lbl_contratante), data.contratante,
                    getString(R.string.lbl_cobertura_parcial), data.coberturaParcial);
        }
        // This runs for null data too, so a waiting listener gets an empty list instead of no call
        // at all.
        onLoadCarteira(viewHolders);
    }
}
