package br.com.ralbenia.cliente.helper;

import br.com.ralbenia.cliente.entity.PesquisaSatisfacaoEntity;

/**
 * Answer of Globals.getPesquisaSatisfacao and postPesquisaSatisfacao; null when there is no survey.
 */
public interface IGetPesquisaSatisfacao {
    void onGetPesquisaSatisfacao(PesquisaSatisfacaoEntity.Get value);
}
