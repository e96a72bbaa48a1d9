/*
 * Polls the telemedicine queue-or-room service through a main-thread Handler while the fragment is
 * active. loadView starts one chain, and each answer decides the next step. A call id stops
 * polling and opens the call, and an estimated time is shown and schedules the next poll. An
 * invalid token refreshes the login and polls again, and any other answer stops with a message.
 * onPause, pularTela and abrirChamada each cancel polling through pararConsulta.
 */
package br.com.ralbenia.cliente.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.TelemedicinaChamadaActivity;
import br.com.ralbenia.cliente.TelemedicinaConsultaActivity;
import br.com.ralbenia.cliente.entity.LoginEntity;
import br.com.ralbenia.cliente.entity.TelemedicinaFilaOuSalaAtendimentoEntity;
import br.com.ralbenia.cliente.helper.Globals;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Waiting room: in immediate care it joins the queue; in the other cases it follows the queue or
 * the consultation's room. It polls again every INTERVALO_MS showing the estimated time and, when
 * the room is ready, opens the call.
 */
public class TelemedicinaAtendimentoFragment extends TelemedicinaPassoFragment {
    /**
     * Ten seconds between an answer and the next request. The delay starts after each response,
     * not on a fixed clock.
     */
    private static final long INTERVALO_MS = 10000;

    private TextView mTvTempoEstimado;
    private TextView mTvMensagem;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True while polling is wanted. Answers arriving after it turns false are ignored, and
     * loadView will not start a second chain while it is true.
     */
    private boolean mAtivo;
    /**
     * A single Runnable instance, so that removeCallbacks in pararConsulta can cancel the pending
     * post.
     */
    private final Runnable mConsulta = () -> consultarFila();

    public static TelemedicinaAtendimentoFragment newInstance(String carteira) {
        return comCarteira(new TelemedicinaAtendimentoFragment(), carteira);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tele_atendimento, container, false);
        mActivity = (TelemedicinaConsultaActivity) getActivity();
        mTvTempoEstimado = view.findViewById(R.id.tv_tempo_estimado);
        mTvMensagem = view.findViewById(R.id.tv_mensagem);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen cancels the pending poll and clears mAtivo, so a later loadView can
        // start polling again.
        pararConsulta();
    }

    @Override
    public void loadView() {
        // Needs the activity and the views from onCreateView. It returns early while already
        // active, so repeated calls do not start parallel poll chains.
        if (mActivity == null || mTvMensagem == null || mAtivo)
            return;
        mAtivo = true;
        mHandler.post(mConsulta);
    }

    /**
     * Going back from this screen stops polling the queue.
     */
    @Override
    public void pularTela() {
        pararConsulta();
    }

    private void pararConsulta() {
        mAtivo = false;
        mHandler.removeCallbacks(mConsulta);
    }

    private String getClinicaId() {
        // The activity's clinic id wins. Otherwise it uses the configured id for scheduled or
        // immediate care, chosen by mAgendado, or "" when none is set.
        if (!TextUtils.isEmpty(mActivity.mClinicaId))
            return mActivity.mClinicaId;
        String clinicaId = Globals.getTelemedicinaClinicaID(mActivity.mAgendado ? LoginEntity.Telemedicina.ATENDIMENTO_AGENDADO : LoginEntity.Telemedicina.PRONTO_ATENDIMENTO);
        return clinicaId == null ? "" : clinicaId;
    }

    private void consultarFila() {
        // Checked again because a delayed post or a login retry can run after polling stopped. The
        // request sends the appointment id, the clinic id, the card or "", and true only when
        // mTipoAtendimento is 0.
        if (!mAtivo)
            return;
        ((Globals) mActivity.getApplication()).mSyncService.getTelemedicinaFilaOuSalaAtendimento(Globals.hashLogin, mActivity.mAppointmentId, getClinicaId(), mActivity.mTipoAtendimento == 0, mCarteira == null ? "" : mCarteira, new Callback<TelemedicinaFilaOuSalaAtendimentoEntity>() {
            @Override
            public void success(TelemedicinaFilaOuSalaAtendimentoEntity entity, Response response) {
                // An answer that arrives after pararConsulta or after the fragment was detached is
                // dropped, so no view is touched and no new poll is posted.
                if (!mAtivo || !isAdded())
                    return;
                // A non-null chamada wins over the estimated time; its value, as a String, is the
                // room passed to the call screen.
                if (entity.Result == Globals.RESULT_SUCCESS && entity.Data != null && entity.Data.chamada != null) {
                    abrirChamada(String.valueOf(entity.Data.chamada));
                } else if (entity.Result == Globals.RESULT_SUCCESS && entity.Data != null && !TextUtils.isEmpty(entity.Data.tempoEstimado)) {
                    // queued: back leaves the screen and the queue goes on (home shows the notice)
                    mActivity.mSair = true;
                    // Global flag that stays set while queued; abrirChamada clears it.
                    Globals.mAguardandoAtendimento = true;
                    mTvTempoEstimado.setText(getString(R.string.tele_tempo_estimado, entity.Data.tempoEstimado));
                    mTvTempoEstimado.setVisibility(View.VISIBLE);
                    mTvMensagem.setVisibility(View.GONE);
                    // Only this branch and failure schedule the next poll, each posting at most
                    // one, which keeps a single chain.
                    mHandler.postDelayed(mConsulta, INTERVALO_MS);
                } else if (entity.Result == Globals.RESULT_TOKEN_INVALID) {
                    // Refreshes the login and then calls consultarFila directly, with no delay.
                    // Nothing is posted here, so the chain goes on only through that retry.
                    mActivity.atualizaLogin(true, () -> consultarFila());
                } else {
                    // Any other result, or a success with neither chamada nor estimated time, ends
                    // polling. The entity's message is shown, or a default text when the message
                    // is empty.
                    pararConsulta();
                    mActivity.mSair = true;
                    mTvTempoEstimado.setVisibility(View.GONE);
                    mTvMensagem.setText(!TextUtils.isEmpty(entity.Message) ? entity.Message : getString(R.string.tele_nenhum_atendimento));
                    mTvMensagem.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!mAtivo || !isAdded())
                    return;
                // Network errors keep polling. The error text shows, any earlier estimated time
                // stays visible, and the next request goes out after INTERVALO_MS.
                mTvMensagem.setText(R.string.http_error);
                mTvMensagem.setVisibility(View.VISIBLE);
                mHandler.postDelayed(mConsulta, INTERVALO_MS);
            }
        });
    }

    private void abrirChamada(String sala) {
        // Polling stops before the activity finishes, so no queued request fires for a closed
        // screen. finish removes the waiting room from the back stack.
        pararConsulta();
        Globals.mAguardandoAtendimento = false;
        Intent intent = new Intent(mActivity, TelemedicinaChamadaActivity.class);
        intent.putExtra(TelemedicinaChamadaActivity.SALA, sala);
        intent.putExtra(TelemedicinaChamadaActivity.APPOINTMENT_ID, mActivity.mAppointmentId);
        mActivity.startActivity(intent);
        mActivity.finish();
    }
}
