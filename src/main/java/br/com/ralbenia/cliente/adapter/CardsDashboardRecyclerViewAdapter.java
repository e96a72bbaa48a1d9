/*
 * Builds the dashboard as a vertical list of rows, each holding its own horizontal RecyclerView
 * driven by a DashboardRecyclerViewAdapter. The adapter keeps private copies of each row's card
 * list, so edits made by updateCardV2 never touch the caller's lists. Card taps come back from the
 * inner adapters through onClickCard, which this class implements, and are forwarded to the
 * ICardsDashboardRecyclerViewCaller.
 */
package br.com.ralbenia.cliente.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.LoginEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per horizontal menu of the dashboard, each with its own horizontal list of cards
 * (DashboardRecyclerViewAdapter).
 */
public class CardsDashboardRecyclerViewAdapter extends RecyclerView.Adapter<CardsDashboardRecyclerViewAdapter.MyViewHolder> implements DashboardRecyclerViewAdapter.IDashboardCaller {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<LoginEntity.MenuHorizontal> mData;
    /**
     * May be null; onClickCard then drops taps, as it also drops null cards.
     */
    private ICardsDashboardRecyclerViewCaller mCaller;

    public interface ICardsDashboardRecyclerViewCaller {
        void onClick(LoginEntity.Card card);
    }

    public CardsDashboardRecyclerViewAdapter(Context context, List<LoginEntity.MenuHorizontal> data, ICardsDashboardRecyclerViewCaller caller) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mCaller = caller;
        mData = new ArrayList<>();
        setData(data);
    }

    /**
     * The rows and their card lists are copied: the menus of Globals are updated separately
     * (Globals.updateDashboardMenusHorizontal). null clears the dashboard.
     */
    public void setData(List<LoginEntity.MenuHorizontal> data) {
        mData.clear();
        if (data != null) {
            for (LoginEntity.MenuHorizontal menu : data) {
                // A row with null cards gets an empty list, so updateCardV2 and binding can loop
                // over it without a null check.
                mData.add(new LoginEntity.MenuHorizontal(menu.linha, menu.cards != null ? new ArrayList<>(menu.cards) : new ArrayList<LoginEntity.Card>()));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the first card of servicoId in row position with the loaded card, or removes it
     * when card is null. With the row on screen (holder), only the horizontal list is updated.
     */
    public void updateCardV2(int position, int servicoId, LoginEntity.Card card, MyViewHolder holder) {
        // An out-of-range row index is ignored silently, and nothing is notified.
        if (position < 0 || position >= mData.size())
            return;
        List<LoginEntity.Card> cards = mData.get(position).cards;
        for (int i = 0; i < cards.size(); i++) {
            // Only the first card with a matching servicoId changes. For example, cards with
            // servicoId 5, 7, 7 and a call for 7 with a null card leave 5, 7. The break right
            // after the removal means shifted indices are never read.
            if (cards.get(i).servicoId == servicoId) {
                if (card != null)
                    cards.set(i, card);
                else
                    cards.remove(i);
                break;
            }
        }
        // With a bound holder, the inner adapter receives the same change through updateCard
        // instead of the whole row being rebound; otherwise notifyItemChanged rebinds the row from
        // mData.
        if (holder != null)
            holder.mAdapter.updateCard(servicoId, card);
        else
            notifyItemChanged(position);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.layout_cards_dashboard_linha, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Holders are reused across rows, so each bind hands the inner adapter the list of the row
        // now shown.
        holder.mAdapter.setData(mData.get(position).cards);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onClickCard(LoginEntity.Card card) {
        if (mCaller != null && card != null)
            mCaller.onClick(card);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RecyclerView rvCards;
        DashboardRecyclerViewAdapter mAdapter;

        MyViewHolder(View itemView) {
            super(itemView);
            rvCards = itemView.findViewById(R.id.rv_cards);
            rvCards.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            // Each holder owns one inner adapter, created once with an empty list, with this outer
            // adapter as its click listener.
            mAdapter = new DashboardRecyclerViewAdapter(mContext, new ArrayList<LoginEntity.Card>(), CardsDashboardRecyclerViewAdapter.this);
            rvCards.setAdapter(mAdapter);
        }
    }
}
