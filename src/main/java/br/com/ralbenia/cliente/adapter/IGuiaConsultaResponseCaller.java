package br.com.ralbenia.cliente.adapter;

import br.com.ralbenia.cliente.entity.GuiaConsultaResponseEntity;

/**
 * Clicks of the provider list (GuiaConsultaResponseAdapter) and its request for the next page.
 */
public interface IGuiaConsultaResponseCaller {
    void onClick(GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador prestador);

    void onClickFavorito(GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador prestador, IGuiaConsultaReturnCaller caller);

    /**
     * tipo 1 = specialties, 2 = practice area, 3 = services.
     */
    void onClickVerTodos(int tipo, GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador prestador);

    void newPage(int page);

    interface IGuiaConsultaReturnCaller {
        void onReturnFavorito(boolean isSucess);
    }
}
