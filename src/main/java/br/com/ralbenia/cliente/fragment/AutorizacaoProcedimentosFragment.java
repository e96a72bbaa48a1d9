/*
 * Builds one row per procedure of the authorization from the arguments. Each row is inflated from
 * layout_list_autorizacao_procedimento and added to ll_procedimentos, with no list adapter. With
 * no authorization or no procedures, the container stays empty.
 */
package br.com.ralbenia.cliente.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.AutorizacaoEntity;

import java.text.DecimalFormat;

/**
 * Tab "procedimentos" of an authorization: code, name, status and the quantities asked for and
 * authorized of each procedure.
 */
public class AutorizacaoProcedimentosFragment extends AutorizacaoAbaFragment {

    public static AutorizacaoProcedimentosFragment newInstance(AutorizacaoEntity.Data autorizacao) {
        return comAutorizacao(new AutorizacaoProcedimentosFragment(), autorizacao);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_autorizacao_procedimentos, container, false);
        AutorizacaoEntity.Data autorizacao = getAutorizacao();
        LinearLayout llProcedimentos = view.findViewById(R.id.ll_procedimentos);
        // "0.##" drops trailing zeros and keeps at most two decimals, so 2.0 shows as "2", 1.5 as
        // "1.5" and 2.333 as "2.33".
        DecimalFormat quantidade = new DecimalFormat("0.##");
        if (autorizacao != null && autorizacao.procedimentos != null) {
            for (AutorizacaoEntity.Data.Procedimentos procedimento : autorizacao.procedimentos) {
                // Passing false for attachToRoot lets the row be filled before addView, while the
                // container still supplies its layout parameters.
                View row = inflater.inflate(R.layout.layout_list_autorizacao_procedimento, llProcedimentos, false);
                ((TextView) row.findViewById(R.id.tv_codigo)).setText(procedimento.codigo);
                ((TextView) row.findViewById(R.id.tv_nome)).setText(procedimento.nome);
                TextView status = row.findViewById(R.id.tv_status);
                status.setText(procedimento.status);
                // An empty status hides the label instead of leaving a blank line in the row.
                status.setVisibility(TextUtils.isEmpty(procedimento.status) ? View.GONE : View.VISIBLE);
                try {
                    // parseColor accepts forms such as "#RRGGBB". Any other text throws
                    // IllegalArgumentException, which the catch below absorbs.
                    if (!TextUtils.isEmpty(procedimento.cor)) status.setTextColor(Color.parseColor(procedimento.cor));
                } catch (IllegalArgumentException e) {
                    // keeps the layout's colour
                }
                ((TextView) row.findViewById(R.id.tv_quantidade)).setText(getString(R.string.quantidade_solicitada_autorizada,
                        quantidade.format(procedimento.qtdSolicitada), quantidade.format(procedimento.qtdAutorizada)));
                llProcedimentos.addView(row);
            }
        }
        return view;
    }
}
