/*
 * Collects the filters of a booking before the pager moves on. Outside telemedicine an embedded
 * GuiaMedicoFragment gives state and city; the specialty and service fields each open a
 * DialogSearch that is shown empty and filled by a getGuiaMedico request, and the picked item is
 * kept as the field's tag and read back by getSelecionado. loadView enables the next button from
 * the current choices, and onClickProximo checks them again, writes place, specialty and service
 * to the host activity, and moves the pager. In telemedicine no guide fragment is created, so
 * mGuiaFragment stays null and every use of it is guarded by an isTelemedicina check or a null
 * check.
 */
package br.com.ralbenia.cliente.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.ralbenia.cliente.AddAgendamentosActivity;
import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.dialog.DialogSearch;
import br.com.ralbenia.cliente.entity.GuiaMedicoEntity;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.ShowWarningMessage;
import br.com.ralbenia.cliente.layout.ButtonCustom;
import br.com.ralbenia.cliente.layout.CustomFragment;
import br.com.ralbenia.cliente.layout.EditTextCustom;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Booking step 0: the place (estado and cidade of the embedded GuiaMedicoFragment), the specialty
 * and the service. A telemedicine booking asks only for the specialty.
 */
public class AddAgendamentoFiltrosFragment extends CustomFragment implements GuiaMedicoFragment.IGuiaMedicoFragment {
    private AddAgendamentosActivity mActivity;
    private GuiaMedicoFragment mGuiaFragment;
    private EditTextCustom mEdtEspecialidade;
    private EditTextCustom mEdtServico;
    private ButtonCustom mBtnProximo;
    /**
     * The dialog open now; it is set to null once an item is picked, so a late list answer for it
     * is dropped.
     */
    private DialogSearch mDialogSearch;

    public static AddAgendamentoFiltrosFragment newInstance(String carteira) {
        return comArgumento(new AddAgendamentoFiltrosFragment(), "carteira", carteira);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_agendamento_filtros, container, false);
        // The cast ties this fragment to AddAgendamentosActivity; any other host throws a
        // ClassCastException here.
        mActivity = (AddAgendamentosActivity) getActivity();

        // In telemedicine the place section is hidden and no guide fragment is added in
        // onViewCreated.
        if (mActivity.isTelemedicina())
            view.findViewById(R.id.ll_guia_medico_agendamento).setVisibility(View.GONE);

        mEdtEspecialidade = createEditFiltro(view, R.id.edt_agendamento_especialidade, GuiaMedicoFragment.TAG_ESPECIALIDADES, getString(R.string.selecione_especialidade));
        mEdtServico = createEditFiltro(view, R.id.edt_agendamento_servico, GuiaMedicoFragment.TAG_RECURSOS, getString(R.string.selecione_tipo_recurso));
        // Telemedicine asks only for the specialty, so the service field is hidden.
        if (mActivity.isTelemedicina()) mEdtServico.setVisibility(View.GONE);

        mBtnProximo = view.findViewById(R.id.btn_proximo_agendamento);
        mBtnProximo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickProximo();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!mActivity.isTelemedicina()) {
            // commitNow adds the guide fragment synchronously, so its views exist when loadView
            // below reads getCidadeText.
            mGuiaFragment = GuiaMedicoFragment.newInstance(false, true, false);
            getChildFragmentManager().beginTransaction().replace(R.id.ll_guia_medico_agendamento, mGuiaFragment).commitNow();
            // The caller is set after adding, so guide field changes come back to onClick and
            // onClickErro here.
            mGuiaFragment.setGuiaMedicoCaller(this);
        }
        // Runs here rather than in onCreateView because the button state reads the guide fragment
        // added just above.
        loadView();
    }

    private EditTextCustom createEditFiltro(View view, int id, final int tag, final String titulo) {
        final EditTextCustom edt = view.findViewById(id);
        edt.setDown();
        edt.setEnableDown(false);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogSearch(tag, edt, titulo);
            }
        };
        // The text and the arrow share one listener, so both open the same dialog.
        edt.getEditText().setOnClickListener(listener);
        edt.getDown().setOnClickListener(listener);
        return edt;
    }

    private void openDialogSearch(final int tag, final EditTextCustom edt, String titulo) {
        // Opened with an empty list; loadLista fills it when the answer arrives.
        mDialogSearch = DialogSearch.newInstance(tag, titulo, new ArrayList<GuiaMedicoEntity.Data>());
        mDialogSearch.setmCaller(new DialogSearch.IDialogSearchCaller() {
            @Override
            public void onClick(GuiaMedicoEntity.Data item) {
                // A null item clears both the text and the tag, so the field counts as not chosen.
                edt.setText(item != null ? item.nome : "");
                // The picked item lives on the field itself; getSelecionado reads it back under
                // the same key.
                edt.setTag(R.id.tag_search_filtro, item);
                edt.setError(null);
                mDialogSearch = null;
                loadView();
            }

            @Override
            public void onClickOpFixa(String opcao) {
            }
        });
        mDialogSearch.showDialog(getChildFragmentManager(), "DialogSearch");
        // Each opening sends a fresh request; the field shows progress until the answer or
        // failure.
        loadLista(tag, edt);
    }

    private void loadLista(final int tag, final EditTextCustom edt) {
        edt.startProgressBar();
        mActivity.mGlobals.mSyncService.getGuiaMedico(Globals.hashLogin, tag, "", new Callback<GuiaMedicoEntity>() {
            @Override
            public void success(GuiaMedicoEntity body, Response response) {
                edt.stopProgressBar();
                if (body.Result == Globals.RESULT_SUCCESS) {
                    // The data is dropped when the dialog was closed by a pick or replaced by one
                    // for another filter, e.g. a specialty list arriving after the service dialog
                    // was opened.
                    if (mDialogSearch != null && mDialogSearch.getOpcao() == tag) mDialogSearch.setData(body.Data);
                } else {
                    new ShowWarningMessage(mActivity, getString(R.string.http_error));
                }
            }

            @Override
            public void failure(RetrofitError e) {
                edt.stopProgressBar();
                mActivity.mGlobals.showMessageService(mActivity, e);
            }
        });
    }

    /**
     * Null when nothing was picked, when a pick was cleared or when the field does not exist.
     */
    private GuiaMedicoEntity.Data getSelecionado(EditTextCustom edt) {
        return edt != null ? (GuiaMedicoEntity.Data) edt.getTag(R.id.tag_search_filtro) : null;
    }

    /**
     * Null in telemedicine, where there is no guide fragment, and when no city has been picked.
     */
    private GuiaMedicoEntity.Data getCidade() {
        return mGuiaFragment != null && mGuiaFragment.getEditText(GuiaMedicoFragment.TAG_CIDADES) != null
                ? getSelecionado(mGuiaFragment.getEditText(GuiaMedicoFragment.TAG_CIDADES)) : null;
    }

    /**
     * A telemedicine booking may come with its specialty id (rescheduling); otherwise one must be
     * picked.
     */
    private boolean isEspecialidadeInformada() {
        // The short-circuit checks the picked specialty first and looks at the activity's
        // specialty id only in telemedicine.
        return getSelecionado(mEdtEspecialidade) != null
                || (mActivity.isTelemedicina() && !TextUtils.isEmpty(mActivity.getmTelemedicinaSpecialtyId()));
    }

    /**
     * Place (outside telemedicine) and specialty are required; the service is optional.
     */
    private void onClickProximo() {
        // In telemedicine the place check is skipped, which also keeps the null mGuiaFragment from
        // being used.
        if (!mActivity.isTelemedicina() && getCidade() == null) {
            mGuiaFragment.setCidadeError(getString(R.string.selecione_cidade));
            return;
        }
        if (!isEspecialidadeInformada()) {
            mEdtEspecialidade.setError(getString(R.string.selecione_especialidade));
            return;
        }
        // In telemedicine getCidade gives null, and the specialty may also be null when only the
        // activity's specialty id is known.
        mActivity.setLocal(getCidade());
        mActivity.setEspecialidade(getSelecionado(mEdtEspecialidade));
        mActivity.setServico(getSelecionado(mEdtServico));
        // The choices are written before the pager moves, so the next steps read them.
        mActivity.moveNextViewPager();
    }

    @Override
    public void loadView() {
        // The button needs city text, which is not required in telemedicine, and a specialty; the
        // short-circuit keeps the null mGuiaFragment from being read in telemedicine. Since text
        // is checked here and not the picked item, onClickProximo still checks getCidade.
        if (mBtnProximo != null)
            mBtnProximo.setEnabled((mActivity.isTelemedicina() || !TextUtils.isEmpty(mGuiaFragment.getCidadeText()))
                    && isEspecialidadeInformada());
    }

    @Override
    public void pularTela() {
    }

    @Override
    public void onCreatedView() {
    }

    @Override
    public void onClick(GuiaMedicoEntity.Data data, String msg, int opcao) {
        // Any change in the guide's fields recomputes the button state.
        loadView();
    }

    @Override
    public void onClickErro(int tagErro) {
        // Every error from the guide fragment is shown on the state field, whatever tagErro holds.
        mGuiaFragment.setEstadoError(getString(R.string.selecione_estado));
    }
}
