package br.com.ralbenia.cliente.dialog;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The card's extra information, as rows of up to two label and value pairs.
 */
public class MaisInformacoesPopup {

    public static class ViewHolder {
        public String valor1;
        public String lbl1;
        public String valor2;
        public String lbl2;

        public ViewHolder(String lbl1, String valor1, String lbl2, String valor2) {
            this.lbl1 = lbl1;
            this.valor1 = valor1;
            this.lbl2 = lbl2;
            this.valor2 = valor2;
        }
    }

    /**
     * Takes label, value, label, value… and pairs the fields that have a value two to a row, in
     * order; an odd last field gets a row of its own.
     */
    public static List<ViewHolder> linhas(String... labelValor) {
        List<ViewHolder> linhas = new ArrayList<ViewHolder>();
        ViewHolder linha = null;
        for (int i = 0; i + 1 < labelValor.length; i += 2) {
            if (TextUtils.isEmpty(labelValor[i + 1]))
                continue;
            if (linha == null) {
                linha = new ViewHolder(labelValor[i], labelValor[i + 1], null, null);
                linhas.add(linha);
            } else {
                linha.lbl2 = labelValor[i];
                linha.valor2 = labelValor[i + 1];
                linha = null;
            }
        }
        return linhas;
    }
}
