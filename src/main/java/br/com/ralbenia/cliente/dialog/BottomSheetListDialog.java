/*
 * Shows a bottom sheet listing text options, optionally with icons, in a ShimmerRecyclerViewX, and
 * hands the picked option to a caller. Title and subtitle come from the arguments in onCreate. The
 * lists and the caller are set through setters and live only in fields. The setters may run before
 * or after the view exists: before it, init passes the stored lists to the new adapter; after it,
 * each setter pushes both lists into the adapter. A shimmer placeholder shows while the options
 * list is empty, and a tap forwards the position and text, then dismisses the sheet.
 */
package br.com.ralbenia.cliente.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.adapter.BottomSheetListAdapter;
import br.com.ralbenia.cliente.helper.Globals;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mikelau.views.shimmer.ShimmerRecyclerViewX;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BottomSheetListDialog extends BottomSheetDialogFragment implements BottomSheetListAdapter.IBottomSheetListCaller {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_SUBTITLE = "arg_sub_title";

    private Globals mGlobals;
    private IBottomSheetListDialogCaller mCaller;
    private List<String> mListOpcoes;
    private List<Integer> mListIcones;
    private ShimmerRecyclerViewX mRvOpcoes;
    private BottomSheetListAdapter mAdapter;
    private String mTitle, mSubTitle;

    public static BottomSheetListDialog newInstance(String title, String subTitle) {
        BottomSheetListDialog fragment = new BottomSheetListDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_TITLE, title);
        bundle.putString(ARG_SUBTITLE, subTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_TITLE);
            mSubTitle = getArguments().getString(ARG_SUBTITLE);
        }
    }

    public IBottomSheetListDialogCaller getCaller() {
        return mCaller;
    }

    public void setCaller(IBottomSheetListDialogCaller caller) {
        this.mCaller = caller;
    }

    /**
     * An update made after the view is built does not re-check the shimmer, so call
     * showShimmerAdapter afterwards to hide it.
     */
    public void setListOpcoes(ArrayList<String> listaOpcoes) {
        mListOpcoes = listaOpcoes;
        if (mAdapter != null) {
            mAdapter.setData(mListOpcoes, mListIcones);
        }
    }

    /**
     * Like setListOpcoes, this pushes both current lists into the adapter once the view exists.
     */
    public void setListIcones(ArrayList<Integer> icones) {
        mListIcones = icones;
        if (mAdapter != null) {
            mAdapter.setData(mListOpcoes, mListIcones);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_bottom_sheet_list, container, false);

        mGlobals = (Globals) getActivity().getApplicationContext();
        // Back press and outside touch both dismiss the sheet.
        setCancelable(true);
        init(v);

        return v;
    }

    private void init(View v) {
        TextView tvTitle = v.findViewById(R.id.tv_title);
        tvTitle.setText(mTitle);
        // A null or empty title hides its view; the subtitle below follows the same rule.
        tvTitle.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);

        TextView tvSubTitle = v.findViewById(R.id.tv_sub_title);
        tvSubTitle.setText(mSubTitle);
        tvSubTitle.setVisibility(TextUtils.isEmpty(mSubTitle) ? View.GONE : View.VISIBLE);

        mRvOpcoes = v.findViewById(R.id.rv_opcoes);
        mRvOpcoes.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Null lists are replaced by empty ones only for the adapter. The fields stay null, so a
        // later setter still passes null for the list that has not been set yet.
        mAdapter = new BottomSheetListAdapter(getActivity(), mListOpcoes == null ? new ArrayList<String>() : mListOpcoes, mListIcones == null ? new ArrayList<Integer>() : mListIcones, this);
        mRvOpcoes.setAdapter(mAdapter);

        // This first shimmer check depends on whether options were set before the view was built.
        showShimmerAdapter();
    }

    public void showDialog(FragmentManager fragmentManager, String tag) {
        show(fragmentManager, tag);
    }

    /**
     * Must run after onCreateView, because mRvOpcoes is assigned only in init. Null or empty
     * options show the placeholder; a list of 3 options hides it.
     */
    public void showShimmerAdapter() {
        if (mListOpcoes != null && mListOpcoes.size() > 0) {
            mRvOpcoes.hideShimmerAdapter();
        } else {
            mRvOpcoes.showShimmerAdapter();
        }
    }

    @Override
    public void onClickOpcao(int posicao, String dado) {
        if (mCaller != null) {
            mCaller.onClick(posicao, dado);
        }
        dismiss();
    }

    public interface IBottomSheetListDialogCaller extends Serializable {
        void onClick(int posicao, String dado);
    }
}
