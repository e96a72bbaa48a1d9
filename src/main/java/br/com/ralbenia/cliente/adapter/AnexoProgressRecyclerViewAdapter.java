/*
 * A RecyclerView adapter that lists attachments, one row each with an icon and type label chosen
 * from tipoAnexo, the name, a progress bar and a delete icon. onCreateViewHolder inflates the row
 * and MyViewHolder wires the delete click once per view. onBindViewHolder then stores the bound
 * Holder as the delete icon's tag, so a click reports the row's current item to the
 * IAnexoProgressCaller. mPermiteExcluir is read while each view holder is built, so the
 * constructors set it before any row exists. The list given to the constructor is kept and
 * refilled in place by setData.
 */
package br.com.ralbenia.cliente.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralbenia.cliente.R;

import java.util.List;

public class AnexoProgressRecyclerViewAdapter extends RecyclerView.Adapter<AnexoProgressRecyclerViewAdapter.MyViewHolder> {

    /**
     * Values of Holder.tipoAnexo that pick an icon and a label; any other value gets the generic
     * file icon and an empty label.
     */
    public static final int ARQUIVO_IMAGEM = 0;
    public static final int ARQUIVO_PDF = 1;

    /**
     * The same list object passed to the constructor; setData clears and refills it instead of
     * replacing the reference, so its owner sees the changes.
     */
    private List<Holder> mData;
    private Context mContext;
    private IAnexoProgressCaller mCaller;
    private LayoutInflater mInflater;
    /**
     * Only read in MyViewHolder's constructor, so changing it would affect only view holders
     * created afterwards.
     */
    private boolean mPermiteExcluir;

    /**
     * The data for one row, not a view holder: it is what gets stored as the delete icon's tag and
     * handed back through onClickExcluir. size is not read by this adapter.
     */
    public static class Holder {

        public Holder(String nomeAnexo, String pathAnexo, String mimeType, int tipo, int size, boolean progress) {
            this.nomeAnexo = nomeAnexo;
            this.pathAnexo = pathAnexo;
            this.mimeType = mimeType;
            this.tipoAnexo = tipo;
            this.progress = progress;
            this.size = size;
        }

        public String nomeAnexo;
        public String pathAnexo;
        public String mimeType;
        public int tipoAnexo;
        public int size;
        /**
         * True shows the row's progress bar; false makes it INVISIBLE, so it keeps its space in
         * the row.
         */
        public boolean progress;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView img_anexo;
        public TextView tv_nome_anexo;
        public TextView tv_tipo_anexo;
        public ImageView img_excluir;
        public ProgressBar progressBar;

        public MyViewHolder(View itemView) {
            super(itemView);
            img_anexo = itemView.findViewById(R.id.img_anexo);
            tv_nome_anexo = itemView.findViewById(R.id.tv_nome_anexo);
            tv_tipo_anexo = itemView.findViewById(R.id.tv_tipo_anexo);
            img_excluir = itemView.findViewById(R.id.img_excluir);
            progressBar = itemView.findViewById(R.id.progress_bar);

            // The listener is attached once per view holder and reads the item from the view's tag
            // at click time. A recycled view therefore reports whichever Holder onBindViewHolder
            // bound last, and with no caller the tap does nothing.
            if (mPermiteExcluir)  {
                img_excluir.setVisibility(View.VISIBLE);
                img_excluir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCaller != null) {
                            mCaller.onClickExcluir((Holder) v.getTag());
                        }
                    }
                });
            } else {
                // INVISIBLE rather than GONE, so the icon still takes its space when deletion is
                // off.
                img_excluir.setVisibility(View.INVISIBLE);
            }

            // The row is made clickable, but the onClick below does nothing.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * With no caller, delete icons are shown but taps on them are ignored.
     */
    public AnexoProgressRecyclerViewAdapter(Context context, List<Holder> data) {
        mData = data;
        mContext = context;
        mCaller = null;
        mPermiteExcluir = true;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public AnexoProgressRecyclerViewAdapter(Context context, List<Holder> data, IAnexoProgressCaller caller) {
        mData = data;
        mContext = context;
        mCaller = caller;
        mPermiteExcluir = true;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * permiteExcluir false hides the delete icon in every row.
     */
    public AnexoProgressRecyclerViewAdapter(Context context, List<Holder> data, boolean permiteExcluir, IAnexoProgressCaller caller) {
        mData = data;
        mContext = context;
        mCaller = caller;
        mPermiteExcluir = permiteExcluir;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_anexo_progress, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Holder item = mData.get(position);

        // The delete listener reads this tag, so it must be set on every bind or a recycled row
        // would delete a stale item.
        holder.img_excluir.setTag(item);
        holder.tv_nome_anexo.setTag(item);

        holder.tv_nome_anexo.setText(item.nomeAnexo);
        holder.img_anexo.setImageResource(getIconeTipoArquivo(item.tipoAnexo));
        holder.tv_tipo_anexo.setText(getTipoArquivo(item.tipoAnexo));
        holder.progressBar.setVisibility(item.progress ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Example: tipoArquivo 1 returns vd_file_pdf; an unknown value such as 7 keeps vd_file.
     */
    private int getIconeTipoArquivo(int tipoArquivo) {
        int xml = R.drawable.vd_file;
        switch (tipoArquivo) {
            case ARQUIVO_IMAGEM:
                xml = R.drawable.vd_file_image;
                break;
            case ARQUIVO_PDF:
                xml = R.drawable.vd_file_pdf;
                break;
        }
        return xml;
    }

    /**
     * Example: ARQUIVO_IMAGEM returns the tipo_arquivo_img string; unknown types return "" and
     * leave the label blank.
     */
    private String getTipoArquivo(int tipoArquivo) {
        String tipo = "";
        switch (tipoArquivo) {
            case ARQUIVO_IMAGEM:
                tipo = mContext.getString(R.string.tipo_arquivo_img);
                break;
            case ARQUIVO_PDF:
                tipo = mContext.getString(R.string.tipo_arquivo_pdf);
                break;
        }
        return tipo;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the contents are replaced and
     * every row is rebound.
     */
    public void setData(List<Holder> data) {
        if (data != null) {
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null rather than throwing when the position is out of range, such as -1 or
     * mData.size().
     */
    public Holder getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    /**
     * Implemented by the host to handle a delete tap; it receives the Holder bound to the tapped
     * row.
     */
    public interface IAnexoProgressCaller {
        void onClickExcluir(AnexoProgressRecyclerViewAdapter.Holder anexo);
    }
}
