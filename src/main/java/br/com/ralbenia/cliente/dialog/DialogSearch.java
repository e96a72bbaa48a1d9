/*
 * Shows a bottom sheet with a list of GuiaMedicoEntity.Data items that the user can filter by
 * typing and pick from. The static factories pack the list, title, option code, optional fixed
 * option and preselected item into the arguments Bundle. onCreateView unpacks them, flags the
 * preselected item and hands the list to SearchRecyclerViewAdapter. The adapter reports taps
 * through onClick and result counts through setResultados. A tap on a list item or on the fixed
 * option is passed to the IDialogSearchCaller set through setmCaller, and then the sheet closes. A
 * shimmer placeholder shows while the list is empty, until setData supplies items.
 */
package br.com.ralbenia.cliente.dialog;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.adapter.SearchRecyclerViewAdapter;
import br.com.ralbenia.cliente.entity.GuiaMedicoEntity;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.KeyboardHelper;
import br.com.ralbenia.cliente.layout.DrawableClickListener;
import br.com.ralbenia.cliente.layout.EditTextClear;
import br.com.ralbenia.cliente.layout.TextViewCustom;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mikelau.views.shimmer.ShimmerRecyclerViewX;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DialogSearch extends BottomSheetDialogFragment implements SearchRecyclerViewAdapter.ISearchCaller {
    private IDialogSearchCaller mCaller;
    private List<GuiaMedicoEntity.Data> mListSearch;
    private TextViewCustom mTvTitulo;
    private TextViewCustom mTvResultado;
    private ShimmerRecyclerViewX mRvSearch;
    private SearchRecyclerViewAdapter mAdapter;
    private Globals mGlobals;
    private LinearLayout mLlSearch;
    private EditTextClear mEdtSearch;
    private ImageView mImgSearch;
    /**
     * Item whose id decides which list entry gets selecionado = true; null leaves every entry
     * unselected.
     */
    private GuiaMedicoEntity.Data mItemSelecionado;
    /**
     * Read from the arguments and only handed back by getOpcao, which lets a host tell its dialogs
     * apart; it is 0 when the single-argument factory was used, since Bundle.getInt defaults to 0.
     */
    private int mOpcao;

    /**
     * Sets no title, fixed option or preselected item, so the layout's default title stays and the
     * fixed-option row stays hidden. As in every factory, the list must be an ArrayList (or null)
     * because of the cast.
     */
    public static DialogSearch newInstance(List<GuiaMedicoEntity.Data> listSearch) {
        DialogSearch f = new DialogSearch();
        Bundle args = new Bundle();
        args.putParcelableArrayList("listSearch", (ArrayList<? extends Parcelable>) listSearch);
        f.setArguments(args);
        return f;
    }

    public static DialogSearch newInstance(int opcao, String titulo, List<GuiaMedicoEntity.Data> listSearch) {
        DialogSearch f = new DialogSearch();
        Bundle args = new Bundle();
        args.putInt("opcao", opcao);
        args.putString("titulo", titulo);
        args.putParcelableArrayList("listSearch", (ArrayList<? extends Parcelable>) listSearch);
        args.putSerializable("itemSelecionado", null);
        f.setArguments(args);
        return f;
    }

    public static DialogSearch newInstance(int opcao, String titulo, String tituloOpcaoFixa, String opcaoFixa, List<GuiaMedicoEntity.Data> listSearch) {
        DialogSearch f = new DialogSearch();
        Bundle args = new Bundle();
        args.putInt("opcao", opcao);
        args.putString("titulo", titulo);
        args.putString("tituloOpcaoFixa", tituloOpcaoFixa);
        args.putString("opcaoFixa", opcaoFixa);
        args.putParcelableArrayList("listSearch", (ArrayList<? extends Parcelable>) listSearch);
        args.putSerializable("itemSelecionado", null);
        f.setArguments(args);
        return f;
    }

    /**
     * Stores an empty tituloOpcaoFixa, so when opcaoFixa is non-empty the fixed row shows its
     * option text without a title line. itemSelecionado marks the entry with the same id.
     */
    public static DialogSearch newInstance(int opcao, String titulo, String opcaoFixa, GuiaMedicoEntity.Data itemSelecionado, List<GuiaMedicoEntity.Data> listSearch) {
        DialogSearch f = new DialogSearch();
        Bundle args = new Bundle();
        args.putInt("opcao", opcao);
        args.putString("titulo", titulo);
        args.putString("tituloOpcaoFixa", "");
        args.putString("opcaoFixa", opcaoFixa);
        args.putParcelableArrayList("listSearch", (ArrayList<? extends Parcelable>) listSearch);
        args.putSerializable("itemSelecionado", itemSelecionado);
        f.setArguments(args);
        return f;
    }

    /**
     * Extends Serializable, like the other caller interfaces here; onClickOpFixa receives the
     * displayed text of the fixed option, not an item.
     */
    public interface IDialogSearchCaller extends Serializable {
        void onClick(GuiaMedicoEntity.Data item);
        void onClickOpFixa(String opcao);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate, before the dialog exists, so the bottom sheet theme is in place when
        // the dialog is built.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
    }

    public IDialogSearchCaller getmCaller() {
        return mCaller;
    }

    public void setmCaller(IDialogSearchCaller mCaller) {
        this.mCaller = mCaller;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_search, container, false);

        mGlobals = (Globals) getActivity().getApplicationContext();
        mListSearch = getArguments().getParcelableArrayList("listSearch");
        mOpcao = getArguments().getInt("opcao");
        mItemSelecionado = (GuiaMedicoEntity.Data) getArguments().getSerializable("itemSelecionado");
        // Flags are set on the list before the adapter receives it, so the first bind already
        // shows the preselected entry.
        setItemSelecionado(mListSearch);

        mTvTitulo = v.findViewById(R.id.tv_titulo);
        String titulo = getArguments().getString("titulo");
        if (!TextUtils.isEmpty(titulo))
            mTvTitulo.setText(titulo);

        final String tituloOpcaoFixa = getArguments().getString("tituloOpcaoFixa");
        final String opcaoFixa = getArguments().getString("opcaoFixa");
        if (!TextUtils.isEmpty(tituloOpcaoFixa) || !TextUtils.isEmpty(opcaoFixa)) {
            v.findViewById(R.id.rl_opcao_fixa).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(tituloOpcaoFixa))
                ((TextViewCustom) v.findViewById(R.id.tv_titulo_opcao_fixa)).setText(tituloOpcaoFixa);
            else
                ((TextViewCustom) v.findViewById(R.id.tv_titulo_opcao_fixa)).setVisibility(View.GONE);
            ((TextViewCustom) v.findViewById(R.id.tv_opcao_fixa)).setText(opcaoFixa);
            ((TextViewCustom) v.findViewById(R.id.tv_opcao_fixa)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no caller set, the tap does nothing and the sheet stays open.
                    if (mCaller != null) {
                        // This v is the tapped option view, which hides the outer layout v, so its
                        // current text is what gets passed on.
                        mCaller.onClickOpFixa(((TextViewCustom) v).getText().toString());
                        dismiss();
                    }
                }
            });
        }

        mLlSearch = v.findViewById(R.id.ll_search);
        mTvResultado = v.findViewById(R.id.tv_resultado);

        mEdtSearch = v.findViewById(R.id.edt_search);
        setAddTextChangedListener(mEdtSearch);

        // The right compound drawable (index 2 of getCompoundDrawables) acts as a button with two
        // stages. If there is text, it clears the text and the filter. If the field is already
        // empty, it collapses the search row back to the title and search icon. The keyboard is
        // hidden in both cases.
        mEdtSearch.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case RIGHT:
                        if (mEdtSearch.getCompoundDrawables()[2] != null) {
                            if (!TextUtils.isEmpty(mEdtSearch.getText().toString())) {
                                // Filtering with "" brings back the full list; setText("") then
                                // fires onTextChanged, which filters once more with empty text.
                                mAdapter.getFilter().filter("");
                                mEdtSearch.setText("");
                            } else {
                                mLlSearch.setVisibility(View.INVISIBLE);
                                mEdtSearch.setVisibility(View.INVISIBLE);
                                mTvResultado.setVisibility(View.INVISIBLE);
                                // mImgSearch is assigned further down, but this listener only runs
                                // on a user tap after onCreateView has returned.
                                mImgSearch.setVisibility(View.VISIBLE);
                                mTvTitulo.setVisibility(View.VISIBLE);
                            }
                            KeyboardHelper.hideKeyboardNew(getActivity(), mEdtSearch);
                        }
                }
            }
        });

        mImgSearch = v.findViewById(R.id.img_search);
        mImgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search row only while it is collapsed; tapping the icon while the row
                // is open has no effect.
                if (mLlSearch.getVisibility() == View.INVISIBLE) {
                    slideFromRightToLeft(mLlSearch);
                }
            }
        });

        mRvSearch = v.findViewById(R.id.rv_search);
        mRvSearch.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        mRvSearch.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // A null list becomes an empty one so the adapter never receives null; setData can supply
        // the real list later.
        mAdapter = new SearchRecyclerViewAdapter(getActivity(), mListSearch == null ? new ArrayList<GuiaMedicoEntity.Data>() : mListSearch, this);
        mRvSearch.setAdapter(mAdapter);

        showShimmerAdapter();

        return v;
    }

    private void setAddTextChangedListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change to the text is passed to the adapter's filter, which decides which
                // items match.
                mAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void slideFromRightToLeft(final View v) {
        // Moves the view from its own width to the right back to its place. With a width of 600 px
        // it starts 600 px to the right and slides left over 100 ms; setFillAfter keeps the end
        // position.
        TranslateAnimation mAnimation = new TranslateAnimation(v.getWidth(), 0, 0, 0);
        mAnimation.setDuration(100);
        mAnimation.setFillAfter(true);
        v.startAnimation(mAnimation);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The swap from title and icon to search field happens only once the slide ends,
                // so the title stays on screen during the animation.
                v.setVisibility(View.VISIBLE);
                mEdtSearch.setVisibility(View.VISIBLE);
                mTvResultado.setVisibility(View.VISIBLE);
                mTvTitulo.setVisibility(View.GONE);
                mImgSearch.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onClick(GuiaMedicoEntity.Data item) {
        // The sheet closes only after the caller has been told; with no caller, a tap leaves it
        // open.
        if (mCaller != null) {
            mCaller.onClick(item);
            dismiss();
        }
    }

    @Override
    public void setResultados(int resultado) {
        // getString needs the fragment to be attached, and mTvResultado is null until
        // onCreateView, so the count is dropped in either case.
        if (isAdded()) {
            if (mTvResultado != null) {
                // A count of 1 gives "1 " plus R.string.resultado; any other count, 0 included,
                // uses R.string.resultados, for example "5 " plus the plural.
                String resultados = resultado + " " + getString(resultado == 1 ? R.string.resultado : R.string.resultados);
                mTvResultado.setText(resultados);
            }
        }
    }

    public void showDialog(FragmentManager fragmentManager, String tag) {
        show(fragmentManager, tag);
    }

    /**
     * Relies on mRvSearch, so it must only be called after onCreateView.
     */
    public void showShimmerAdapter() {
        if (mListSearch != null && mListSearch.size() > 0) {
            mRvSearch.hideShimmerAdapter();
        } else {
            mRvSearch.showShimmerAdapter();
        }
    }

    /**
     * Calls made before onCreateView are ignored, and the list from the arguments is used instead.
     * The shimmer is hidden even if the new list is empty.
     */
    public void setData(List<GuiaMedicoEntity.Data> listSearch) {
        if (mAdapter != null) {
            setItemSelecionado(listSearch);
            mAdapter.setData(listSearch);
            mRvSearch.hideShimmerAdapter();
        }
    }

    // Marks only the item matching the preselected id as selected
    private void setItemSelecionado(List<GuiaMedicoEntity.Data> listSearch) {
        if (listSearch == null)
            return;
        // Each item is reset first so a flag from an earlier list does not linger.
        // TextUtils.equals handles null ids, so a null id on both sides still counts as a match.
        for (GuiaMedicoEntity.Data item : listSearch) {
            item.selecionado = false;
            if (mItemSelecionado != null && TextUtils.equals(mItemSelecionado.id, item.id))
                item.selecionado = true;
        }
    }

    public int getOpcao() {
        return mOpcao;
    }
}
