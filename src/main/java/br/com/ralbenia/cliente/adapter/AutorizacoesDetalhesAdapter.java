/*
 * A ListView adapter for the individual authorizations within one request. Each row shows the id,
 * issue date, type and place, and hides a field together with its label when it is empty. A row
 * also shows a status badge coloured through AutorizacoesAdapter.corStatus and a divider under
 * every row but the last. A generate-guide button appears when gerarGuiaPDF is true and passes the
 * row's item to IAutorizacoesDetalhesCaller.onClickGerarGuia. Row views are reused through a
 * RecordHolder kept in the view's tag.
 */
package br.com.ralbenia.cliente.adapter;

import android.content.Context;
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
import br.com.ralbenia.cliente.layout.ButtonCustom;

import java.util.List;

public class AutorizacoesDetalhesAdapter extends ArrayAdapter<AutorizacaoEntity.Data.Autorizacao> {

    /**
     * The constructor's list, shared with ArrayAdapter as its backing list; setData refills it in
     * place.
     */
    private List<AutorizacaoEntity.Data.Autorizacao> mData;
    private Context mContext;
    /**
     * May be null; button taps are then ignored.
     */
    private IAutorizacoesDetalhesCaller mCaller;
    private LayoutInflater mInflater;

    /**
     * Implemented by the host screen; it receives the authorization whose button was tapped.
     */
    public interface IAutorizacoesDetalhesCaller {
        public void onClickGerarGuia(AutorizacaoEntity.Data.Autorizacao item);
    }

    /**
     * The cached child views of one row, stored as the view's tag so lookups run only when a row
     * is first inflated.
     */
    static class RecordHolder {
        public TextView lbl_autorizacao_id;
        public TextView tv_autorizacao_id;
        public TextView lbl_data_emissao;
        public TextView tv_data_emissao;
        public TextView lbl_tipo;
        public TextView tv_tipo;
        public TextView lbl_local;
        public TextView tv_local;
        public ConstraintLayout cl_status;
        public TextView tv_status;
        public ButtonCustom btn_gerar_guia;
        public View vw_line;
    }

    public AutorizacoesDetalhesAdapter(Context ctx, List<AutorizacaoEntity.Data.Autorizacao> data, IAutorizacoesDetalhesCaller caller) {
        super(ctx, R.layout.layout_list_autorizacoes_detalhes, data);
        this.mData = data;
        this.mContext = ctx;
        this.mCaller = caller;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public AutorizacaoEntity.Data.Autorizacao getItem(int position) {
        if (mData != null) {
            return mData.get(position);
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is not null-checked; a null element throws at the first field read.
        final AutorizacaoEntity.Data.Autorizacao item = getItem(position);

        RecordHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_list_autorizacoes_detalhes, parent, false);

            holder = new RecordHolder();
            holder.lbl_autorizacao_id = convertView.findViewById(R.id.lbl_autorizacao_id);
            holder.tv_autorizacao_id = convertView.findViewById(R.id.tv_autorizacao_id);
            holder.lbl_data_emissao = convertView.findViewById(R.id.lbl_data_emissao);
            holder.tv_data_emissao = convertView.findViewById(R.id.tv_data_emissao);
            holder.lbl_tipo = convertView.findViewById(R.id.lbl_tipo);
            holder.tv_tipo = convertView.findViewById(R.id.tv_tipo);
            holder.lbl_local = convertView.findViewById(R.id.lbl_local);
            holder.tv_local = convertView.findViewById(R.id.tv_local);
            holder.cl_status = convertView.findViewById(R.id.cl_status);
            holder.tv_status = convertView.findViewById(R.id.tv_status);
            holder.btn_gerar_guia = convertView.findViewById(R.id.btn_gerar_guia);
            holder.vw_line = convertView.findViewById(R.id.vw_line);
            convertView.setTag(holder);
        } else {
            holder = (RecordHolder) convertView.getTag();
        }

        // Example: a null local hides both lbl_local and tv_local; a recycled row shows them again
        // once local is non-empty.
        setText(holder.lbl_autorizacao_id, holder.tv_autorizacao_id, item.autorizacaoId);
        setText(holder.lbl_data_emissao, holder.tv_data_emissao, item.dtEmissao);
        setText(holder.lbl_tipo, holder.tv_tipo, item.tipo);
        setText(holder.lbl_local, holder.tv_local, item.local);

        // The divider separates rows: with 3 items, positions 0 and 1 show it and position 2 hides
        // it.
        holder.vw_line.setVisibility(position == mData.size() - 1 ? View.GONE : View.VISIBLE);

        // An empty status hides the whole badge. cor is parsed with Color.parseColor, and an
        // empty or unreadable cor falls back to grey.
        if (!TextUtils.isEmpty(item.status)) {
            Globals.setColorStrokeView(mContext, holder.cl_status, AutorizacoesAdapter.corStatus(mContext, item.cor), 4, R.drawable.background_status_primary);
            holder.tv_status.setTextColor(AutorizacoesAdapter.corStatus(mContext, item.cor));
            holder.tv_status.setText(item.status);
            holder.cl_status.setVisibility(View.VISIBLE);
        } else {
            holder.cl_status.setVisibility(View.GONE);
        }

        // The item goes in the button's tag on every bind and the listener reads it at click time,
        // so a recycled button reports the row it shows now. Each bind also replaces the previous
        // listener.
        holder.btn_gerar_guia.setTag(item);
        holder.btn_gerar_guia.setVisibility(item.gerarGuiaPDF ? View.VISIBLE : View.GONE);
        holder.btn_gerar_guia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCaller != null) {
                    mCaller.onClickGerarGuia((AutorizacaoEntity.Data.Autorizacao) view.getTag());
                }
            }
        });

        return convertView;
    }

    /**
     * Same rule as AutorizacoesAdapter.setText: an empty or null texto hides both the label and
     * the value.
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
    public void setData(List<AutorizacaoEntity.Data.Autorizacao> data) {
        if (data != null) {
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }
}
