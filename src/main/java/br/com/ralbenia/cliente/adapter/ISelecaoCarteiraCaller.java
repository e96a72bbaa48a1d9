package br.com.ralbenia.cliente.adapter;

import br.com.ralbenia.cliente.entity.BeneficiarioEntity;

/**
 * Answers of SelecaoCarteiraAdapter: the row's action, and its second button.
 */
public interface ISelecaoCarteiraCaller {
    void onClick(BeneficiarioEntity beneficiario, String numero, String senha);

    void onClickCompartilhar(BeneficiarioEntity beneficiario);
}
