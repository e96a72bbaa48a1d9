package br.com.ralbenia.cliente;

import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;

/**
 * Opened by SelecaoCarteiraActivity with the chosen "beneficiario".
 */
public class ExtratoActivity extends ServicoActivity {

    @Override
    protected int getServicoId() {
        return DrawerLayoutEntity.ID_EXTRATO_UTILIZACAO;
    }
}
