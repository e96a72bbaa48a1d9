/*
 * A vertical LinearLayout that inflates its own search field, results list and microphone button.
 * Each text change drives the adapter's filter. updateListServicos fills the adapter with the
 * Globals menu services as type-1 items. A tap, or an automatic search with a single match, maps
 * the item back to a service by name and routes it through NavigationDrawerFragment. The host
 * should call setFragment first: without it taps do nothing, and the microphone passes a null
 * fragment on.
 */
package br.com.ralbenia.cliente.layout;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.adapter.GuiaMedicoFiltroAdapter;
import br.com.ralbenia.cliente.entity.GuiaMedicoEntity;
import br.com.ralbenia.cliente.entity.LoginEntity;
import br.com.ralbenia.cliente.fragment.GuiaMedicoFragment;
import br.com.ralbenia.cliente.fragment.NavigationDrawerFragment;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard's search box: the typed text filters the list of features (the menu's services)
 * shown just below it; tapping one (or the automatic search of the voice) opens the service.
 */
public class PesquisaGuiaCustom extends LinearLayout implements GuiaMedicoFiltroAdapter.IGuiaMedicoFiltroAdapterCaller {
    private EditText mEdtPesquisa;
    private RecyclerView mRvPesquisa;
    private GuiaMedicoFiltroAdapter mAdapter;
    private Fragment mFragment;
    /**
     * One-shot flag. It is set before the voice result is written into the field, read by the next
     * text change, then cleared, so only that change asks the adapter for an automatic search.
     */
    private boolean mBuscaAutomatica;

    /**
     * All three constructors share init, so the view works the same whether built in code or
     * inflated from XML.
     */
    public PesquisaGuiaCustom(Context context) {
        super(context);
        init(context);
    }

    public PesquisaGuiaCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PesquisaGuiaCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // attachToRoot true puts the layout's children directly inside this view, which is why
        // findViewById on this finds them.
        LayoutInflater.from(context).inflate(R.layout.layout_pesquisa_guia_custom, this, true);

        mRvPesquisa = findViewById(R.id.rv_pesquisa_guia);
        mRvPesquisa.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts empty; updateListServicos supplies the data.
        mAdapter = new GuiaMedicoFiltroAdapter(context, new ArrayList<GuiaMedicoEntity.GuiaMedicoList>(), this);
        mRvPesquisa.setAdapter(mAdapter);

        mEdtPesquisa = findViewById(R.id.edt_pesquisa_guia);
        mEdtPesquisa.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                // An empty text hides the list.
                if (s.length() > 0) {
                    mRvPesquisa.setVisibility(View.VISIBLE);
                    mAdapter.getFilter(s.toString(), mBuscaAutomatica);
                } else {
                    mRvPesquisa.setVisibility(View.GONE);
                }
                // Cleared on every change, including one that empties the field, so a later typed
                // character is never taken as automatic.
                mBuscaAutomatica = false;
            }
        });

        // The spoken text comes back through the fragment's onActivityResult (request code 100).
        findViewById(R.id.img_microfone_pesquisa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuiaMedicoFragment.promptSpeechInput(mFragment, 100);
            }
        });
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public EditText getEditText() {
        return mEdtPesquisa;
    }

    public void setBuscaAutomatica(boolean buscaAutomatica) {
        mBuscaAutomatica = buscaAutomatica;
    }

    /**
     * Clearing the flag before setText keeps the change that setText triggers from counting as
     * automatic.
     */
    public void clearPesquisa() {
        mBuscaAutomatica = false;
        mEdtPesquisa.setText("");
        mRvPesquisa.setVisibility(View.GONE);
    }

    /**
     * Reloads the list with the menu services of Globals (the login's, or the anonymous
     * dashboard's).
     */
    public void updateListServicos() {
        List<GuiaMedicoEntity.GuiaMedicoList> list = new ArrayList<>();
        for (LoginEntity.Servicos servico : Globals.getServicosMenu((Globals) getContext().getApplicationContext())) {
            // The service name is what onGuiaMedicoFiltroAdapterClick later matches, so with two
            // services of the same name a tap opens the first.
            list.add(new GuiaMedicoEntity.GuiaMedicoList(1, servico.nome, servico.tags, false));
        }
        mAdapter.setData(list);
        // Reapplies the current text, so a reload during a search keeps the list filtered instead
        // of showing every service.
        if (mEdtPesquisa.length() > 0)
            mAdapter.getFilter(mEdtPesquisa.getText().toString(), false);
    }

    /**
     * Automatic search (the voice's result): a single item found is opened as if it were tapped.
     */
    @Override
    public void onClickBuscaAutomatica() {
        List<GuiaMedicoEntity.GuiaMedicoList> itens = mAdapter.getItensFiltrados();
        // Zero or several matches open nothing and leave the choice to the user.
        if (itens.size() == 1)
            onGuiaMedicoFiltroAdapterClick(itens.get(0));
    }

    /**
     * A feature opens the menu service of the same name through the menu's router.
     */
    @Override
    public void onGuiaMedicoFiltroAdapterClick(GuiaMedicoEntity.GuiaMedicoList item) {
        // Routing needs a ProgressAppCompatActivity. With no fragment, or a detached one whose
        // activity is null, the tap does nothing.
        if (mFragment == null || !(mFragment.getActivity() instanceof ProgressAppCompatActivity))
            return;
        Globals globals = (Globals) getContext().getApplicationContext();
        for (LoginEntity.Servicos servico : Globals.getServicosMenu(globals)) {
            // Only type-1 items, the ones built in updateListServicos, are matched, by exact name.
            // An item with no matching service does nothing.
            if (item.type == 1 && TextUtils.equals(servico.nome, item.texto)) {
                // Cleared before navigating, so the field and list are reset when the user comes
                // back.
                clearPesquisa();
                // Opens the service through the same router as the navigation menu, with the
                // service's id and its default form.
                NavigationDrawerFragment.onClickNavigation(servico.id, globals, (ProgressAppCompatActivity) mFragment.getActivity(), "", null, 1, servico.formularioDefault);
                return;
            }
        }
    }
}
