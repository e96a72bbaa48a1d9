/*
 * Shows a searchable list of guide entries in a RecyclerView, grouped under generated section
 * headers. The caller's full list is kept in mClone, and mData holds the rows on screen.
 * getFilter(String, boolean) runs the shared Filter: performFiltering picks matching entries from
 * mClone off the main thread, then publishResults groups them by type behind header rows, swaps
 * mData and redraws. Taps on non-header rows go to the caller, which is also asked to search on
 * its own when an automatic search leaves at most one match.
 */
package br.com.ralbenia.cliente.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.GuiaMedicoEntity;
import br.com.ralbenia.cliente.helper.Validacao;

import java.util.ArrayList;
import java.util.List;

public class GuiaMedicoFiltroAdapter extends RecyclerView.Adapter<GuiaMedicoFiltroAdapter.MyViewHolder> implements Filterable{
    public IGuiaMedicoFiltroAdapterCaller mCaller;
    /**
     * Full list that every query searches instead of mData, so widening a query can bring back
     * entries an earlier query removed.
     */
    protected List<GuiaMedicoEntity.GuiaMedicoList> mClone;
    /**
     * Rows currently shown, including header rows once a filter has run; adapter positions index
     * into this list.
     */
    protected List<GuiaMedicoEntity.GuiaMedicoList> mData;
    private Context mContext;
    private String mFiltro;
    private LayoutInflater mInflater;
    /**
     * Set for each query by getFilter(String, boolean) and read in publishResults to decide
     * whether to ask the caller for an automatic search.
     */
    private boolean mBuscaAutomatica;
    /** One filter for all queries, so a newer query replaces an older one still pending. */
    private Filter mFilter;

    public interface IGuiaMedicoFiltroAdapterCaller {
        void onClickBuscaAutomatica();

        void onGuiaMedicoFiltroAdapterClick(GuiaMedicoEntity.GuiaMedicoList item);
    }

    public GuiaMedicoFiltroAdapter(Context context, List<GuiaMedicoEntity.GuiaMedicoList> data, IGuiaMedicoFiltroAdapterCaller caller) {
        mData = data;
        // data must be an ArrayList, or this cast throws ClassCastException; mData keeps the
        // caller's list object while mClone is a shallow copy of it.
        mClone = (List<GuiaMedicoEntity.GuiaMedicoList>) ((ArrayList<GuiaMedicoEntity.GuiaMedicoList>) mData).clone();
        mCaller = caller;
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    }

    public void getFilter(String filtro, boolean buscaAutomatica) {
        mBuscaAutomatica = buscaAutomatica;
        // Built on first use and reused for every later query, because getFilter() creates a new
        // Filter on each call.
        if (mFilter == null) mFilter = getFilter();
        mFilter.filter(filtro);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_list_guia_medico, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GuiaMedicoFiltroAdapter.MyViewHolder holder, int position) {
        final GuiaMedicoEntity.GuiaMedicoList item = mData.get(position);
        // Holders are recycled, so all three views are hidden first and only the ones this row
        // needs are shown again.
        holder.linha.setVisibility(View.GONE);
        holder.titulo.setVisibility(View.GONE);
        holder.texto.setVisibility(View.GONE);
        if (item.titulo) {
            holder.titulo.setText(item.texto);
            holder.titulo.setVisibility(View.VISIBLE);
            // The divider goes above each header except one at position 0, so the list does not
            // open with a line.
            if (position > 0) holder.linha.setVisibility(View.VISIBLE);
        }
        else {
            holder.texto.setText(item.texto);
            holder.texto.setVisibility(View.VISIBLE);
        }
        holder.clAutocomplete.setTag(item);
        // A new listener on each bind captures this row's item; taps on header rows are ignored.
        holder.clAutocomplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!item.titulo) {
                    mCaller.onGuiaMedicoFiltroAdapterClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, or -1 when that slot holds null.
        if (mData == null || mData.get(position) == null) return -1;
        return position;
    }

    /**
     * Returns the rows on screen without header rows, e.g. [header, A, B] yields [A, B].
     */
    public List<GuiaMedicoEntity.GuiaMedicoList> getItensFiltrados() {
        List<GuiaMedicoEntity.GuiaMedicoList> list = new ArrayList<>();
        for (GuiaMedicoEntity.GuiaMedicoList item : mData) {
            if (!item.titulo) {
                list.add(item);
            }
        }
        return list;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout clAutocomplete;
        public TextView titulo, texto;
        public View linha;

        public MyViewHolder(View itemView) {
            super(itemView);
            clAutocomplete = itemView.findViewById(R.id.cl_autocomplete);
            titulo = itemView.findViewById(R.id.titulo);
            texto = itemView.findViewById(R.id.texto);
            linha = itemView.findViewById(R.id.linha);
        }

        @Override
        public void onClick(View view) {
            if (mCaller != null) {
                GuiaMedicoEntity.GuiaMedicoList item = getItemPosition(getPosition());
                if (!item.titulo) mCaller.onGuiaMedicoFiltroAdapterClick(item);
            }
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results.values != null) {
                    List<GuiaMedicoEntity.GuiaMedicoList> listAll = (ArrayList<GuiaMedicoEntity.GuiaMedicoList>) results.values;
                    List<GuiaMedicoEntity.GuiaMedicoList> list = new ArrayList<>();
                    boolean temFuncionalidade = false, temEspecialidade = false;
                    // Items keep their input order and a header goes in just before the first item
                    // of each type, so [type 1 A, type 1 B, type 2 C] becomes [header 1, A, B,
                    // header 2, C]; items of any other type are dropped.
                    for (GuiaMedicoEntity.GuiaMedicoList item : listAll) {
                        if (item.type == 1) {
                            if (!temFuncionalidade) {
                                list.add(list.size(), new GuiaMedicoEntity.GuiaMedicoList(1, mContext.getString(R.string.funcionalidades), "", true));
                                temFuncionalidade = true;
                            }
                            list.add(item);
                        }
                        if (item.type == 2) {
                            if (!temEspecialidade) {
                                list.add(list.size(), new GuiaMedicoEntity.GuiaMedicoList(2, mContext.getString(R.string.especialidade), "", true));
                                temEspecialidade = true;
                            }
                            list.add(item);
                        }
                    }
                    mData = list;
                    notifyDataSetChanged();

                    // The count is taken from the list before headers were added, so with
                    // automatic search on, zero or one match hands the search over to the caller.
                    if (mBuscaAutomatica && listAll != null && listAll.size() <= 1) {
                        mCaller.onClickBuscaAutomatica();
                    }
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                mFiltro = constraint == null ? "" : constraint.toString();

                // Lower-cased once here; matching against texto and tags is done by
                // Validacao.contains.
                String text = constraint == null ? "" : constraint.toString().toLowerCase();
                FilterResults filterResults = new FilterResults();
                // A null, empty or whitespace-only query returns all of mClone unchanged.
                if (!TextUtils.isEmpty(text.trim())) {
                    List<GuiaMedicoEntity.GuiaMedicoList> list = new ArrayList<>();
                    for (GuiaMedicoEntity.GuiaMedicoList item : mClone) {
                        // Header rows stored in mClone are skipped on a real query, since
                        // publishResults adds its own.
                        if (!item.titulo && (Validacao.contains(item.texto, text) || Validacao.contains(item.tags, text))) {
                            list.add(item);
                        }
                    }
                    filterResults.values = list;
                    filterResults.count = list.size();
                }
                else {
                    filterResults.values = mClone;
                    filterResults.count = mClone.size();
                }
                return filterResults;
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((GuiaMedicoEntity.GuiaMedicoList) resultValue).texto;
            }
        };
    }

    public List<GuiaMedicoEntity.GuiaMedicoList> getData() {
        return mData;
    }

    /**
     * The current mData is cleared in place. Before any filter has run, that is the caller's own
     * list. mClone is then taken again from the new contents. data is copied first, since it may be
     * mData itself.
     */
    public void setData(List<GuiaMedicoEntity.GuiaMedicoList> data) {
        data = new ArrayList<>(data);
        mData.clear();
        mData.addAll(data);
        mClone = (List<GuiaMedicoEntity.GuiaMedicoList>) ((ArrayList<GuiaMedicoEntity.GuiaMedicoList>) mData).clone();
        notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing when position is outside mData, e.g. for -1.
     */
    public GuiaMedicoEntity.GuiaMedicoList getItemPosition(int position) {
        if (position >= 0 && position < mData.size())
            return mData.get(position);
        else
            return null;
    }
}
