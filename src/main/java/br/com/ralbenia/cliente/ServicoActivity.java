package br.com.ralbenia.cliente;

import android.os.Bundle;
import android.widget.TextView;

import br.com.ralbenia.cliente.entity.BeneficiarioEntity;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;
import br.com.ralbenia.cliente.layout.TitleCustom;

/**
 * Base of the plain service screens: the toolbar titled by the service and a text with the
 * beneficiary (extra "beneficiario") or the ids the screen was given.
 */
public abstract class ServicoActivity extends ProgressAppCompatActivity {

    protected BeneficiarioEntity mBeneficiario;

    protected abstract int getServicoId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBeneficiario = (BeneficiarioEntity) getIntent().getSerializableExtra("beneficiario");
        setContentView(R.layout.activity_servico, Globals.getServicoUrlTituloAnalytics((Globals) getApplicationContext(), getServicoId()));

        TitleCustom.setTitle(this, getTitulo());
        ((TextView) findViewById(R.id.txt_servico)).setText(getTexto());
    }

    /**
     * The service's description in the dashboard.
     */
    protected String getTitulo() {
        return Globals.getDescricaoServico(mGlobals, getServicoId());
    }

    protected CharSequence getTexto() {
        return mBeneficiario != null ? mBeneficiario.nome + " - " + mBeneficiario.carteira : "";
    }
}
