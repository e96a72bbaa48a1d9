package br.com.ralbenia.cliente.helper;

/**
 * Callbacks of MyLocationBusiness: the position arrived, then its address.
 */
public interface IMyLocationCaller {
    void localizacaoAtualOk();

    void enderecoOk();
}
