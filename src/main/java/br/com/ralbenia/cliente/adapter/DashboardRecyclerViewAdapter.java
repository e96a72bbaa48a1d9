/*
 * Builds the dashboard cards: each item layout holds three card variants and a shimmer placeholder
 * for each, and binding shows only the one chosen by the card's tipo, either as a shimmer while it
 * is loading or as content with a fade-in. The item's width and margins depend on the card's
 * orientacao and on how many cards there are. The banner height for type 3 is worked out once from
 * the first measured banner width and kept in fields shared by all holders; a full redraw then
 * applies it. updateCard replaces or removes a card by service id, and a tap delivers the card
 * stored on the title.
 */
package br.com.ralbenia.cliente.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.entity.LoginEntity;

import com.squareup.picasso.Picasso;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Adapter para as cards view do dashboard
 *
 */
public class DashboardRecyclerViewAdapter extends RecyclerView.Adapter<DashboardRecyclerViewAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The constructor's own list; setData and updateCard change it in place.
     */
    private List<LoginEntity.Card> mData;
    private IDashboardCaller mCaller;
    /**
     * mWidth and mHeight are shared by every holder and stay 0 until onPreDraw measures a banner;
     * mHeight is then 45% of mWidth.
     */
    private int mWidth;
    private int mHeight;

    // Constantes
    private static final int SIM = 1;

    public DashboardRecyclerViewAdapter(Context context, List<LoginEntity.Card> dados, IDashboardCaller caller) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = dados;
        this.mContext = context;
        this.mCaller = caller;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_dashboard_cards, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DashboardRecyclerViewAdapter.ViewHolder holder, int position) {
        LoginEntity.Card row = mData.get(position);

        // The holder's current params, which later branches change and set back.
        RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) (holder.linearLayout.getLayoutParams());

        // Verificar primeiramente se o card deve ocupar toda a largura
        if (row.orientacao == SIM) {
            // A full-width card spans the parent and wraps its height; setMargins takes pixels, so
            // 24 is 24 px on each side.
            RecyclerView.LayoutParams param1 = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            param1.setMargins(24,0,24,0);
            holder.linearLayout.setLayoutParams(param1);
        } else {
            // This branch is reached only when the card is not full-width.
            if (mData.size() == 1) {
                // Se tiver apenas um card, ele deve ocupar toda a tela
                RecyclerView.LayoutParams param1 = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
                param1.setMargins(24,0,24,0);
                holder.linearLayout.setLayoutParams(param1);
            }
            else {

                // With several cards, only the first one gets the fixed width from height_300 and
                // a left margin. The rest get the layout's width back (a recycled holder may carry
                // the first card's) and have no margins.
                if (position == 0) {
                    // Define a largura do primeiro card
                    param.width = mContext.getResources().getDimensionPixelOffset(R.dimen.height_300);
                    param.setMargins(24,0,0,0);
                    holder.linearLayout.setLayoutParams(param);
                } else {
                    // Resets width and margins that a recycled holder may still carry from the
                    // first card.
                    param.width = RecyclerView.LayoutParams.MATCH_PARENT;
                    param.setMargins(0,0,0,0);
                    holder.linearLayout.setLayoutParams(param);
                }
            }
        }

        // Se estiver carregando, não apresentar os titulos pois eles podem ser um tanto redundante com o shimmer
        holder.titulo.setVisibility(row.carregar == SIM ? View.GONE : View.VISIBLE);
        // Null or empty titles become "", so a recycled holder never shows an earlier card's
        // title.
        holder.titulo.setText(! TextUtils.isEmpty(row.titulo) ? row.titulo : "");
        // onClick reads this tag to know which card was tapped.
        holder.titulo.setTag(row);


        // Each branch hides the other two variants and their shimmers, because a holder may be
        // reused for a card of another type. A tipo outside 1 to 3 changes none of these views, so
        // they keep whatever an earlier bind set.
        if (row.tipo == 1) {
            holder.cvTipo2.setVisibility(View.GONE);
            holder.cvTipo3.setVisibility(View.GONE);
            holder.shimmerLayoutTipo2.setVisibility(View.GONE);
            holder.shimmerLayoutTipo3.setVisibility(View.GONE);

            if (row.carregar == SIM) {
                holder.cvTipo1.setVisibility(View.GONE);
                holder.shimmerLayoutTipo1.setVisibility(View.VISIBLE);
                // The shimmer is started on every bind while the card is loading, and the real
                // card stays hidden.
                holder.shimmerLayoutTipo1.startShimmerAnimation();
            } else {
                // The fade-in runs on every bind of a loaded card, including the full redraws
                // caused by updateCard and onPreDraw.
                startAnimation(View.VISIBLE, R.anim.main_fade_in, holder.cvTipo1);

                holder.shimmerLayoutTipo1.setVisibility(View.GONE);
                // Missing date or procedure lines collapse (GONE), while missing doctor and status
                // lines keep their space (INVISIBLE), so the card keeps its height.
                setText(holder.cvTipo1_txt_1, row.getValor("DT"), View.GONE);
                setText(holder.cvTipo1_txt_2, row.getValor("PROC"), View.GONE);
                setText(holder.cvTipo1_txt_3, row.getValor("MEDICO"), View.INVISIBLE);
                setText(holder.cvTipo1_status, row.getValor("STATUS"), View.INVISIBLE);

                // Verificar se existe cor para a descricao do status
                if (! TextUtils.isEmpty(row.getValor("STATUS_COR"))) {
                    try {
                        // Recolours a copy of the primary button shape so the status badge keeps
                        // its rounded form.
                        setColorStatus(holder.ll_status,
                                Color.parseColor(row.getValor("STATUS_COR")),
                                R.drawable.shape_button_primary_normal);
                    } catch (IllegalArgumentException e) {
                        // an unreadable colour keeps the status colour, as an empty one does
                    }
                }

            }
        } else if (row.tipo == 2) {
            holder.cvTipo1.setVisibility(View.GONE);
            holder.cvTipo3.setVisibility(View.GONE);
            holder.shimmerLayoutTipo1.setVisibility(View.GONE);
            holder.shimmerLayoutTipo3.setVisibility(View.GONE);

            if (row.carregar == SIM) {
                holder.cvTipo2.setVisibility(View.GONE);
                holder.shimmerLayoutTipo2.setVisibility(View.VISIBLE);
                holder.shimmerLayoutTipo2.startShimmerAnimation();
            } else {
                startAnimation(View.VISIBLE, R.anim.main_fade_in, holder.cvTipo2);

                holder.shimmerLayoutTipo2.setVisibility(View.GONE);
                setText(holder.cvTipo2_txt_1, row.getValor("VALOR"), View.GONE);
                setText(holder.cvTipo2_txt_2, row.getValor("DETALHE"), View.GONE);

                // Asks for the variant-2 icon of the service; a result of 0 or less means there is
                // none, and the view becomes INVISIBLE so the layout does not shift.
                int ICONE_MENU = DrawerLayoutEntity.getIconeServicos(row.servicoId, 2);
                if (ICONE_MENU > 0) {
                    holder.cvTipo2_icone.setImageDrawable(mContext.getResources().getDrawable(ICONE_MENU));
                    // The icon is drawn in the button_white_background colour over the coloured
                    // box set below.
                    holder.cvTipo2_icone.setColorFilter(ContextCompat.getColor(mContext, R.color.button_white_background), PorterDuff.Mode.SRC_IN);
                    holder.cvTipo2_icone.setVisibility(View.VISIBLE);
                } else
                    holder.cvTipo2_icone.setVisibility(View.INVISIBLE);

                // One colour tints both the value text and the icon box; Color.parseColor throws
                // IllegalArgumentException for a string it cannot read.
                String cor = row.getValor("COR");
                if (! TextUtils.isEmpty(cor)) {
                    try {
                        holder.cvTipo2_txt_1.setTextColor(Color.parseColor(cor));
                        setCorTipo2(holder.cvTipo2_ll_icone, Color.parseColor(cor));
                    } catch (IllegalArgumentException e) {
                        // an unreadable colour keeps the colours, as an empty one does
                    }
                }

            }


        } else if (row.tipo == 3) {
            holder.cvTipo1.setVisibility(View.GONE);
            holder.cvTipo2.setVisibility(View.GONE);
            holder.shimmerLayoutTipo1.setVisibility(View.GONE);
            holder.shimmerLayoutTipo2.setVisibility(View.GONE);

            if (row.carregar == SIM) {
                holder.cvTipo3.setVisibility(View.GONE);
                holder.shimmerLayoutTipo3.setVisibility(View.VISIBLE);
                holder.shimmerLayoutTipo3.startShimmerAnimation();
            } else {
                startAnimation(View.VISIBLE, R.anim.main_fade_in, holder.cvTipo3);

                holder.shimmerLayoutTipo3.setVisibility(View.GONE);

                String cor = row.getValor("COR");
                if (! TextUtils.isEmpty(cor)) {
                    try {
                        holder.rlTipo3.setBackgroundColor(Color.parseColor(cor));
                    } catch (IllegalArgumentException e) {
                        // an unreadable colour keeps the background, as an empty one does
                    }
                }

                // A missing banner text keeps its space (INVISIBLE).
                setText(holder.cvTipo3_txt_banner, row.getValor("DETALHE"), View.INVISIBLE);
                String img = row.getValor("IMG");
                if (! TextUtils.isEmpty(img)) {
                    // Picasso loads the image asynchronously; with no URL nothing is loaded and
                    // the view keeps its current image.
                    Picasso.get().load(img).into(holder.cvTipo3_image);
                }

                // Applies only after onPreDraw has measured a width. Only the height changes: for
                // a measured width of 800 px, the height becomes 360 px.
                if (mWidth > 0 && mHeight > 0) {
                    // Forcar o tamanho da imagem
                    ViewGroup.LayoutParams params = holder.cvTipo3_image.getLayoutParams();
                    params.height = mHeight;

                    holder.cvTipo3_image.requestLayout();
                }

            }

        }
    }


    // Aplicar a animacao na view e definir sua visibilidade
    private void startAnimation(int visibility, int resource, View view) {
        // With no view or no animation, the method returns without changing the view's visibility
        // either.
        if (view == null) return;

        Animation animation = AnimationUtils.loadAnimation(mContext, resource);
        if (animation == null) return;

        // The duration set here replaces the one in the animation resource.
        animation.setDuration(200);
        view.setAnimation(animation);
        view.setVisibility(visibility);
        animation.start();
    }

    /**
     * Atualizar uma entrada do card pois esta pode estar vindo de uma requisicao assincrona
     *
     * @param servicoId
     * @param newRow
     */
    public void updateCard(int servicoId, LoginEntity.Card newRow) {
        // Only the first card with a matching servicoId is affected. A null newRow removes that
        // card, for example when a loading card has no data to show. The whole list is redrawn
        // even when no card matches.
        if (mData != null) {
            for (int i=0; i<mData.size(); i++) {
                LoginEntity.Card row = mData.get(i);

                if (row.servicoId == servicoId) {
                    if (newRow != null) {
                        // Substituir o objeto no card pelo novo
                        mData.set(i, newRow);
                    } else {
                        // Remover o item do que esta sendo carregado
                        mData.remove(i);
                    }

                    break;
                }
            }

            notifyDataSetChanged();
        }
    }


    private void setColorStatus(LinearLayout ll, int cor, int shape) {
        // The cast requires the shape resource to be a GradientDrawable; mutate keeps the colour
        // change from spreading to other views that use the same resource.
        GradientDrawable bg = (GradientDrawable) mContext.getResources().getDrawable(shape);
        bg.mutate();
        bg.setColor(cor);
        ll.setBackgroundDrawable(bg);
    }


    // Definir a cor de fundo do icone
    private void setCorTipo2(LinearLayout ll, int cor) {
        ll.setBackgroundColor(cor);
    }



    /**
     * Metodo que ira definir o texto no componente
     *
     * @param textView
     * @param texto
     * @param visibilidade
     */
    public void setText(TextView textView, String texto, int visibilidade) {
        // For null or empty text, the old text stays in the view and only the given visibility is
        // applied.
        if (! TextUtils.isEmpty(texto)) {
            textView.setText(texto);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(visibilidade);
        }
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Null data is ignored and the current cards stay.
     */
    public void setData(List<LoginEntity.Card> data) {
        // Null data is ignored. Otherwise the list given to the constructor is refilled in place,
        // from a copy of data, which may be that same list.
        if (data != null) {
            data = new ArrayList<>(data);
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }


    public LoginEntity.Card getItem(int position) {
        return mData.get(position);
    }



    /**
     * Every holder measures the banner as a pre-draw listener, as well as handling taps on the
     * card.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ViewTreeObserver.OnPreDrawListener {

        TextView titulo;
        LinearLayout linearLayout;

        // Tipo1
        CardView cvTipo1;
        TextView cvTipo1_txt_1;
        TextView cvTipo1_txt_2;
        TextView cvTipo1_txt_3;
        LinearLayout ll_status;
        TextView cvTipo1_status;

        // Tipo2
        CardView cvTipo2;
        TextView cvTipo2_txt_1;
        TextView cvTipo2_txt_2;
        ImageView cvTipo2_icone;
        LinearLayout cvTipo2_ll_icone;

        // Tipo3
        CardView cvTipo3;
        RelativeLayout rlTipo3;
        ImageView cvTipo3_image;
        TextView cvTipo3_txt_banner;


        // Shimmers
        ShimmerLayout shimmerLayoutTipo1;
        ShimmerLayout shimmerLayoutTipo2;
        ShimmerLayout shimmerLayoutTipo3;

        ViewHolder(View itemView) {
            super(itemView);

            shimmerLayoutTipo1 = itemView.findViewById(R.id.shimmer_layout_tipo1);
            shimmerLayoutTipo2 = itemView.findViewById(R.id.shimmer_layout_tipo2);
            shimmerLayoutTipo3 = itemView.findViewById(R.id.shimmer_layout_tipo3);


            linearLayout = itemView.findViewById(R.id.ll_dash_card);
            titulo = itemView.findViewById(R.id.txt_titulo);

            // Card view Tipo1
            cvTipo1 = itemView.findViewById(R.id.card_view_tipo1);
            cvTipo1_txt_1 = itemView.findViewById(R.id.txt_1);
            cvTipo1_txt_2 = itemView.findViewById(R.id.txt_2);
            cvTipo1_txt_3 = itemView.findViewById(R.id.txt_3);
            ll_status = itemView.findViewById(R.id.ll_status);
            cvTipo1_status = itemView.findViewById(R.id.txt_status);

            // Card view Tipo2
            cvTipo2 = itemView.findViewById(R.id.card_view_tipo2);
            cvTipo2_txt_1 = itemView.findViewById(R.id.cv_tipo2_txt_1);
            cvTipo2_txt_2 = itemView.findViewById(R.id.cv_tipo2_txt_2);
            cvTipo2_icone = itemView.findViewById(R.id.cv_tipo2_icone);
            cvTipo2_ll_icone = itemView.findViewById(R.id.ll_icone);

            // Card view Tipo3
            cvTipo3 = itemView.findViewById(R.id.card_view_tipo3);
            rlTipo3 = itemView.findViewById(R.id.rl_banner);
            cvTipo3_image = itemView.findViewById(R.id.img_banner);
            cvTipo3_txt_banner = itemView.findViewById(R.id.txt_banner);
            // Recuperar o tamanho da imagem para ficar no padrao todas numa linha
            ViewTreeObserver vto = cvTipo3_image.getViewTreeObserver();
            // The listener runs just before the first draw, when the banner's measured size is
            // known.
            vto.addOnPreDrawListener(this);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mCaller != null) {
                final TextView tvClicado = view.findViewById(R.id.txt_titulo);
                if (tvClicado != null) {
                    // The card comes from the title's tag, which is set on each bind.
                    mCaller.onClickCard((LoginEntity.Card) tvClicado.getTag());
                }
            }

        }

        @Override
        public boolean onPreDraw() {
            if (cvTipo3_image != null) {
                // Only a holder that finds both sizes still 0 measures. If the measured width is
                // 0, both stay 0, so the next holder to draw tries again.
                if (mWidth == 0 && mHeight == 0) {
                    mHeight = cvTipo3_image.getMeasuredHeight();
                    mWidth = cvTipo3_image.getMeasuredWidth();

                    // Altura com 45% da largura da imagem
                    mHeight = (int) ((mWidth * 0.45));

                    if (mWidth > 0 && mHeight > 0) {
                        // Forcar o tamanho da imagem
                        notifyDataSetChanged();
                    }
                }

                // The listener is removed after its first call, whether or not a size was stored.
                cvTipo3_image.getViewTreeObserver().removeOnPreDrawListener(this);
            }
            // Returning true lets the pending draw go ahead.
            return true;
        }

    }


    public interface IDashboardCaller {
        void onClickCard(LoginEntity.Card card);
    }

}
