/*
 * Shows the drawer menu as cards, each with a title, subtitle and a collapsible panel listing its
 * sub-rows. Tapping a card or its status strip opens or closes the panel with a height animation
 * and rotates the arrow; tapping a sub-row passes that row to IMenuCaller.onClick. The filter
 * searches sub-row names across the cards in mClone and shows one generated results card holding
 * all matches, which binding opens; a blank query brings back the full list. mCorBotao, read from
 * Globals as the primary colour, paints each card's status strip and is replaced through setData
 * or setNovaCor.
 */
package br.com.ralbenia.cliente.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.entity.DrawerLayoutEntity.DrawerLayoutRow;
import br.com.ralbenia.cliente.entity.LoginEntity;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.Validacao;

import java.util.ArrayList;
import java.util.List;

public class MenuRecyclerViewAdapter extends RecyclerView.Adapter<MenuRecyclerViewAdapter.ViewHolder> implements Filterable {
    private List<DrawerLayoutEntity> mClone;
    /**
     * Cards on screen: the caller's list, mClone itself after a blank query, or a one-card results
     * list.
     */
    private List<DrawerLayoutEntity> mData;
    private LayoutInflater mInflater;
    private IMenuCaller mCaller;
    private Context mContext;
    private final Globals mGlobals;
    private int mCorBotao;

    public MenuRecyclerViewAdapter(Context context, List<DrawerLayoutEntity> data, IMenuCaller caller) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.mContext = context;
        this.mCaller = caller;
        // The application object must be a Globals, or this cast throws ClassCastException.
        mGlobals = ((Globals) context.getApplicationContext());
        mCorBotao = mGlobals.getCorCustomizada(LoginEntity.COR_PRIMARIA);

        // data must be an ArrayList for this cast; mClone is a shallow copy searched by every
        // query.
        mClone = (List<DrawerLayoutEntity>) ((ArrayList<DrawerLayoutEntity>) mData).clone();
    }

    public interface IMenuCaller {
        void onClick(DrawerLayoutEntity.DrawerLayoutRow item);
    }

    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();
        // After measuring the natural height, the panel is made visible at 1 px so it grows from
        // nearly nothing.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height follows the animation fraction, and on the last frame returns to
                // WRAP_CONTENT so later content changes still resize the panel.
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Duration in ms equals the height in dp, e.g. a 300 px panel at density 2 animates for
        // 150 ms.
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    public static void collapse(final View v) {
        // Shrinks from the last measured height toward zero; the final frame hides the view
        // instead, and expand sets the height again before the next opening.
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1)
                    v.setVisibility(View.GONE);
                else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = mInflater.inflate(R.layout.layout_list_menu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        DrawerLayoutEntity item = mData.get(position);
        viewHolder.titulo.setText(item.row.nome);
        viewHolder.sub_titulo.setText(item.row.texto);

        // Sub-rows are rebuilt on every bind because holders are recycled between cards.
        fillLayout(viewHolder.ll_menu_itens, item.listRow);
        // The generated results card is always shown open; any other card whose recycled panel is
        // still visible is closed.
        if(item.row.id == DrawerLayoutEntity.MENU_RESULTADOS) {
            openCard(viewHolder.ll_menu_itens, viewHolder.img_status, viewHolder.ll_status);
        }
        else{
            if(viewHolder.ll_menu_itens.getVisibility() == View.VISIBLE)
                closeCard(viewHolder.ll_menu_itens, viewHolder.img_status, viewHolder.ll_status);
        }
        viewHolder.ll_status.setBackgroundColor(mCorBotao);
    }

    private void openCard(LinearLayout ll_menu_itens, ImageView img_status, LinearLayout ll_status){
        expand(ll_menu_itens);
        rotateImage(img_status, true);
    }

    private void closeCard(LinearLayout ll_menu_itens, ImageView img_status, LinearLayout ll_status){
        collapse(ll_menu_itens);
        rotateImage(img_status, false);
    }

    private void setColorStatus(LinearLayout ll_status, int color) {
        GradientDrawable bgShape = (GradientDrawable)mContext.getResources().getDrawable(R.drawable.background_badge);
        bgShape.mutate();
        bgShape.setColor(color);
        ll_status.setBackgroundDrawable(bgShape);
    }

    private void setColorStatus(LinearLayout ll_status, int color, boolean sobrepor) {
        // A colour of 0 leaves the current background unchanged.
        if (color == 0) return;
        ll_status.setBackgroundColor(color);
    }

    public void setText(TextView txt_view, String texto){
        // Null or empty text hides the view rather than showing a blank line.
        if (!TextUtils.isEmpty(texto)) {
            txt_view.setText(texto);
            txt_view.setVisibility(View.VISIBLE);
        }
        else{
            txt_view.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public DrawerLayoutEntity getItem(int id) {
        return mData.get(id);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titulo;
        TextView sub_titulo;
        LinearLayout ll_menu_itens;
        ImageView img_status;
        LinearLayout ll_status;
        CardView card_view_menu;

        ViewHolder(View itemView) {
            super(itemView);
            ll_menu_itens = itemView.findViewById(R.id.ll_menu_itens);
            ll_status = itemView.findViewById(R.id.ll_status);
            // Tags link the views so onClick can reach the panel and arrow from the clicked view:
            // ll_status holds ll_menu_itens, which holds img_status.
            ll_status.setTag(ll_menu_itens);
            card_view_menu = itemView.findViewById(R.id.card_view_menu);
            card_view_menu.setTag(ll_status);
            img_status = itemView.findViewById(R.id.img_status);
            ll_menu_itens.setTag(img_status);
            titulo = itemView.findViewById(R.id.txt_titulo);
            sub_titulo = itemView.findViewById(R.id.txt_sub_titulo);
            itemView.setTag(ll_menu_itens);
            itemView.setOnClickListener(this);
            ll_status.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            LinearLayout ll_menu_itens;
            LinearLayout ll_status;
            // For a CardView, ll_status comes from the card's tag and the panel from ll_status's
            // tag; otherwise the clicked view is ll_status.
            if (view instanceof CardView) {
                ll_status = (LinearLayout) view.getTag();
                ll_menu_itens = (LinearLayout) ll_status.getTag();
            }
            else { // é o ll_status
                ll_status = (LinearLayout) view;
                ll_menu_itens = (LinearLayout) view.getTag();
            }

            ImageView img_status = (ImageView) ll_menu_itens.getTag();
            // The panel's visibility is the open state: a visible panel is closed, a hidden one
            // opened.
            if(ll_menu_itens.getVisibility() == View.VISIBLE) {
                closeCard(ll_menu_itens, img_status, ll_status);
            }
            else{
                openCard(ll_menu_itens, img_status, ll_status);
            }
        }
    }

    public static void rotateImage(ImageView imageView, boolean direcao) {
        // Rotates to a fixed angle, 180 open and 0 closed, so repeated calls do not add up.
        if (direcao)
            imageView.animate().rotation(180).start();
        else
            imageView.animate().rotation(0).start();
    }

    private void fillLayout(LinearLayout linearLayout, List<DrawerLayoutRow> list) {
        // Old sub-row views are removed first so rebinding does not append duplicates.
        linearLayout.removeAllViews();

        for (final DrawerLayoutRow item : list) {
            View view = mInflater.inflate(R.layout.layout_list_menu_item, null, false);
            view.setTag(item);
            final TextView txt_item = view.findViewById(R.id.txt_item);
            txt_item.setText(item.nome);
            final ImageView img_icone = view.findViewById(R.id.img_icone);
            // SRC_IN keeps the icon's shape and paints it in the primary colour.
            img_icone.setColorFilter(mGlobals.getCorCustomizada(LoginEntity.COR_PRIMARIA), PorterDuff.Mode.SRC_IN);
            // Icon values of 0 or less keep the layout's default image.
            if (item.icone > 0) {
                img_icone.setImageResource(item.icone);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row comes from the tag set on this inflated view above.
                    DrawerLayoutRow drawerLayoutRow = (DrawerLayoutRow) v.getTag();
                    if (drawerLayoutRow != null) mCaller.onClick(drawerLayoutRow);
                }
            });
          linearLayout.addView(view);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results.values != null) {
                    // mData takes the result list itself rather than a copy.
                    mData = (ArrayList<DrawerLayoutEntity>) results.values;
                    notifyDataSetChanged();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String text = constraint == null ? "" : constraint.toString().toLowerCase();
                FilterResults filterResults = new FilterResults();
                // Null, empty or whitespace-only queries restore the full menu.
                if (!TextUtils.isEmpty(text.trim())) {
                    List<DrawerLayoutEntity> list = new ArrayList<>();
                    List<DrawerLayoutRow> nivel2 = new ArrayList<>();
                    for (DrawerLayoutEntity item : mClone) {
                        // Only sub-row names are searched, not card titles, and matches from all
                        // cards are merged in card order.
                        for (DrawerLayoutRow itemNivel2 : item.listRow) {
                            if (Validacao.contains(itemNivel2.nome, text)) {
                                nivel2.add(itemNivel2);
                            }
                        }
                    }

                    String resultado = "Não encontramos resultados";

                    // The subtitle reports the match count, e.g. 3 matches give "Encontramos 3
                    // resultados", while 0 keeps the not-found text.
                    if(nivel2.size() != 0)
                        resultado = "Encontramos "+ nivel2.size() + (nivel2.size() == 1 ? " resultado" : " resultados");

                    // The single card uses MENU_RESULTADOS so onBindViewHolder opens it; with no
                    // matches its panel is empty.
                    DrawerLayoutRow rowNivel1 = new DrawerLayoutRow(DrawerLayoutEntity.MENU_RESULTADOS, mContext.getString(R.string.resultado_busca), resultado, -1);
                    list.add(new DrawerLayoutEntity(rowNivel1, nivel2));
                    filterResults.values = list;
                    filterResults.count = list.size();
                } else {
                    filterResults.values = mClone;
                    filterResults.count = mClone.size();
                }
                return filterResults;
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((DrawerLayoutEntity) resultValue).row.texto;
            }
        };
    }

    public List<DrawerLayoutEntity> getData() {
        return mData;
    }

    public void setData(List<DrawerLayoutEntity> list, int corBotao) {
        if (corBotao != mCorBotao) {
            mCorBotao = corBotao;
        }

        // With a null list the cards stay as they are and nothing is redrawn, so a new colour
        // appears only at the next bind.
        if (list != null) {
            // A new list, since list may be mData itself, and after an empty query mData is mClone,
            // which a running filter may still be reading.
            mData = new ArrayList<>(list);
            mClone = (List<DrawerLayoutEntity>) ((ArrayList<DrawerLayoutEntity>) mData).clone();
            notifyDataSetChanged();
        }
    }

    public void setNovaCor(int novaCor) {
        // Redraws only when the colour actually changes.
        if (novaCor != mCorBotao) {
            mCorBotao = novaCor;
            notifyDataSetChanged();
        }
    }
}
