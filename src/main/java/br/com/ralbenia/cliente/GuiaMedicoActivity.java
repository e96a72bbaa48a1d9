package br.com.ralbenia.cliente;

import android.os.Bundle;

import br.com.ralbenia.cliente.fragment.GuiaMedicoFragment;

/**
 * Hosts the full search form of the doctor guide (GuiaMedicoFragment), titled by "servico_id".
 */
public class GuiaMedicoActivity extends ServicoActivity {

    @Override
    protected int getServicoId() {
        return getIntent().getIntExtra("servico_id", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_servico, GuiaMedicoFragment.newInstance(false)).commit();
    }
}
