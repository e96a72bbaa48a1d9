/*
 * A ListView adapter for authorization requests. getView reuses row views through a RecordHolder
 * kept in each view's tag. It then draws one of two forms: when status is non-null it shows the
 * guide number, request date, type and a status badge coloured from cor; when status is null only
 * a placeholder label shows. Each row view gets one click listener that reads the item from
 * autorizacao_guia's tag and forwards it to IAutorizacoesCaller.onClick, so the binding code must
 * keep that tag current. corStatus is package-visible and shared with AutorizacoesDetalhesAdapter.
 */
package br.com.ralbenia.cliente.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.AutorizacaoEntity;
import br.com.ralbenia.cliente.helper.Globals;

import java.util.List;

public class AutorizacoesAdapter extends ArrayAdapter<AutorizacaoEntity.Data> {

    /**
     * The constructor's list, also passed to ArrayAdapter as its backing list; setData refills it
     * in place.
     */
    private List<AutorizacaoEntity.Data> mData;
    /**
     * Called on each tap of a full row without a null check, so it has to be non-null.
     */
    private IAutorizacoesCaller mCaller;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * The cached child views of one row, stored as the row view's tag so findViewById runs only
     * when a row is first inflated.
     */
    static class RecordHolder {
        public TextView autorizacao_guia;
        public TextView autorizacao_data_solicitacao;
        public TextView lbl_autorizacao_guia;
        public TextView lbl_autorizacao_data_solicitacao;
        public TextView tv_status;
        public ConstraintLayout cl_status;
        public TextView autorizacao_label;
        public TextView lbl_autorizacao_medico;
        public TextView autorizacao_medico;
        public TextView lbl_autorizacao_tipo;
        public TextView autorizacao_tipo;
        public ConstraintLayout cl_ver_detalhes;
    }

    public AutorizacoesAdapter(Context ctx, List<AutorizacaoEntity.Data> data, IAutorizacoesCaller caller) {
        super(ctx, R.layout.layout_list_autorizacoes, data);
        this.mData = data;
        this.mCaller = caller;
        this.mContext = ctx;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public AutorizacaoEntity.Data getItem(int position) {
        if (mData != null) {
            return mData.get(position);
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is not null-checked; a null element throws at item.status below.
        final AutorizacaoEntity.Data item = getItem(position);

        RecordHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_list_autorizacoes, parent, false);

            holder = new RecordHolder();
            holder.lbl_autorizacao_guia = convertView.findViewById(R.id.lbl_autorizacao_guia);
            holder.autorizacao_guia = convertView.findViewById(R.id.autorizacao_guia);
            holder.lbl_autorizacao_data_solicitacao = convertView.findViewById(R.id.lbl_autorizacao_data_solicitacao);
            holder.autorizacao_data_solicitacao = convertView.findViewById(R.id.autorizacao_data_solicitacao);
            holder.tv_status = convertView.findViewById(R.id.tv_status);
            holder.cl_status = convertView.findViewById(R.id.cl_status);
            holder.autorizacao_label = convertView.findViewById(R.id.autorizacao_label);
            holder.lbl_autorizacao_medico = convertView.findViewById(R.id.lbl_medico);
            holder.autorizacao_medico = convertView.findViewById(R.id.autorizacao_medico);
            holder.lbl_autorizacao_tipo = convertView.findViewById(R.id.lbl_tipo);
            holder.autorizacao_tipo = convertView.findViewById(R.id.tv_tipo);
            holder.cl_ver_detalhes = convertView.findViewById(R.id.cl_ver_detalhes);

            // Created only for newly inflated rows. It finds the holder and item through tags at
            // click time, so a recycled row reports the item it shows now. Placeholder rows have a
            // null tag and ignore the tap.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecordHolder holder = (RecordHolder) v.getTag();
                    if (holder != null) {
                        AutorizacaoEntity.Data item = (AutorizacaoEntity.Data) holder.autorizacao_guia.getTag();
                        if (item != null) mCaller.onClick(item);
                    }
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (RecordHolder) convertView.getTag();
        }

        // Only null selects the placeholder; an empty status string still gets the full card.
        if (item.status != null) {
            holder.autorizacao_label.setVisibility(View.GONE);

            holder.lbl_autorizacao_guia.setVisibility(View.VISIBLE);
            holder.autorizacao_guia.setVisibility(View.VISIBLE);
            holder.lbl_autorizacao_data_solicitacao.setVisibility(View.VISIBLE);
            holder.autorizacao_data_solicitacao.setVisibility(View.VISIBLE);
            holder.lbl_autorizacao_tipo.setVisibility(View.VISIBLE);
            holder.autorizacao_tipo.setVisibility(View.VISIBLE);
            holder.lbl_autorizacao_medico.setVisibility(View.VISIBLE);
            holder.autorizacao_medico.setVisibility(View.VISIBLE);
            holder.cl_ver_detalhes.setVisibility(View.VISIBLE);
            holder.cl_status.setVisibility(View.VISIBLE);

            // Read by the click listener; it must be set on every bind so a recycled view doesn't
            // report an earlier item.
            holder.autorizacao_guia.setTag(item);
            holder.autorizacao_guia.setText(item.guia);
            // The type line and its label are hidden when item.tipo is empty.
            setText(holder.lbl_autorizacao_tipo,  holder.autorizacao_tipo,  item.tipo);
            // Always passes null, so the doctor line made visible above is hidden again on every
            // full row.
            setText(holder.lbl_autorizacao_medico, holder.autorizacao_medico,  null);

            // cor is a string that Color.parseColor accepts, such as "#RRGGBB". An empty, null or
            // unreadable cor falls back to grey.
            Globals.setColorStrokeView(mContext, holder.cl_status, corStatus(mContext, item.cor), 4, R.drawable.background_status_primary);
            holder.tv_status.setTextColor(corStatus(mContext, item.cor));
            holder.tv_status.setText(item.status);

            holder.autorizacao_data_solicitacao.setText(item.dtSolicitacao);
        } else {
            // Placeholder row: every data view is GONE, leaving only autorizacao_label.
            holder.lbl_autorizacao_guia.setVisibility(View.GONE);
            holder.autorizacao_guia.setVisibility(View.GONE);
            holder.lbl_autorizacao_data_solicitacao.setVisibility(View.GONE);
            holder.autorizacao_data_solicitacao.setVisibility(View.GONE);
            holder.lbl_autorizacao_tipo.setVisibility(View.GONE);
            holder.autorizacao_tipo.setVisibility(View.GONE);
            holder.lbl_autorizacao_medico.setVisibility(View.GONE);
            holder.autorizacao_medico.setVisibility(View.GONE);
            holder.cl_ver_detalhes.setVisibility(View.GONE);
            holder.cl_status.setVisibility(View.GONE);

            holder.autorizacao_label.setVisibility(View.VISIBLE);
            // Clearing the tag makes a recycled placeholder ignore taps instead of reporting the
            // item it showed before.
            holder.autorizacao_guia.setTag(null);
        }


        return convertView;
    }

    /**
     * The status colour: cor as Color.parseColor reads it, or grey when cor is empty or unreadable
     * (such as a missing '#'). Also used by AutorizacoesDetalhesAdapter.
     */
    static int corStatus(Context context, String cor) {
        try {
            // parseColor also takes the "#AARRGGBB" form with alpha; for example, "#80FF0000" is
            // half-transparent red.
            if (!TextUtils.isEmpty(cor)) return Color.parseColor(cor);
        } catch (IllegalArgumentException e) {
            // grey, as for an empty cor
        }
        return context.getResources().getColor(R.color.background_color_grey);
    }

    /**
     * Shows or hides a label together with its value. An empty or null texto hides both and leaves
     * the old text in the hidden view.
     */
    private void setText(TextView label, TextView tv, String texto) {
        if (!TextUtils.isEmpty(texto)) {
            label.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            tv.setText(texto);
        } else {
            label.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the contents are replaced in
     * place and the list is redrawn.
     */
    public void setData(List<AutorizacaoEntity.Data> data) {
        if (data != null) {
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

}
