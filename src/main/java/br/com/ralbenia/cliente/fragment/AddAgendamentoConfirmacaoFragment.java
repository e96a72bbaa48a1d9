/*
 * Reads the provider, date, time, specialty and place that earlier steps stored on the host
 * activity and turns them into a summary text. loadView must run after onCreateView, since it
 * needs the summary view and the button that it enables only when provider, date and time are all
 * chosen. reservar builds the booking request from the chosen time and date and posts it; the
 * answer is handled in three ways: success shows a message whose confirmation comes back to
 * onShowWarningMessage, an invalid token refreshes the login and posts again, and any other result
 * re-enables the button with an error.
 */
package br.com.ralbenia.cliente.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ralbenia.cliente.AddAgendamentosActivity;
import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.BeneficiarioEntity;
import br.com.ralbenia.cliente.entity.ReservarConsultaEntity;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.IShowWarningMessageCaller;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;
import br.com.ralbenia.cliente.helper.ShowWarningMessage;
import br.com.ralbenia.cliente.layout.ButtonCustom;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Booking step 4: what was chosen, and the booking of the chosen time. Once booked, OK leaves the
 * flow with RESULT_AGENDA.
 */
public class AddAgendamentoConfirmacaoFragment extends AddAgendamentoPassoFragment implements IShowWarningMessageCaller {
    private TextView mTxtResumo;
    private ButtonCustom mBtnConfirmar;

    public static AddAgendamentoConfirmacaoFragment newInstance(BeneficiarioEntity beneficiario) {
        return comBeneficiario(new AddAgendamentoConfirmacaoFragment(), beneficiario);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = criaView(inflater, container, R.layout.fragment_add_agendamento_confirmacao);
        mTxtResumo = view.findViewById(R.id.txt_resumo_agendamento);
        mBtnConfirmar = view.findViewById(R.id.btn_confirmar_agendamento);
        // The button starts a booking; loadView keeps it disabled until the selection is complete.
        mBtnConfirmar.setOnClickListener(v -> reservar());
        return view;
    }

    @Override
    public void loadView() {
        // Returns early when the views are not created yet or the host is not set, since both are
        // read below.
        if (mTxtResumo == null || mActivity == null) return;
        // Only provider, date and time are required; specialty and place may be null, so they are
        // checked one by one below.
        boolean completo = mActivity.getPrestador() != null && mActivity.getDataSelecionada() != null && mActivity.getHoraSelecionada() != null;
        mBtnConfirmar.setEnabled(completo);
        // When the selection is incomplete the summary keeps whatever text it had before.
        if (completo) {
            StringBuilder resumo = new StringBuilder();
            linha(resumo, R.string.agendamento_beneficiario, mBeneficiario.nome);
            linha(resumo, R.string.agendamento_prestador, mActivity.getPrestador().nome);
            linha(resumo, R.string.agendamento_especialidade, mActivity.getEspecialidade() != null ? mActivity.getEspecialidade().nome : null);
            linha(resumo, R.string.agendamento_local, mActivity.getLocal() != null ? mActivity.getLocal().nome : null);
            // Date and time close the summary with no newline after them, e.g. "name
            // line\nprovider line\n" then the date and hour.
            resumo.append(getString(R.string.agendamento_data, mActivity.getDataSelecionada().data, mActivity.getHoraSelecionada().hora));
            mTxtResumo.setText(resumo);
        }
    }

    /**
     * A line per piece of the booking; a telemedicine booking has no place, and a reschedule may have no specialty.
     */
    private void linha(StringBuilder resumo, int label, String valor) {
        // A null or empty value adds no line, so a label never appears without its value.
        if (!TextUtils.isEmpty(valor)) resumo.append(getString(label, valor)).append('\n');
    }

    private void reservar() {
        // Reads the selection as loadView found it: agendaId, turno and tipoHorario come from the
        // chosen time, the date text from the chosen date and the carteira from the beneficiary.
        ReservarConsultaEntity.Request request = new ReservarConsultaEntity.Request(mActivity.getHoraSelecionada().agendaId,
                mBeneficiario.carteira, mActivity.getHoraSelecionada().turno, mActivity.getDataSelecionada().data,
                mActivity.getHoraSelecionada().tipoHorario);
        // Disabled before the post so a second tap cannot send a second booking; it is enabled
        // again only on an error, and left disabled on success since the flow then ends.
        mBtnConfirmar.setEnabled(false);
        mActivity.showProgress();
        mActivity.mGlobals.mSyncService.postReservarConsulta(Globals.hashLogin, mActivity.isTelemedicina(), request, new Callback<ReservarConsultaEntity.Response>() {
            @Override
            public void success(ReservarConsultaEntity.Response entity, Response response) {
                mActivity.hideProgress();
                if (entity.Result == Globals.RESULT_SUCCESS) {
                    // The server message is preferred, with the default text when it is empty;
                    // passing this fragment as the caller routes the confirmation to
                    // onShowWarningMessage.
                    new ShowWarningMessage(mActivity, !TextUtils.isEmpty(entity.Message) ? entity.Message : getString(R.string.agendamento_realizado), 1, AddAgendamentoConfirmacaoFragment.this);
                } else if (entity.Result == Globals.RESULT_TOKEN_INVALID) {
                    // Once the login is refreshed the same booking is posted again; the button
                    // stays disabled meanwhile.
                    mActivity.atualizaLogin(true, new ProgressAppCompatActivity.IAtualizaLoginCaller() {
                        @Override
                        public void success() {
                            reservar();
                        }
                    });
                } else {
                    // Enabled again so the member can retry after reading the error.
                    mBtnConfirmar.setEnabled(true);
                    new ShowWarningMessage(mActivity, !TextUtils.isEmpty(entity.Message) ? entity.Message : getString(R.string.http_error));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mActivity.hideProgress();
                mBtnConfirmar.setEnabled(true);
                mActivity.mGlobals.showMessageService(mActivity, error);
            }
        });
    }

    @Override
    public void onShowWarningMessage(int tag, Object value) {
        // The result code is set first, ahead of leaving the flow.
        mActivity.setResult(AddAgendamentosActivity.RESULT_AGENDA);
        mActivity.onBackAgendamento();
    }

    /**
     * Copy and share actions have nothing to do on this screen.
     */
    @Override
    public void onShowWarningCopy(int tag, Object value) {
    }

    @Override
    public void onShowWarningShare(int tag, Object value) {
    }
}
