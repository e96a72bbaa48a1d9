/*
 * Shows the terms-of-use text from the intent on the ServicoActivity layout, with an accept button
 * and a refuse button. Accepting returns RESULT_OK to the caller. Refusing and Back both go
 * through recusar, which posts a TermoEventBus carrying true on the default EventBus before
 * finishing.
 */
package br.com.ralbenia.cliente;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import br.com.ralbenia.cliente.domain.TermoEventBus;

import de.greenrobot.event.EventBus;

/**
 * Shows the terms of use ("termoAceite", text or HTML) opened by MainPortalFragment. Accepting
 * closes with RESULT_OK; refusing (or leaving with back) posts TermoEventBus with logout, which
 * MainPortalFragment answers by signing out.
 */
public class TermoUsoActivity extends ServicoActivity {

    @Override
    protected int getServicoId() {
        return 0;
    }

    @Override
    protected String getTitulo() {
        return getString(R.string.termo_de_uso);
    }

    @Override
    protected CharSequence getTexto() {
        String termo = getIntent().getStringExtra("termoAceite");
        // A missing extra is shown as empty text, so null is never passed to Html.fromHtml.
        return Html.fromHtml(termo != null ? termo : "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The button row is revealed here. The refuse button is also made visible explicitly,
        // while the accept button keeps whatever visibility the layout gives it.
        findViewById(R.id.ll_botoes).setVisibility(View.VISIBLE);

        Button btnRecusar = findViewById(R.id.btn_recusar);
        btnRecusar.setVisibility(View.VISIBLE);
        btnRecusar.setText(R.string.recusar);
        btnRecusar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recusar();
            }
        });

        Button btnAceitar = findViewById(R.id.btn_aceitar);
        btnAceitar.setText(R.string.aceitar);
        btnAceitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        recusar();
    }

    /**
     * No result is set on this path, so the caller receives the default canceled result; the
     * refusal reaches subscribers only through the posted event.
     */
    private void recusar() {
        EventBus.getDefault().post(new TermoEventBus(true));
        finish();
    }
}
