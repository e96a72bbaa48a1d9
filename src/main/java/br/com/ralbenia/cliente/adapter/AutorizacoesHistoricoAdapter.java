/*
 * A ListView adapter that draws an authorization's history as a vertical stepper, one status per
 * row. The last row is the current step: it gets its own marker and is the only row that shows its
 * detail message in a card. The first row hides the connecting line above it. Row views are reused
 * through a RecordHolder kept in each view's tag, and setData refills the shared list in place.
 */
package br.com.ralbenia.cliente.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.AutorizacaoEntity;

import java.util.List;

public class AutorizacoesHistoricoAdapter extends ArrayAdapter<AutorizacaoEntity.Data.Historico> {

    /**
     * The constructor's list, also the ArrayAdapter's backing list.
     */
    private List<AutorizacaoEntity.Data.Historico> mData;
    private Context mContext;
    private LayoutInflater mInflater;

    static class RecordHolder {
        public View vw_stepper;
        public View vw_line_top;
        public TextView tv_status;
        public CardView cv_mensagem;
        public TextView tv_mensagem;
    }

    public AutorizacoesHistoricoAdapter(Context ctx, List<AutorizacaoEntity.Data.Historico> data) {
        super(ctx, R.layout.layout_list_autorizacoes_historico, data);
        this.mData = data;
        this.mContext = ctx;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public AutorizacaoEntity.Data.Historico getItem(int position) {
        if (mData != null) {
            return mData.get(position);
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is not null-checked; a null element throws at item.status.
        final AutorizacaoEntity.Data.Historico item = getItem(position);

        RecordHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_list_autorizacoes_historico, parent, false);

            holder = new RecordHolder();
            holder.vw_stepper = convertView.findViewById(R.id.vw_stepper);
            holder.vw_line_top = convertView.findViewById(R.id.line_top);
            holder.tv_status = convertView.findViewById(R.id.tv_status);
            holder.cv_mensagem = convertView.findViewById(R.id.card_view);
            holder.tv_mensagem = convertView.findViewById(R.id.tv_mensagem);

            convertView.setTag(holder);
        } else {
            holder = (RecordHolder) convertView.getTag();
        }

        holder.tv_status.setText(item.status);
        // Example with 3 entries: positions 0 and 1 get the checked marker, and position 2 (2+1 ==
        // 3) gets the current marker.
        holder.vw_stepper.setBackgroundResource(position+1 == getCount() ? R.drawable.shape_stepper_current : R.drawable.shape_stepper_checked);
        // The first step has no earlier step to connect to, so its top line is hidden.
        holder.vw_line_top.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        holder.tv_mensagem.setText(item.detalhe);
        // The detail text is set on every row, but only the last row makes it and its card
        // visible.
        holder.tv_mensagem.setVisibility(position+1 == getCount() ? View.VISIBLE : View.GONE);
        holder.cv_mensagem.setVisibility(position+1 == getCount() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the contents are replaced and
     * the stepper is redrawn, which moves the current marker to the new last entry.
     */
    public void setData(List<AutorizacaoEntity.Data.Historico> data) {
        if (data != null) {
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }
}
