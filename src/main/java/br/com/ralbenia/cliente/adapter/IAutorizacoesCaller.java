package br.com.ralbenia.cliente.adapter;

import br.com.ralbenia.cliente.entity.AutorizacaoEntity;

/**
 * Row tap of the authorization list.
 */
public interface IAutorizacoesCaller {
    void onClick(AutorizacaoEntity.Data autorizacao);
}
