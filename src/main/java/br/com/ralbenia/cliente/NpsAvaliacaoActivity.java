/*
 * Opens the evaluation under the telemedicine service or the odonto NPS service, showing the
 * evaluation id as its text.
 */
package br.com.ralbenia.cliente;

import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;

/**
 * Opened by TelemedicinaMinhasConsultaMKActivity with "id_avaliacao" (long) and "telemedicina".
 */
public class NpsAvaliacaoActivity extends ServicoActivity {

    @Override
    protected int getServicoId() {
        return getIntent().getBooleanExtra("telemedicina", false) ? DrawerLayoutEntity.ID_TELEMEDICINA : DrawerLayoutEntity.ID_TOKEN_NPS_ODONTO;
    }

    @Override
    protected CharSequence getTexto() {
        // Without the extra, the text is 0.
        return String.valueOf(getIntent().getLongExtra("id_avaliacao", 0));
    }
}
