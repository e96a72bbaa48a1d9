/*
 * Loads the free slots for the chosen professional and date, keeps the response in the activity,
 * and turns a tap into a confirmation dialog. Confirming books the slot. On success a dialog's OK
 * opens the consultations list and closes this flow. An invalid token refreshes the login and
 * retries, and any other result warns and reloads the slots.
 */
package br.com.ralbenia.cliente.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.TelemedicinaMinhasConsultaMKActivity;
import br.com.ralbenia.cliente.dialog.ConfirmaAgendaDialogFragment;
import br.com.ralbenia.cliente.dialog.OkDialog;
import br.com.ralbenia.cliente.entity.BeneficiarioEntity;
import br.com.ralbenia.cliente.entity.DefaultResponseEntity;
import br.com.ralbenia.cliente.entity.TelemedicinaAgendarEntity;
import br.com.ralbenia.cliente.entity.TelemedicinaPrestadorHorariosEntity;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.ShowWarningMessage;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Scheduled consultation, last step: the professional's free time slots on the chosen date. The
 * confirmed time is booked and the screen moves on to the beneficiary's consultations.
 */
public class TelemedicinaHorariosFragment extends TelemedicinaListaFragment {

    public static TelemedicinaHorariosFragment newInstance(String carteira) {
        return comCarteira(new TelemedicinaHorariosFragment(), carteira);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The row position indexes mActivity.mPrestadorHorarios.Data, which holds the same entries
        // in the same order as the shown times.
        mLvItens.setOnItemClickListener((parent, v, position, id) -> confirmar(mActivity.mPrestadorHorarios.Data.get(position)));
        return view;
    }

    @Override
    public void loadView() {
        // Needs a professional and a date from the earlier steps. Without them nothing is
        // requested and the list keeps its contents.
        if (mActivity == null || mLvItens == null || mActivity.mPrestador == null || TextUtils.isEmpty(mActivity.mDataSelecionada))
            return;
        mTvTitulo.setText(getString(R.string.tele_horarios_de, mActivity.mDataSelecionada));
        mActivity.showProgressWheel();
        ((Globals) mActivity.getApplication()).mSyncService.getTelemedicinaHorarios(Globals.hashLogin, getClinicaId(), mActivity.mPrestador.id, mActivity.mDataSelecionada, new Callback<TelemedicinaPrestadorHorariosEntity>() {
            @Override
            public void success(TelemedicinaPrestadorHorariosEntity entity, Response response) {
                List<String> horarios = null;
                if (entity.Data != null) {
                    horarios = new ArrayList<>();
                    for (TelemedicinaPrestadorHorariosEntity.Data horario : entity.Data)
                        horarios.add(horario.horario);
                }
                // A shown list is stored for the click handler. A result that is not shown clears
                // it, except an invalid token, which leaves the stored slots untouched.
                if (mostraLista(entity.Result, entity.Message, horarios))
                    mActivity.mPrestadorHorarios = entity;
                else if (entity.Result != Globals.RESULT_TOKEN_INVALID)
                    mActivity.mPrestadorHorarios = null;
            }

            @Override
            public void failure(RetrofitError error) {
                falhou(error);
            }
        });
    }

    private void confirmar(TelemedicinaPrestadorHorariosEntity.Data horario) {
        // The booking request carries only the slot id and its appointmentDate; the clinic id and
        // card are added in agendar.
        TelemedicinaAgendarEntity.Request request = new TelemedicinaAgendarEntity.Request(horario.id, horario.appointmentDate);
        ConfirmaAgendaDialogFragment.newInstance(request, getString(R.string.tele_confirmar_consulta_com, mActivity.mPrestador.nome),
                getString(R.string.voltar), getString(R.string.tele_agendar), new ConfirmaAgendaDialogFragment.IConfirmaAgendaDialogCaller() {
                    @Override
                    public void onClickConfirmar(TelemedicinaAgendarEntity.Request request) {
                        agendar(request);
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                    }
                }).show(getParentFragmentManager(), "ConfirmaAgendaDialogFragment");
    }

    private void agendar(final TelemedicinaAgendarEntity.Request request) {
        mActivity.showProgressWheel();
        ((Globals) mActivity.getApplication()).mSyncService.postTelemedicinaAgendar(Globals.hashLogin, getClinicaId(), mCarteira == null ? "" : mCarteira, request, new Callback<DefaultResponseEntity>() {
            @Override
            public void success(DefaultResponseEntity entity, Response response) {
                // Only the success path hides the progress wheel here, before branching on the
                // result.
                mActivity.hideProgressWheel();
                if (entity.Result == Globals.RESULT_SUCCESS) {
                    // The same mSair flag the waiting room sets. The OK handler opens the
                    // consultations list, with a beneficiary built from mCarteira when it is not
                    // empty, and finishes this activity.
                    mActivity.mSair = true;
                    OkDialog dialog = OkDialog.newInstance(getString(R.string.tele_consulta_agendada), entity.Message, getString(R.string.ok), false);
                    dialog.setCaller(ok -> {
                        Intent intent = new Intent(mActivity, TelemedicinaMinhasConsultaMKActivity.class);
                        if (!TextUtils.isEmpty(mCarteira))
                            intent.putExtra("beneficiario", new BeneficiarioEntity(mCarteira, "", Globals.getTipoPlanoLogado(), false, false));
                        mActivity.startActivity(intent);
                        mActivity.finish();
                    });
                    dialog.show(getParentFragmentManager(), "OkDialog");
                } else if (entity.Result == Globals.RESULT_TOKEN_INVALID) {
                    // Refreshes the login, then resends the same request object.
                    mActivity.atualizaLogin(true, () -> agendar(request));
                } else {
                    // Any other result shows the server message and reloads the slots for the same
                    // date.
                    new ShowWarningMessage(mActivity, entity.Message);
                    loadView();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                falhou(error);
            }
        });
    }

    @Override
    public void pularTela() {
        // Going back drops the loaded slots, so the click handler has nothing stale to index.
        if (mActivity != null)
            mActivity.mPrestadorHorarios = null;
    }
}
