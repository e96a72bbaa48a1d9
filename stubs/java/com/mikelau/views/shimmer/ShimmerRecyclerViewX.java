// Stand-in for the ShimmerRecyclerViewX library view, which no package registry here serves.
// Written from this app's calls only: while "shimmering" it shows a few empty placeholder rows
// instead of the adapter it was given, and hideShimmerAdapter puts that adapter back.
package com.mikelau.views.shimmer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class ShimmerRecyclerViewX extends RecyclerView {

    private static final int PLACEHOLDER_ROWS = 3;

    private Adapter mActualAdapter;
    private boolean mShimmering;

    public ShimmerRecyclerViewX(@NonNull Context context) {
        super(context);
    }

    public ShimmerRecyclerViewX(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShimmerRecyclerViewX(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * While the placeholder is shown, the adapter is only kept, and shown by hideShimmerAdapter.
     */
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        mActualAdapter = adapter;
        if (!mShimmering) {
            super.setAdapter(adapter);
        }
    }

    public void showShimmerAdapter() {
        if (!mShimmering) {
            mShimmering = true;
            super.setAdapter(new PlaceholderAdapter());
        }
    }

    public void hideShimmerAdapter() {
        if (mShimmering) {
            mShimmering = false;
            super.setAdapter(mActualAdapter);
        }
    }

    private static class PlaceholderAdapter extends Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = new View(parent.getContext());
            view.setBackgroundColor(Color.parseColor("#EEEEEE"));
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) (48 * parent.getResources().getDisplayMetrics().density)));
            return new ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return PLACEHOLDER_ROWS;
        }
    }
}
