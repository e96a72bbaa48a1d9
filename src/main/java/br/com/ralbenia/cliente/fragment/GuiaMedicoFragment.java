/*
 * Drives a doctor-guide search form inside a fragment. The form has a name field with voice input,
 * an urgency checkbox and selector fields for state, city, neighbourhood, plan, specialty,
 * resource type and referral network. Each selector opens a DialogSearch with an empty list, then
 * asks the sync service for options by its TAG code, and the reply fills both the field and the
 * open dialog. The chosen item lives in the view tag R.id.tag_search_filtro. When a parent choice
 * changes, dependent fields are cleared and their old choice is parked in
 * R.id.tag_old_search_filtro, so a reload can pick it again. A search gathers the tagged choices
 * into a GuiaConsultaRequestEntity and starts GuiaConsultaActivity. The flags mLocalizacao and
 * mEspecialidade cut the form down to state and city, or to specialty alone.
 */
package br.com.ralbenia.cliente.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.ralbenia.cliente.GuiaConsultaActivity;
import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.dialog.DialogSearch;
import br.com.ralbenia.cliente.dialog.FiltrosDialogFragment;
import br.com.ralbenia.cliente.entity.GuiaConsultaRequestEntity;
import br.com.ralbenia.cliente.entity.GuiaMedicoEntity;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;
import br.com.ralbenia.cliente.helper.ShowWarningMessage;
import br.com.ralbenia.cliente.helper.Validacao;
import br.com.ralbenia.cliente.layout.EditTextCustom;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Each TAG constant does three jobs: it is the kind code sent to getGuiaMedico, the option id a
 * DialogSearch reports through getOpcao, and the key that getIDPorFuncionalidade maps to a layout
 * view.
 */
public class GuiaMedicoFragment extends FragmentGuiaMedico {
    public static final int TAG_BAIRRO = 3;
    public static final int TAG_CIDADES = 2;
    public static final int TAG_ESPECIALIDADES = 6;
    public static final int TAG_ESTADOS = 1;
    public static final int TAG_PLANOS = 4;
    public static final int TAG_RECURSOS = 7;
    public static final int TAG_REDE = 5;

    /**
     * The same value is passed to promptSpeechInput and matched in onActivityResult, so speech
     * results can be told apart from other activity results.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;

    private ProgressAppCompatActivity mActivity;
    /**
     * Set by onAttach when the host activity implements the interface, or by setGuiaMedicoCaller;
     * it can be null, so every use is guarded.
     */
    private IGuiaMedicoFragment mCaller;
    /**
     * Non-null while a selection dialog is open. Load callbacks push fresh data into it only when
     * its getOpcao equals their own TAG, so a late reply for another field does not overwrite the
     * list. It is reset to null after a pick.
     */
    private DialogSearch mDialogSearch;
    /**
     * Mode flags come from the arguments or from setVisibilidade. Localization is checked first,
     * so it wins when both are true.
     */
    private boolean mEspecialidade;
    private FiltrosDialogFragment mFiltrosFragment;
    private boolean mGuiaRapido;
    private boolean mLocalizacao;

    /**
     * When the arguments carry "guiaRequest", the value of its first filter pre-fills the
     * doctor-name field in init.
     */
    public GuiaConsultaRequestEntity mGuiaRequest;

    /**
     * Only guiaRapido (and solicitacaoAutorizacao) are stored, so getBoolean returns false for
     * localizacao and especialidade and the full form is shown.
     */
    public static GuiaMedicoFragment newInstance(boolean guiaRapido) {
        GuiaMedicoFragment guiaMedicoFragment = new GuiaMedicoFragment();

        Bundle args = new Bundle();
        args.putBoolean("guiaRapido", guiaRapido);
        args.putBoolean("solicitacaoAutorizacao", false);
        guiaMedicoFragment.setArguments(args);

        return guiaMedicoFragment;
    }

    /**
     * Stores all three mode flags that onCreateView reads back; passing true for both localizacao
     * and especialidade gives the localization layout.
     */
    public static GuiaMedicoFragment newInstance(boolean guiaRapido,boolean localizacao, boolean especialidade) {
        GuiaMedicoFragment guiaMedicoFragment = new GuiaMedicoFragment();

        Bundle args = new Bundle();
        args.putBoolean("guiaRapido", guiaRapido);
        args.putBoolean("localizacao", localizacao);
        args.putBoolean("especialidade", especialidade);
        guiaMedicoFragment.setArguments(args);

        return guiaMedicoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guia_medico, container, false);

        // Both casts assume the application object is a Globals and the host is a
        // ProgressAppCompatActivity; any other type throws ClassCastException here.
        mGlobals = (Globals) getActivity().getApplicationContext();
        mActivity = (ProgressAppCompatActivity) getActivity();

        // The arguments are read before init, because init uses mGuiaRequest and the mode flags to
        // pre-fill and hide fields.
        Bundle args = getArguments();
        if (args != null)
        {
            mGuiaRequest = (GuiaConsultaRequestEntity) args.getSerializable("guiaRequest");
            mGuiaRapido = args.getBoolean("guiaRapido");
            mLocalizacao = args.getBoolean("localizacao");
            mEspecialidade = args.getBoolean("especialidade");
        }

        init(view);

        // The caller is told only after init has created every field, so it can call setters such
        // as setEstadoLabel and find non-null views.
        if (mCaller != null){
            mCaller.onCreatedView();
        }

        return view;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof IGuiaMedicoFragment) {
            mCaller = (IGuiaMedicoFragment) context;
        }else{
            mCaller = null;
        }
    }

    /**
     * Builds and wires every field. The selectors must exist before getEnableButton runs, since it
     * reads the state, plan and specialty texts.
     */
    private void init(View view) {
        mEdtNomeMedico = view.findViewById(R.id.edt_nome_medico);
        mEdtNomeMedico.setImageDown(R.mipmap.ic_microfone);
        mEdtNomeMedico.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEdtNomeMedico.setHint(mGlobals.getPlaceholderGuiaMedico());
        // The microphone icon on the name field starts speech recognition; the recognized text
        // comes back through onActivityResult.
        mEdtNomeMedico.getDown().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptSpeechInput(GuiaMedicoFragment.this, REQ_CODE_SPEECH_INPUT);
            }
        });
        // The keyboard's search action runs the same search as the button. Returning true consumes
        // only that action, and other actions fall through to default handling.
        mEdtNomeMedico.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onClickBuscar();

                    return true;
                }

                return false;
            }
        });
        // Only the first filter of a passed request is used to pre-fill the name field; an empty
        // or null filter list leaves the field blank.
        if (mGuiaRequest != null && mGuiaRequest.filters != null && mGuiaRequest.filters.size() > 0) {
            mEdtNomeMedico.setText(mGuiaRequest.filters.get(0).value);
        }

        // Login decides how the plan field works. When logged in, the plan is not a user selector
        // (!login is false) and is loaded automatically by loadPlano. When logged out, it opens a
        // dialog like the others.
        boolean login = Globals.validaLogin(mGlobals);

        mChkUrgencia = view.findViewById(R.id.urgencia_emergencia);

        mEdtEstado = createEditFiltro(TAG_ESTADOS, true, getString(R.string.selecione_estado), view);
        mEdtCidade = createEditFiltro(TAG_CIDADES, true, getString(R.string.selecione_cidade), view);
        mEdtBairro = createEditFiltro(TAG_BAIRRO, true, getString(R.string.selecione_bairro), view);
        mEdtPlano = createEditFiltro(TAG_PLANOS, !login, getString(R.string.selecione_plano), view);
        mEdtEspecialidade = createEditFiltro(TAG_ESPECIALIDADES, true, getString(R.string.selecione_especialidade), view);
        mEdtRecursos = createEditFiltro(TAG_RECURSOS, true, getString(R.string.selecione_tipo_recurso), view);
        mEdtRede = createEditFiltro(TAG_REDE, true, getString(R.string.selecione_rede_referenciada), view);
        // The referral-network field gets its listeners but is always hidden in this form.
        mEdtRede.setVisibility(View.GONE);

        mBtnBuscar = view.findViewById(R.id.button_buscar);
        // The button starts enabled only if state, plan and specialty already have text; the other
        // path that re-checks it is a dialog pick.
        mBtnBuscar.setEnabled(getEnableButton());
        mBtnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBuscar();
            }
        });

        // Localization mode keeps only state and city. With no search button, the host reads the
        // choices through getEstadoText and getCidadeText or the onClick callback.
        if (mLocalizacao) {
            mEdtNomeMedico.setVisibility(View.GONE);
            mChkUrgencia.setVisibility(View.GONE);
            mEdtBairro.setVisibility(View.GONE);
            mEdtPlano.setVisibility(View.GONE);
            mEdtRede.setVisibility(View.GONE);
            mEdtRecursos.setVisibility(View.GONE);
            mBtnBuscar.setVisibility(View.GONE);
            mEdtEspecialidade.setVisibility(View.GONE);

            mEdtEstado.setVisibility(View.VISIBLE);
            mEdtCidade.setVisibility(View.VISIBLE);
        } else if (mEspecialidade) {
            mEdtNomeMedico.setVisibility(View.GONE);
            mChkUrgencia.setVisibility(View.GONE);
            mEdtBairro.setVisibility(View.GONE);
            mEdtPlano.setVisibility(View.GONE);
            mEdtRede.setVisibility(View.GONE);
            mEdtRecursos.setVisibility(View.GONE);
            mBtnBuscar.setVisibility(View.GONE);
            mEdtEstado.setVisibility(View.GONE);
            mEdtCidade.setVisibility(View.GONE);

            mEdtEspecialidade.setVisibility(View.VISIBLE);
        }

        // Both requests are asynchronous. loadEstado sends the plan id held in the plan tag at
        // this moment, or an empty string when none is set.
        if (login) loadPlano();
        loadEstado();
    }

    /**
     * When the flag is true, the field becomes a dropdown-style selector: tapping its text or its
     * arrow opens the selection dialog for this TAG. When false, the arrow is disabled and no
     * listener is attached, so the field cannot be picked by the user.
     */
    public EditTextCustom createEditFiltro(final int tag, boolean edtPermiteSelecionar_ou_SeletorAberto, final String titulo, final View view)
    {
        EditTextCustom edt = view.findViewById(getIDPorFuncionalidade(tag));

        if (edtPermiteSelecionar_ou_SeletorAberto) {
            edt.setDown();
            edt.setEnableDown(false);
            edt.setClickable(true);
            edt.getEditText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /*
                     * se a funcionalidade for cidade e a Localização for true e o edt estado estiver vazio,
                     * então avisa o caller do erro
                    * */
                    if (mLocalizacao && tag == TAG_CIDADES && TextUtils.isEmpty(mEdtEstado.getText()))
                    {
                        if (mCaller != null) {
                            mCaller.onClickErro(tag);
                        }
                    }
                    /*
                     * sem nenhuma regra, só abre o diálogo de seleção
                    * */
                    else
                    {
                        openFiltrosDialogFragment(tag, (EditTextCustom) view.findViewById(getIDPorFuncionalidade(tag)), titulo);
                    }
                }
            });
            edt.getDown().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFiltrosDialogFragment(tag, (EditTextCustom) view.findViewById(getIDPorFuncionalidade(tag)), titulo);
                }
            });
        } else {
            edt.setEnableDown(false);
        }

        return edt;
    }

    /**
     * The dialog opens with the empty list from getList, and then loadView(tag) starts the
     * request. Because mDialogSearch is already set and its getOpcao equals tag, the load callback
     * calls setData to fill it. The pick callback closes the loop by storing the item and
     * cascading clears.
     */
    public void openFiltrosDialogFragment(final int tag, final EditTextCustom edt, String titulo)
    {
        mDialogSearch = DialogSearch.newInstance(tag, titulo, getList(tag));
        mDialogSearch.setmCaller(new DialogSearch.IDialogSearchCaller() {
            @Override
            public void onClick(GuiaMedicoEntity.Data data) {
                // A null pick clears both the text and the tag, which counts as no selection in
                // every later check.
                edt.setText(data != null ? data.nome : "");
                edt.setTag(R.id.tag_search_filtro, data);
                edt.setError(null);

                // The new item is stored in the tag before clearView runs, so dependent reloads
                // started by clearFiltro read the new parent id. For example, picking a new state
                // clears the city, and loadCidade then queries with the new state's id.
                clearView(tag);

                // The button is re-checked after a pick, since the pick may have filled or cleared
                // state, plan or specialty.
                mBtnBuscar.setEnabled(getEnableButton());

                mDialogSearch = null;
                if (mCaller != null){
                    // The message argument is always an empty string from this class; the caller
                    // tells fields apart by the tag argument.
                    mCaller.onClick(data, "", tag);
                }
            }

            @Override
            public void onClickOpFixa(String opcao) {

            }
        });
        mDialogSearch.showDialog(getFragmentManager(), "DialogSearch");
        loadView(tag);
    }

    /**
     * Every branch returns a new empty list; the dialog's real content arrives later through
     * setData from the matching load method.
     */
    private List<GuiaMedicoEntity.Data> getList(int op) {
        switch (op) {
            case TAG_ESTADOS: return new ArrayList<>();
            case TAG_PLANOS: return new ArrayList<>();
        }
        return new ArrayList<>();
    }
    /**
     * Cascade of dependent fields. State clears city and neighbourhood. City clears neighbourhood.
     * Plan clears state, city, neighbourhood, specialty and network. Other tags clear nothing.
     * Example: after a new plan is picked while state X is chosen, X moves to the old-selection
     * tag and loadEstado runs with the new plan id. inicializaEstado then reselects X if the new
     * list still has it.
     */
    private void clearView(int tag) {
        switch (tag) {
            case TAG_ESTADOS: {
                clearFiltro(TAG_CIDADES, mEdtCidade);
                clearFiltro(TAG_BAIRRO, mEdtBairro);
                return;
            }
            case TAG_CIDADES: {
                clearFiltro(TAG_BAIRRO, mEdtBairro);
                return;
            }
            case TAG_BAIRRO: {
                return;
            }
            case TAG_PLANOS: {
                clearFiltro(TAG_ESTADOS, mEdtEstado);
                clearFiltro(TAG_CIDADES, mEdtCidade);
                clearFiltro(TAG_BAIRRO, mEdtBairro);
                clearFiltro(TAG_ESPECIALIDADES, mEdtEspecialidade);
                clearFiltro(TAG_REDE, mEdtRede);
                return;
            }
        }
    }

    /**
     * Starts the request for one field. Unknown tags do nothing, and neighbourhood and city return
     * early when their parent has no selection.
     */
    private void loadView(int tag) {
        switch (tag) {
            case TAG_ESTADOS: {
                loadEstado();
                return;
            }
            case TAG_CIDADES: {
                loadCidade();
                return;
            }
            case TAG_BAIRRO: {
                loadBairro();
                return;
            }
            case TAG_PLANOS: {
                loadPlano();
                return;
            }
            case TAG_ESPECIALIDADES: {
                loadEspecialidade();
                return;
            }
            case TAG_REDE: {
                loadRedeReferenciada();
                return;
            }
            case TAG_RECURSOS: {
                loadRecursos();
                return;
            }
        }
    }

    /**
     * Empties the field and its selection. Only a field that held a selection keeps it as the old
     * selection and reloads its list; an already empty field causes no request. A null view is
     * ignored.
     */
    private void clearFiltro(int tag, EditTextCustom editText) {
        if (editText != null) {
            GuiaMedicoEntity.Data object = (GuiaMedicoEntity.Data) editText.getTag(R.id.tag_search_filtro);

            editText.setText("");
            editText.setTag(R.id.tag_search_filtro, null);

            if (object != null) {
                editText.setTag(R.id.tag_old_search_filtro, object);
                loadView(tag);
            }
        }
    }

    /**
     * Checks the visible text, not the stored tags. A search itself needs only a selected state,
     * as onClickBuscar shows.
     */
    private boolean getEnableButton() {
        return !TextUtils.isEmpty(mEdtEstado.getText()) && !TextUtils.isEmpty(mEdtPlano.getText())
                && !TextUtils.isEmpty(mEdtEspecialidade.getText());
    }

    /**
     * Plans need no parent, so the kind is sent with an empty parameter. The progress bar is
     * stopped on success, on a non-success result and on failure alike.
     */
    private void loadPlano() {
        mEdtPlano.startProgressBar();
        mGlobals.mSyncService.getGuiaMedico(Globals.hashLogin, TAG_PLANOS, "", new Callback<GuiaMedicoEntity>() {
            @Override
            public void success(GuiaMedicoEntity body, Response response) {
                // A successful reply with null Data leaves the field and any open dialog
                // unchanged.
                if (body.Result == Globals.RESULT_SUCCESS) {
                    mEdtPlano.stopProgressBar();

                    if (body.Data != null) {
                        inicializaPlano(body.Data);

                        if (mDialogSearch != null && mDialogSearch.getOpcao() == TAG_PLANOS) {
                            mDialogSearch.setData(body.Data);
                        }
                    }
                } else {
                    mEdtPlano.stopProgressBar();
                    new ShowWarningMessage(mActivity, getString(R.string.http_error));
                }
            }

            @Override
            public void failure(RetrofitError e) {
                mEdtPlano.stopProgressBar();
                mGlobals.showMessageService(mActivity, e);
            }
        });
    }
    /**
     * States are filtered by the selected plan's id, or by an empty string when no plan is
     * selected. inicializaEstado handles a null list itself, so there is no null check here.
     */
    private void loadEstado() {
        GuiaMedicoEntity.Data planoSelecionado = (GuiaMedicoEntity.Data) mEdtPlano.getTag(R.id.tag_search_filtro);

        mEdtEstado.startProgressBar();
        mGlobals.mSyncService.getGuiaMedico(Globals.hashLogin, TAG_ESTADOS, planoSelecionado != null ? planoSelecionado.id : "", new Callback<GuiaMedicoEntity>() {
            @Override
            public void success(GuiaMedicoEntity body, Response response) {
                if (body.Result == Globals.RESULT_SUCCESS) {
                    mEdtEstado.stopProgressBar();
                    inicializaEstado(body.Data);

                    if (mDialogSearch != null && mDialogSearch.getOpcao() == TAG_ESTADOS) {
                        mDialogSearch.setData(body.Data);
                    }
                } else {
                    mEdtEstado.stopProgressBar();
                    new ShowWarningMessage(mActivity, getString(R.string.http_error));
                }
            }

            @Override
            public void failure(RetrofitError e) {
                mEdtEstado.stopProgressBar();
                mGlobals.showMessageService(mActivity, e);
            }
        });
    }
    /**
     * No state selected means no city request at all, and the progress bar is never started.
     */
    private void loadCidade() {
        if (mEdtEstado.getTag(R.id.tag_search_filtro) == null) return;
        GuiaMedicoEntity.Data estadoSelecionado = (GuiaMedicoEntity.Data) mEdtEstado.getTag(R.id.tag_search_filtro);

        if (estadoSelecionado != null) {
            mEdtCidade.startProgressBar();
            mGlobals.mSyncService.getGuiaMedico(Globals.hashLogin, TAG_CIDADES, estadoSelecionado.id, new Callback<GuiaMedicoEntity>() {
                @Override
                public void success(GuiaMedicoEntity body, Response response) {
                    if (body.Result == Globals.RESULT_SUCCESS) {
                        mEdtCidade.stopProgressBar();

                        if (body.Data != null) {
                            inicializaCidade(body.Data);

                            if (mDialogSearch != null && mDialogSearch.getOpcao() == TAG_CIDADES) {
                                mDialogSearch.setData(body.Data);
                            }
                        }
                    } else {
                        mEdtCidade.stopProgressBar();
                        new ShowWarningMessage(mActivity, getString(R.string.http_error));
                    }
                }

                @Override
                public void failure(RetrofitError e) {
                    mEdtCidade.stopProgressBar();
                    mGlobals.showMessageService(mActivity, e);
                }
            });
        }
    }
    /**
     * Neighbourhoods are requested by the selected city's id; without a city, the method returns
     * before any request.
     */
    private void loadBairro() {
        if (mEdtCidade.getTag(R.id.tag_search_filtro) == null) return;
        GuiaMedicoEntity.Data cidadeSelecionado = (GuiaMedicoEntity.Data) mEdtCidade.getTag(R.id.tag_search_filtro);

        if (cidadeSelecionado != null) {
            mEdtBairro.startProgressBar();
            mGlobals.mSyncService.getGuiaMedico(Globals.hashLogin, TAG_BAIRRO, cidadeSelecionado.id, new Callback<GuiaMedicoEntity>() {
                @Override
                public void success(GuiaMedicoEntity body, Response response) {
                    if (body.Result == Globals.RESULT_SUCCESS) {
                        mEdtBairro.stopProgressBar();

                        if (body.Data != null) {
                            inicializaBairro(body.Data);

                            if (mDialogSearch != null && mDialogSearch.getOpcao() == TAG_BAIRRO) {
                                mDialogSearch.setData(body.Data);
                            }
                        }
                    } else {
                        mEdtBairro.stopProgressBar();
                        new ShowWarningMessage(mActivity, getString(R.string.http_error));
                    }
                }

                @Override
                public void failure(RetrofitError e) {
                    mEdtBairro.stopProgressBar();
                    mGlobals.showMessageService(mActivity, e);
                }
            });
        }
    }
    /**
     * Specialties are filtered by the selected plan, or by an empty string when none is set, the
     * same way as states.
     */
    private void loadEspecialidade() {
        GuiaMedicoEntity.Data planoSelecionado = (GuiaMedicoEntity.Data) mEdtPlano.getTag(R.id.tag_search_filtro);
        String plano = planoSelecionado != null ? planoSelecionado.id : "";

        mEdtEspecialidade.startProgressBar();
        mGlobals.mSyncService.getGuiaMedico(Globals.hashLogin, TAG_ESPECIALIDADES, plano, new Callback<GuiaMedicoEntity>() {
            @Override
            public void success(GuiaMedicoEntity body, Response response) {
                if (body.Result == Globals.RESULT_SUCCESS) {
                    mEdtEspecialidade.stopProgressBar();

                    if (body.Data != null) {
                        inicializaCampo(mEdtEspecialidade, body.Data);

                        if (mDialogSearch != null && mDialogSearch.getOpcao() == TAG_ESPECIALIDADES) {
                            mDialogSearch.setData(body.Data);
                        }
                    }
                } else {
                    mEdtEspecialidade.stopProgressBar();
                    new ShowWarningMessage(mActivity, getString(R.string.http_error));
                }
            }

            @Override
            public void failure(RetrofitError e) {
                mEdtEspecialidade.stopProgressBar();
                mGlobals.showMessageService(mActivity, e);
            }
        });

    }
    /**
     * Referral networks are filtered by plan too; the reply goes through the generic
     * inicializaCampo.
     */
    private void loadRedeReferenciada() {
        GuiaMedicoEntity.Data planoSelecionado = (GuiaMedicoEntity.Data) mEdtPlano.getTag(R.id.tag_search_filtro);
        String plano = planoSelecionado != null ? planoSelecionado.id : "";

        mEdtRede.startProgressBar();
        mGlobals.mSyncService.getGuiaMedico(Globals.hashLogin, TAG_REDE, plano, new Callback<GuiaMedicoEntity>() {
            @Override
            public void success(GuiaMedicoEntity body, Response response) {
                if (body.Result == Globals.RESULT_SUCCESS) {
                    mEdtRede.stopProgressBar();

                    if (body.Data != null) {
                        inicializaCampo(mEdtRede, body.Data);

                        if (mDialogSearch != null && mDialogSearch.getOpcao() == TAG_REDE) {
                            mDialogSearch.setData(body.Data);
                        }
                    }
                } else {
                    mEdtRede.stopProgressBar();
                    new ShowWarningMessage(mActivity, getString(R.string.http_error));
                }
            }

            @Override
            public void failure(RetrofitError e) {
                mEdtRede.stopProgressBar();
                mGlobals.showMessageService(mActivity, e);
            }
        });
    }
    /**
     * Resource types have no parent filter, so an empty parameter is sent.
     */
    private void loadRecursos() {
        mEdtRecursos.startProgressBar();
        mGlobals.mSyncService.getGuiaMedico(Globals.hashLogin, TAG_RECURSOS, "", new Callback<GuiaMedicoEntity>() {
            @Override
            public void success(GuiaMedicoEntity body, Response response) {
                if (body.Result == Globals.RESULT_SUCCESS) {
                    mEdtRecursos.stopProgressBar();
                    if (body.Data != null) {
                        inicializaCampo(mEdtRecursos, body.Data);

                        if (mDialogSearch != null && mDialogSearch.getOpcao() == TAG_RECURSOS) {
                            mDialogSearch.setData(body.Data);
                        }
                    }
                } else {
                    mEdtRecursos.stopProgressBar();
                    new ShowWarningMessage(mActivity, getString(R.string.http_error));
                }
            }

            @Override
            public void failure(RetrofitError e) {
                mEdtRecursos.stopProgressBar();
                mGlobals.showMessageService(mActivity, e);
            }
        });

    }

    private boolean validaEstadoLocalizacao()
    {
        String uf_localizacao = "";
        if (Globals.mLocation != null) uf_localizacao = Globals.mLocation.getUfSigla(Globals.mLocation.getUf());

        if (!TextUtils.isEmpty(uf_localizacao))
        {
            GuiaMedicoEntity.Data estado = (GuiaMedicoEntity.Data) mEdtEstado.getTag(R.id.tag_search_filtro);
            return (estado != null && Validacao.isEqualsIgnoreCase(uf_localizacao, estado.id));
        }

        return false;
    }

    /**
     * A one-item list always auto-selects that plan, even over a current choice, since there is no
     * check for an existing selection. With more items, the plan whose id matches the old
     * selection, ignoring case, is restored; otherwise the field is left as it was.
     */
    private void inicializaPlano(List<GuiaMedicoEntity.Data> list) {
        if (list != null) {
            if (list.size() == 1) {
                setCampoSelecionado(mEdtPlano, list.get(0));
                return;
            } else {
                GuiaMedicoEntity.Data objectOld = (GuiaMedicoEntity.Data) mEdtPlano.getTag(R.id.tag_old_search_filtro);
                String id_old = objectOld != null ? objectOld.id : "";

                for (GuiaMedicoEntity.Data planos : list) {
                    if (Validacao.isEqualsIgnoreCase(planos.id, id_old)) {
                        setCampoSelecionado(mEdtPlano, planos);
                        break;
                    }
                }
            }
        }
    }
    /**
     * A state that is already selected is kept, so a reload never overrides the user. A single
     * state is auto-selected without loading cities. Otherwise the target id is the old selection,
     * or else the device location's UF abbreviation. An exact, case-sensitive match selects it and
     * chains into loadCidade.
     */
    private void inicializaEstado(ArrayList<GuiaMedicoEntity.Data> list) {
        if (list != null) {
            GuiaMedicoEntity.Data objectEstado = (GuiaMedicoEntity.Data) mEdtEstado.getTag(R.id.tag_search_filtro);
            if (objectEstado != null) return;

            if (list.size() == 1) {
                setCampoSelecionado(mEdtEstado, list.get(0));
                return;
            } else {
                String estado = "";
                GuiaMedicoEntity.Data objectOld = (GuiaMedicoEntity.Data) mEdtEstado.getTag(R.id.tag_old_search_filtro);

                if (objectOld != null) {
                    estado = objectOld.id;
                }
                else if (Globals.mLocation != null) {
                    estado = Globals.mLocation.getUfSigla(Globals.mLocation.getUf());
                }

                if (!TextUtils.isEmpty(estado)) {
                    for (GuiaMedicoEntity.Data estados : list) {
                        if (estados.id.equals(estado)) {
                            setCampoSelecionado(mEdtEstado, estados);
                            loadCidade();
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * A current city is kept. With no old selection, a single city is auto-selected without
     * loading neighbourhoods; otherwise the city whose name matches the location's city, ignoring
     * case, is chosen. With an old selection, the city whose id matches it, ignoring case, is
     * restored. Both match paths chain into loadBairro.
     */
    private void inicializaCidade(List<GuiaMedicoEntity.Data> list) {
        if (list != null) {
            GuiaMedicoEntity.Data objectCidade = (GuiaMedicoEntity.Data) mEdtCidade.getTag(R.id.tag_search_filtro);
            if (objectCidade != null) return;

            GuiaMedicoEntity.Data objectOld = (GuiaMedicoEntity.Data) mEdtCidade.getTag(R.id.tag_old_search_filtro);
            String idCidade = objectOld != null ? objectOld.id : "";

            //Não foi selecionado nenhuma cidade anteriormente
            if (TextUtils.isEmpty(idCidade)) {

                if (list.size() == 1) {
                    setCampoSelecionado(mEdtCidade, list.get(0));
                    return;
                } else {
                    String cidade = "";

                    /*Seta a cidade proveniente da localização*/
                    if (Globals.mLocation != null) cidade = Globals.mLocation.getCidade();

                    for (GuiaMedicoEntity.Data cidades : list) {
                        if (Validacao.isEqualsIgnoreCase(cidades.nome, cidade)) {
                            setCampoSelecionado(mEdtCidade, cidades);
                            loadBairro();
                            break;
                        }
                    }
                }
            }
            //Reseleciona a cidade escolhida anteriormente
            else {

                for (GuiaMedicoEntity.Data cidades : list) {
                    if (cidades.id.equalsIgnoreCase(idCidade)) {
                        setCampoSelecionado(mEdtCidade, cidades);
                        loadBairro();
                        break;
                    }
                }

            }
        }
    }
    /**
     * The end of the cascade, so no further load follows. A current neighbourhood is kept. With no
     * old choice, only a one-item list auto-selects. With an old choice, its id is matched
     * ignoring case and nothing else is picked.
     */
    private void inicializaBairro(List<GuiaMedicoEntity.Data> list) {
        if (list != null) {
            GuiaMedicoEntity.Data objectBairro = (GuiaMedicoEntity.Data) mEdtBairro.getTag(R.id.tag_search_filtro);
            if (objectBairro != null) return;

            GuiaMedicoEntity.Data objectOld = (GuiaMedicoEntity.Data) mEdtBairro.getTag(R.id.tag_old_search_filtro);
            String idBairro = objectOld != null ? objectOld.id : "";

            if (TextUtils.isEmpty(idBairro)) {

                if (list.size() == 1) {
                    setCampoSelecionado(mEdtBairro, list.get(0));
                    return;
                }
            } else {
                for (GuiaMedicoEntity.Data bairro : list) {
                    if (Validacao.isEqualsIgnoreCase(bairro.id, idBairro)) {
                        setCampoSelecionado(mEdtBairro, bairro);
                        break;
                    }
                }
            }
        }
    }
    /**
     * Shared rule for specialty, network and resource type. Keep a current selection, auto-select
     * a lone item when there was no earlier choice, or else restore the earlier choice by id
     * ignoring case.
     */
    private void inicializaCampo(EditTextCustom edt, List<GuiaMedicoEntity.Data> list)
    {
        if (list != null) {
            GuiaMedicoEntity.Data objectTag = (GuiaMedicoEntity.Data) edt.getTag(R.id.tag_search_filtro);
            if (objectTag != null) return;

            GuiaMedicoEntity.Data objectOld = (GuiaMedicoEntity.Data) edt.getTag(R.id.tag_old_search_filtro);
            String idRecurso = objectOld != null ? objectOld.id : "";

            if (TextUtils.isEmpty(idRecurso)) {

                if (list.size() == 1) {
                    setCampoSelecionado(edt, list.get(0));
                    return;
                }
            }
            else {
                for (GuiaMedicoEntity.Data item : list) {
                    if (Validacao.isEqualsIgnoreCase(item.id, idRecurso)) {
                        setCampoSelecionado(edt, item);
                        break;
                    }
                }
            }
        }
    }
    /**
     * Writes the item's name and object into the field and clears its error. A null field or item
     * leaves everything untouched.
     */
    private void setCampoSelecionado(EditTextCustom edt, GuiaMedicoEntity.Data object)
    {
        if (edt != null && object != null) {
            edt.setText(object.nome);
            edt.setTag(R.id.tag_search_filtro, object);
            edt.setEnableDown(false);
            edt.setError(null);
        }
    }
    /**************************************************************************************************/
//      		INICIO - SPEECH TO TEXT
    /**************************************************************************************************/

    /**
     * Showing google speech input dialog
     * */
    public static void promptSpeechInput(Fragment fragment, int requestCode) {
        // Static, so any fragment can use it: the result goes to that fragment's onActivityResult
        // with the given request code. A device with no speech recognizer raises
        // ActivityNotFoundException, which is shown as a short toast instead of a crash.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                fragment.getString(R.string.speech_prompt));
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Receiving speech input
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply with data is used. The first entry of EXTRA_RESULTS, the
        // recognizer's top match, replaces the name text.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                if (resultCode == Activity.RESULT_OK && null != data) {

                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    mEdtNomeMedico.setText(result.get(0));
                }
                break;
            }

        }
    }
    /**************************************************************************************************/
//      		INICIO - ON CLICK
    /**************************************************************************************************/
    private void onClickBuscar()
    {
        // Builds the filter list in a fixed order: SEARCH, ESTADO, CIDADE, BAIRRO, PLANO, REDE,
        // ESPECIALIDADE, TIPO_RECURSO, URGENCIA_EMERGENCIA. A field adds its filter only if its
        // tag holds a selection. Example: name "  abc ", state id E and specialty id S, with
        // urgency unchecked, gives [SEARCH "abc", ESTADO E, ESPECIALIDADE S].
        List<GuiaConsultaRequestEntity.Filters> mList = new ArrayList<>();

        // Trimming means a name made only of spaces adds no SEARCH filter.
        String key = mEdtNomeMedico.getText().trim();
        if (!TextUtils.isEmpty(key)) {
            mList.add(new GuiaConsultaRequestEntity.Filters("SEARCH", key));
        }

        GuiaMedicoEntity.Data objectEstado = (GuiaMedicoEntity.Data) mEdtEstado.getTag(R.id.tag_search_filtro);
        // State is the one required filter. Without it, no other filter is read and the activity
        // is not started.
        if (objectEstado != null) {
            mList.add(new GuiaConsultaRequestEntity.Filters("ESTADO", objectEstado.id));

            GuiaMedicoEntity.Data objectCidade = (GuiaMedicoEntity.Data) mEdtCidade.getTag(R.id.tag_search_filtro);

            if (objectCidade != null) {
                mList.add(new GuiaConsultaRequestEntity.Filters("CIDADE", objectCidade.id));
            }

            GuiaMedicoEntity.Data objectBairro = (GuiaMedicoEntity.Data) mEdtBairro.getTag(R.id.tag_search_filtro);

            if (objectBairro != null) {
                mList.add(new GuiaConsultaRequestEntity.Filters("BAIRRO", objectBairro.id));
            }

            GuiaMedicoEntity.Data objectPlano = (GuiaMedicoEntity.Data) mEdtPlano.getTag(R.id.tag_search_filtro);

            if (objectPlano != null) {
                mList.add(new GuiaConsultaRequestEntity.Filters("PLANO", objectPlano.id));
            }

            GuiaMedicoEntity.Data objectRede = (GuiaMedicoEntity.Data) mEdtRede.getTag(R.id.tag_search_filtro);

            if (objectRede != null) {
                mList.add(new GuiaConsultaRequestEntity.Filters("REDE", objectRede.id));
            }

            GuiaMedicoEntity.Data objectEspecialidade = (GuiaMedicoEntity.Data) mEdtEspecialidade.getTag(R.id.tag_search_filtro);

            if (objectEspecialidade != null) {
                mList.add(new GuiaConsultaRequestEntity.Filters("ESPECIALIDADE", objectEspecialidade.id));
            }

            GuiaMedicoEntity.Data objectRecurso = (GuiaMedicoEntity.Data) mEdtRecursos.getTag(R.id.tag_search_filtro);

            if (objectRecurso != null) {
                mList.add(new GuiaConsultaRequestEntity.Filters("TIPO_RECURSO", objectRecurso.id));
            }

            if (mChkUrgencia.isChecked()) {
                // Urgency is sent as the literal value "S" and only when checked; unchecked adds
                // nothing.
                mList.add(new GuiaConsultaRequestEntity.Filters("URGENCIA_EMERGENCIA", "S"));
            }

            Intent it = new Intent(getActivity(), GuiaConsultaActivity.class);

            GuiaConsultaRequestEntity.Geo geo = null;
            // Coordinates are sent as decimal strings, and only when both the location and its
            // LatLng exist.
            if (Globals.mLocation != null && Globals.mLocation.getLatLng() != null) {
                LatLng latLng = Globals.mLocation.getLatLng();
                geo = new GuiaConsultaRequestEntity.Geo(String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));
            }
            // A new request each search, so the mGuiaRequest field is not changed by a search.
            // Results are sorted by distance only when coordinates were available. Quick mode
            // sends "SIMPLE" and the full form sends "ADVANCED".
            GuiaConsultaRequestEntity guiaRequest = new GuiaConsultaRequestEntity(0, mList, geo, mGuiaRapido ? "SIMPLE" : "ADVANCED", false, geo != null ? "DISTANCIA_ASC" : "SCORE");
            it.putExtra("request", guiaRequest);
            startActivity(it);
        } else {
            // Without a selected state, a warning is shown and no request is made, even if a name
            // was typed.
            new ShowWarningMessage(mActivity, getString(R.string.selecione_um_estado));
        }
    }
    /**************************************************************************************************/
//      		INICIO - GETTERS AND SETTERS
    /**************************************************************************************************/
    public EditTextCustom getEditText(int op) {
        switch (op) {
            case GuiaMedicoFragment.TAG_ESTADOS: {
                return mEdtEstado;
            }
            case GuiaMedicoFragment.TAG_CIDADES: {
                return mEdtCidade;
            }
            case GuiaMedicoFragment.TAG_ESPECIALIDADES: {
                return mEdtEspecialidade;
            }
        }
        return null;
    }
    /**
     * Every setter and getter below checks for null, so the host may call them before onCreateView
     * has built the fields. The getters then return an empty string.
     */
    public void setEstadoLabel(String label, String labelInfo) {
        if (mEdtEstado != null) {
            mEdtEstado.setLabel(null);
            mEdtEstado.setLabel(label);
            mEdtEstado.setLabelInfo(labelInfo);
        }
    }
    public void setEstadoError(String error) {
        if (mEdtEstado != null) {
            mEdtEstado.setError(error);
        }
    }
    public void setCidadeLabel(String label, String labelInfo) {
        if (mEdtCidade != null) {
            mEdtCidade.setLabel(null);
            mEdtCidade.setLabel(label);
            mEdtCidade.setLabelInfo(labelInfo);
        }
    }
    public void setCidadeError(String error) {
        if (mEdtCidade != null) {
            mEdtCidade.setError(error);
        }
    }

    public void setEspecialidadeLabel(String label, String labelInfo) {
        if (mEdtEspecialidade != null) {
            mEdtEspecialidade.setLabel(null);
            mEdtEspecialidade.setLabel(label);
            mEdtEspecialidade.setLabelInfo(labelInfo);
        }
    }

    public void setEspecialidadeHint(String label) {
        if (mEdtEspecialidade != null) {
            mEdtEspecialidade.setHint(label);
        }
    }
    public void setEstadoHint(String label) {
        if (mEdtEstado != null) {
            mEdtEstado.setHint(label);
        }
    }

    public String getEspecialidadeText() {
        return mEdtEspecialidade != null ? mEdtEspecialidade.getText() : "";
    }

    public void setEspecialidadeError(String error) {
        if (mEdtEspecialidade != null) {
            mEdtEspecialidade.setError(error);
        }
    }

    public String getEstadoText() {
        return mEdtEstado != null ? mEdtEstado.getText() : "";
    }

    public String getCidadeText() {
        return mEdtCidade != null ? mEdtCidade.getText() : "";
    }

    /**
     * Stores the flags and applies the same hide/show rules as init to views that exist. Views not
     * yet built are skipped, and init applies the new flags when it runs. With both flags false,
     * current visibility is left unchanged.
     */
    public void setVisibilidade (boolean guiaRapido, boolean localizacao, boolean especialidade) {
        mGuiaRapido = guiaRapido;
        mLocalizacao = localizacao;
        mEspecialidade = especialidade;

        if (mLocalizacao) {
            if (mEdtNomeMedico != null) {
                mEdtNomeMedico.setVisibility(View.GONE);
            }

            if (mChkUrgencia != null) {
                mChkUrgencia.setVisibility(View.GONE);
            }

            if (mEdtBairro != null) {
                mEdtBairro.setVisibility(View.GONE);
            }

            if (mEdtPlano != null) {
                mEdtPlano.setVisibility(View.GONE);
            }

            if (mEdtRede != null) {
                mEdtRede.setVisibility(View.GONE);
            }

            if (mEdtRecursos != null) {
                mEdtRecursos.setVisibility(View.GONE);
            }

            if (mBtnBuscar != null) {
                mBtnBuscar.setVisibility(View.GONE);
            }

            if (mEdtEspecialidade != null) {
                mEdtEspecialidade.setVisibility(View.GONE);
            }

            if (mEdtEstado != null) {
                mEdtEstado.setVisibility(View.VISIBLE);
            }

            if (mEdtCidade != null) {
                mEdtCidade.setVisibility(View.VISIBLE);
            }

        } else if (mEspecialidade) {
            if (mEdtNomeMedico != null) {
                mEdtNomeMedico.setVisibility(View.GONE);
            }

            if (mChkUrgencia != null) {
                mChkUrgencia.setVisibility(View.GONE);
            }

            if (mEdtBairro != null) {
                mEdtBairro.setVisibility(View.GONE);
            }

            if (mEdtPlano != null) {
                mEdtPlano.setVisibility(View.GONE);
            }

            if (mEdtRede != null) {
                mEdtRede.setVisibility(View.GONE);
            }

            if (mEdtRecursos != null) {
                mEdtRecursos.setVisibility(View.GONE);
            }

            if (mBtnBuscar != null) {
                mBtnBuscar.setVisibility(View.GONE);
            }

            if (mEdtEstado != null) {
                mEdtEstado.setVisibility(View.GONE);
            }

            if (mEdtCidade != null) {
                mEdtCidade.setVisibility(View.GONE);
            }

            if (mEdtEspecialidade != null) {
                mEdtEspecialidade.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the callback directly; note that a later onAttach replaces it with the host activity or
     * null.
     */
    public void setGuiaMedicoCaller(IGuiaMedicoFragment caller){
        mCaller = caller;
    }

    /**
     * Host callbacks. onCreatedView fires once the form is built, onClick fires after every dialog
     * pick with the item (possibly null) and its TAG, and onClickErro fires when city is tapped
     * without a state in localization mode. It extends Serializable.
     */
    public interface IGuiaMedicoFragment extends Serializable {
        void onCreatedView();
        void onClick(GuiaMedicoEntity.Data data, String msg, int opcao);
        void onClickErro(int tagErro);
    }

    /**
     * Any TAG not listed, including an unknown one, maps to the state field.
     */
    private int getIDPorFuncionalidade(int tag){
        switch (tag) {
            case TAG_CIDADES:
                return R.id.edt_cidade;
            case TAG_BAIRRO:
                return R.id.edt_bairro;
            case TAG_PLANOS:
                return R.id.edt_plano;
            case TAG_REDE:
                return R.id.edt_rede_referenciada;
            case TAG_ESPECIALIDADES:
                return R.id.edt_especialidade;
            case TAG_RECURSOS:
                return R.id.edt_recursos;
            case TAG_ESTADOS:
            default:
                return R.id.edt_estado;
        }
    }
}
