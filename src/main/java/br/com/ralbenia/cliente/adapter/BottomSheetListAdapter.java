package br.com.ralbenia.cliente.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.layout.TextViewCustom;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one text row per entry of mData, with an optional icon taken from mIcon at the same
 * position.
 */
public class BottomSheetListAdapter extends RecyclerView.Adapter<BottomSheetListAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<String> mData;
    private List<Integer> mIcon;
    private IBottomSheetListCaller mCaller;

    public BottomSheetListAdapter(Context context, List<String> dados, List<Integer> icones, IBottomSheetListCaller caller) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = dados;
        this.mIcon = icones;
        this.mContext = context;
        this.mCaller = caller;
    }

    @Override
    public BottomSheetListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_row_show_dialog, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BottomSheetListAdapter.ViewHolder holder, int position) {
        String row = mData.get(position);
        // Null or empty entries keep their slot in the list but show neither text nor icon.
        if (! TextUtils.isEmpty(row)) {
            holder.tv_descricao.setVisibility(View.VISIBLE);
            // The position is kept in the tag so onClick can report it from the clicked view
            // alone.
            holder.tv_descricao.setTag(position);
            holder.tv_descricao.setText(row);

            // A non-empty mIcon is indexed by the row position, so it needs at least as many
            // entries as mData. An entry of 0 means that row has no icon.
            if (mIcon != null && mIcon.size() > 0 && mIcon.get(position) != 0) {
                int icone = mIcon.get(position);
                holder.img_icon.setVisibility(View.VISIBLE);
                holder.img_icon.setImageDrawable(mContext.getResources().getDrawable(icone));
            } else {
                holder.img_icon.setVisibility(View.GONE);
            }
        } else {
            holder.tv_descricao.setVisibility(View.GONE);
            holder.img_icon.setVisibility(View.GONE);
            // A recycled holder would otherwise still report the earlier row's position and text.
            holder.tv_descricao.setTag(null);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public String getItem(int position) {
        return mData.get(position);
    }

    public List<String> getData() {
        return mData;
    }


    /**
     * Método para atualizar dados do objeto
     * @param data
     * @param icones
     */
    public void setData(List<String> data, List<Integer> icones) {
        // Clears and refills the list given to the constructor instead of replacing it, from a copy
        // of data, which may be that same list. Null data leaves the adapter empty. Null icones
        // keeps the previous icons; other icones replace them (the constructor's may be null).
        if (data != null) data = new ArrayList<>(data);
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        if (icones != null) {
            mIcon = new ArrayList<>(icones);
        }
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextViewCustom tv_descricao;
        ImageView img_icon;

        ViewHolder(View itemView) {
            super(itemView);
            tv_descricao = itemView.findViewById(R.id.show_title);
            img_icon = itemView.findViewById(R.id.show_icon);

            // This list never shows the row divider.
            View vw_divider = itemView.findViewById(R.id.vw_divider);
            vw_divider.setVisibility(View.GONE);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads back the position and text stored on the title when the row was bound. An
            // empty row has no position and reports nothing.
            final TextViewCustom tvClicado = view.findViewById(R.id.show_title);
            if (tvClicado != null && tvClicado.getTag() != null) {
                mCaller.onClickOpcao((Integer)tvClicado.getTag(), (String) tvClicado.getText());
            }
        }
    }

    public interface IBottomSheetListCaller {
        void onClickOpcao(int posicao, String descricao);
    }
}
