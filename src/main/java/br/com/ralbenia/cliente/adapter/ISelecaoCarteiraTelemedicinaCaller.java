package br.com.ralbenia.cliente.adapter;

import br.com.ralbenia.cliente.entity.SelecaoDependenteResponseEntity;

/**
 * Answer of SelecaoCarteiraAdapterTelemedicina: the beneficiary chosen as the patient.
 */
public interface ISelecaoCarteiraTelemedicinaCaller {
    void onClick(SelecaoDependenteResponseEntity.Data carteira);
}
