/*
 * Shows a list of menu buttons, one per DrawerLayoutEntity, each with its name and an icon tinted
 * with the app's custom primary colour. Binding stores the row's entity on the icon view, and a
 * tap on the row reads it back and hands it to the IButonMainCaller. setData refills the
 * constructor's list in place, so the caller's list changes too, and then the whole list is
 * redrawn.
 */
package br.com.ralbenia.cliente.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.entity.LoginEntity;
import br.com.ralbenia.cliente.helper.Globals;

import java.util.ArrayList;
import java.util.List;

public class ButtonMainRecyclerViewAdapter extends RecyclerView.Adapter<ButtonMainRecyclerViewAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<DrawerLayoutEntity> mData;
    private IButonMainCaller mCaller;
    /**
     * Comes from the application context, so the constructor throws ClassCastException unless the
     * application object is a Globals.
     */
    private final Globals mGlobals;


    public ButtonMainRecyclerViewAdapter(Context context, List<DrawerLayoutEntity> dados, IButonMainCaller caller) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = dados;
        this.mCaller = caller;
        this.mContext = context;
        // Recuperar os dados compartilhados pela aplicacao
        this.mGlobals = (Globals) context.getApplicationContext();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_button_main, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ButtonMainRecyclerViewAdapter.ViewHolder holder, int position) {
        DrawerLayoutEntity row = mData.get(position);
        holder.titulo.setText(row.row.nome);
        holder.icone.setImageResource(row.row.icone);
        // The tint is read again on every bind, so each redraw picks up the current primary
        // colour; SRC_IN keeps the icon's shape but paints it entirely in that colour.
        holder.icone.setColorFilter(mGlobals.getCorCustomizada(LoginEntity.COR_PRIMARIA), PorterDuff.Mode.SRC_IN);
        // Keeping the entity on the icon lets onClick find the tapped row without tracking adapter
        // positions.
        holder.icone.setTag(row);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Like List.get, an out-of-range position throws IndexOutOfBoundsException.
     */
    DrawerLayoutEntity getItem(int position) {
        return mData.get(position);
    }


    public void setData(List<DrawerLayoutEntity> data) {
        // Null data is ignored and the current buttons stay. Otherwise the list given to the
        // constructor is refilled in place, from a copy of data, which may be that same list.
        if (data != null) {
            data = new ArrayList<>(data);
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titulo;
        ImageView icone;

        ViewHolder(View itemView) {
            super(itemView);
            titulo = itemView.findViewById(R.id.text_button);
            icone = itemView.findViewById(R.id.image_button);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no caller, taps are ignored.
            if (mCaller != null) {
                final ImageView imgClicado = view.findViewById(R.id.image_button);
                if (imgClicado != null) {
                    // The tag is whatever entity was last bound to this holder.
                    mCaller.onClick((DrawerLayoutEntity) imgClicado.getTag());
                }
            }

        }
    }


    public interface IButonMainCaller {
        void onClick(DrawerLayoutEntity drawerEntry);
    }

}
