/*
 * Backs a searchable selection list. Every option is kept, and only the subset the current text
 * leaves is displayed. Filtering goes through the Filter from getFilter, which rebuilds the shown
 * list from the full one and then reports its size to ISearchCaller.setResultados. setData swaps
 * the full list and reruns the last filter text, so new options arrive already filtered. A tap on
 * a row hands its item to the caller.
 */
package br.com.ralbenia.cliente.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.GuiaMedicoEntity;
import br.com.ralbenia.cliente.helper.Validacao;
import br.com.ralbenia.cliente.layout.TextViewCustom;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of the search dialog. mClone keeps the whole list and mData what the filter by nome
 * (accent- and case-insensitive) leaves; every change reports the count to the caller.
 */
public class SearchRecyclerViewAdapter extends RecyclerView.Adapter<SearchRecyclerViewAdapter.MyViewHolder> implements Filterable {
    private ISearchCaller mCaller;
    private List<GuiaMedicoEntity.Data> mClone;
    private List<GuiaMedicoEntity.Data> mData;
    private LayoutInflater mInflater;
    /**
     * Last filter text applied, saved in performFiltering and reused by setData; it starts empty,
     * which keeps every item.
     */
    private String mFiltro = "";

    public interface ISearchCaller {
        void onClick(GuiaMedicoEntity.Data item);

        void setResultados(int resultado);
    }

    public SearchRecyclerViewAdapter(Context context, List<GuiaMedicoEntity.Data> data, ISearchCaller caller) {
        mCaller = caller;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The incoming list is copied, so later changes to it don't show here; null becomes an
        // empty list.
        mClone = new ArrayList<>(data != null ? data : new ArrayList<GuiaMedicoEntity.Data>());
        mData = new ArrayList<>(mClone);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.layout_list_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final GuiaMedicoEntity.Data item = mData.get(position);
        holder.nome.setText(item.nome);
        // INVISIBLE rather than GONE keeps the mark's space, so rows keep the same layout whether
        // or not they are selected.
        holder.selecionado.setVisibility(item.selecionado ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCaller != null) mCaller.onClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * A null list empties the dialog. The current filter text is applied to the new list.
     */
    public void setData(List<GuiaMedicoEntity.Data> data) {
        mClone = new ArrayList<>(data != null ? data : new ArrayList<GuiaMedicoEntity.Data>());
        // Filter.filter runs asynchronously, so the shown list and the reported count update after
        // this method returns, not at once.
        getFilter().filter(mFiltro);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextViewCustom nome;
        public ImageView selecionado;

        public MyViewHolder(View itemView) {
            super(itemView);
            nome = itemView.findViewById(R.id.tv_nome);
            selecionado = itemView.findViewById(R.id.img_selecionado);
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call; it keeps nothing of its own and works only on the
        // adapter's fields.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // This runs on a worker thread; mFiltro is written here and read again by setData.
                mFiltro = constraint == null ? "" : constraint.toString();
                List<GuiaMedicoEntity.Data> list = new ArrayList<>();
                for (GuiaMedicoEntity.Data item : mClone) {
                    // Text that is blank or only whitespace keeps every item. Otherwise the
                    // trimmed text is checked against nome by Validacao.contains, so " car " is
                    // matched as "car".
                    if (TextUtils.isEmpty(mFiltro.trim()) || Validacao.contains(item.nome, mFiltro.trim())) {
                        list.add(item);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = list;
                filterResults.count = list.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The filtered list replaces the shown one, and the count sent to the caller is
                // its size, for example 3 when 3 of 10 options match.
                mData = (List<GuiaMedicoEntity.Data>) results.values;
                notifyDataSetChanged();
                if (mCaller != null) mCaller.setResultados(mData.size());
            }
        };
    }
}
