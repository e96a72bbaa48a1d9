/*
 * Lists cached logins, each row showing the login name and a delete icon. onBindViewHolder stores
 * the row's Cache object as the tag of both views, and the holder's single click listener reads it
 * back to call the caller's onClick or onClickDelete. setData refills the list object given to the
 * constructor.
 */
package br.com.ralbenia.cliente.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.LoginEntity;
import br.com.ralbenia.cliente.layout.TextViewCustom;

import java.util.List;

public class LoginCacheRecyclerViewAdapter extends RecyclerView.Adapter<LoginCacheRecyclerViewAdapter.ViewHolder> {
    private List<LoginEntity.Cache> mData;
    private LayoutInflater mInflater;
    private ILoginCacheCaller mCaller;
    private Context mContext;

    public interface ILoginCacheCaller {
        void onClick(LoginEntity.Cache cache);
        void onClickDelete(LoginEntity.Cache cache);
    }

    /**
     * Keeps the caller's list object, so later setData calls change the caller's list too.
     */
    public LoginCacheRecyclerViewAdapter(Context context, List<LoginEntity.Cache> data, LoginCacheRecyclerViewAdapter.ILoginCacheCaller caller) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.mContext = context;
        this.mCaller = caller;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = mInflater.inflate(R.layout.layout_list_login_cache, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        LoginEntity.Cache item = mData.get(position);
        // Tags are reset on every bind, so a recycled holder reports the item it shows now.
        viewHolder.tv_nome.setTag(item);
        viewHolder.tv_nome.setText(item.login);
        viewHolder.img_delete.setTag(item);
    }

    private void setColorStatus(View view, int color, int background) {
        GradientDrawable bgShape = (GradientDrawable) mContext.getResources().getDrawable(background);
        // mutate() gives this drawable its own state, so recolouring it does not change other
        // views using the same resource.
        bgShape.mutate();
        bgShape.setColor(color);
        view.setBackground(bgShape);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public LoginEntity.Cache getItem(int id) {
        // Throws IndexOutOfBoundsException for an id outside the list.
        return mData.get(id);
    }

    public List<LoginEntity.Cache> getData() {
        return mData;
    }

    public void setData(List<LoginEntity.Cache> data) {
        // Cleared and refilled in place; a null data leaves the list empty.
        mData.clear();
        if (data != null) mData.addAll(data);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextViewCustom tv_nome;
        ImageView img_delete;

        ViewHolder(View itemView) {
            super(itemView);
            tv_nome = itemView.findViewById(R.id.tv_nome);
            img_delete = itemView.findViewById(R.id.img_delete);
            // One listener serves both views, and onClick tells them apart by view id.
            tv_nome.setOnClickListener(this);
            img_delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tv_nome) {
                // findViewById on a view also matches the view itself, so this returns the clicked
                // name view.
                TextViewCustom textViewCustom = view.findViewById(R.id.tv_nome);
                if (textViewCustom != null) mCaller.onClick((LoginEntity.Cache) textViewCustom.getTag());
            }
            else if (view.getId() == R.id.img_delete) {
                ImageView img_delete = view.findViewById(R.id.img_delete);
                if (img_delete != null) mCaller.onClickDelete((LoginEntity.Cache) img_delete.getTag());
            }
        }
    }
}
