package br.com.ralbenia.cliente.helper;

import br.com.ralbenia.cliente.dialog.MaisInformacoesPopup;

import java.util.List;

/**
 * Called by a card fragment once its card is shown, with the card's extra information (empty when
 * the card could not be loaded).
 */
public interface LoadCarteira {
    void onLoadCarteira(List<MaisInformacoesPopup.ViewHolder> viewHolders);
}
