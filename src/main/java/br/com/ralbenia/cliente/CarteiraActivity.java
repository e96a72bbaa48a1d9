package br.com.ralbenia.cliente;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;

/**
 * Base of the screens that lay out the card's extra information (label over value) in one or two
 * columns, and that keep the back of the card as tall as the front.
 */
public abstract class CarteiraActivity extends ProgressAppCompatActivity {

    /**
     * Sets the height of the back of the card.
     */
    public abstract void setHeight(int height);

    /**
     * Height of the front of the card.
     */
    public abstract int getHeight();

    public void fillLayoutDuasColunas(LinearLayout linearLayout, String valor1, String label1, String valor2, String label2) {
        View linha = LayoutInflater.from(this).inflate(R.layout.layout_carteira_campos, linearLayout, false);
        setCampo(linha, R.id.txt_campo_label_1, R.id.txt_campo_valor_1, label1, valor1);
        setCampo(linha, R.id.txt_campo_label_2, R.id.txt_campo_valor_2, label2, valor2);
        linearLayout.addView(linha);
    }

    /**
     * The second column stays in the row, empty, so the first keeps the same width as in the rows
     * with two columns.
     */
    public void fillLayoutUmaColuna(LinearLayout linearLayout, String valor, String label) {
        View linha = LayoutInflater.from(this).inflate(R.layout.layout_carteira_campos, linearLayout, false);
        setCampo(linha, R.id.txt_campo_label_1, R.id.txt_campo_valor_1, label, valor);
        linearLayout.addView(linha);
    }

    private void setCampo(View linha, int idLabel, int idValor, String label, String valor) {
        ((TextView) linha.findViewById(idLabel)).setText(TextUtils.isEmpty(label) ? "" : label);
        ((TextView) linha.findViewById(idValor)).setText(TextUtils.isEmpty(valor) ? "" : valor);
    }
}
