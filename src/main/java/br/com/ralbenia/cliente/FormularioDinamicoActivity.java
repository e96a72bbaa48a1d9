package br.com.ralbenia.cliente;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * The form of a service ("idTela", optionally "formularioDefault"). Continuar answers RESULT_OK,
 * which SelecaoCarteiraActivity and TelemedicinaMinhasConsultaMKActivity take as the registration
 * data (idTela 2010) being confirmed.
 */
public class FormularioDinamicoActivity extends ServicoActivity {

    @Override
    protected int getServicoId() {
        return getIntent().getIntExtra("idTela", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.ll_botoes).setVisibility(View.VISIBLE);
        Button btnContinuar = findViewById(R.id.btn_aceitar);
        btnContinuar.setText(R.string.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
}
