/*
 * Shows the beneficiary's scheduled telemedicine appointments in a list and handles each card
 * action: cancel, reschedule, confirm presence, check-in, attach, resend prescriptions and rate.
 * Each server call goes through mGlobals.mSyncService with a Retrofit callback that hides the
 * progress wheel. Most calls react to a token-invalid result by refreshing the login and retrying,
 * and successful changes reload the list. While the screen is resumed, a Timer polls the doctor
 * status of flagged items and redraws the rows that changed. Steps that need a disclaimer or a
 * data check store the appointment in mCurrentCompromisso and continue from a dialog callback or
 * from onActivityResult.
 */
package br.com.ralbenia.cliente;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralbenia.cliente.adapter.TelemedicinaCompromissosMKRecyclerViewAdapter;
import br.com.ralbenia.cliente.dialog.AlertFullScreen;
import br.com.ralbenia.cliente.dialog.BottomSheetDuplaEscolhaDialog;
import br.com.ralbenia.cliente.dialog.ConfirmaAgendaDialogFragment;
import br.com.ralbenia.cliente.dialog.DadosCadastraisDialogFragment;
import br.com.ralbenia.cliente.dialog.IDadosCadastraisDialogCaller;
import br.com.ralbenia.cliente.dialog.IniciarAtendimentoDialogFragment;
import br.com.ralbenia.cliente.dialog.NewDuplaEscolhasDialog;
import br.com.ralbenia.cliente.dialog.OkDialog;
import br.com.ralbenia.cliente.dialog.TelemedicinaSuporteDialog;
import br.com.ralbenia.cliente.domain.BackPressedEB;
import br.com.ralbenia.cliente.entity.BeneficiarioEntity;
import br.com.ralbenia.cliente.entity.CheckinResponseEntity;
import br.com.ralbenia.cliente.entity.DefaultResponseEntity;
import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.entity.MedicoStatusEntity;
import br.com.ralbenia.cliente.entity.ReenvioPrescricaoEntity;
import br.com.ralbenia.cliente.entity.TelemedicinaAgendaCancelarEntity;
import br.com.ralbenia.cliente.entity.TelemedicinaAgendarEntity;
import br.com.ralbenia.cliente.entity.TelemedicinaCompromissoEntity;
import br.com.ralbenia.cliente.entity.TelemedicinaCompromissosEntity;
import br.com.ralbenia.cliente.entity.TelemedicinaFinalizarChamadaEntity;
import br.com.ralbenia.cliente.entity.TelemedicinaSalaAtendimentoEntity;
import br.com.ralbenia.cliente.fragment.NavigationDrawerFragment;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.IShowWarningMessageCaller;
import br.com.ralbenia.cliente.helper.Phone;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;
import br.com.ralbenia.cliente.helper.ShowPermissionsDialog;
import br.com.ralbenia.cliente.helper.ShowWarningMessage;
import br.com.ralbenia.cliente.layout.AlertScreenCustom;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the caller for the list adapter and several dialogs, so card clicks and dialog answers
 * arrive as the interface methods below. Each method hands its flow on to the next dialog, request
 * or activity.
 */
public class TelemedicinaMinhasConsultaMKActivity extends ProgressAppCompatActivity implements IShowWarningMessageCaller, TelemedicinaCompromissosMKRecyclerViewAdapter.ITelemedicinaCompromissoCaller, IniciarAtendimentoDialogFragment.IIniciarAtendimentoDialogCaller, AlertFullScreen.IAlertFullScreenCaller, IDadosCadastraisDialogCaller
{

    /**
     * Shown while the list has items; it is hidden whenever mAlertScreen shows the empty or server
     * message instead.
     */
    private RecyclerView mRvCompromissos;

    private AlertScreenCustom mAlertScreen;

    /**
     * Beneficiary passed in the "beneficiario" extra; it may be null, and then an empty card
     * number is sent to the server.
     */
    private BeneficiarioEntity mCarteira;

    /**
     * Parses "dd/MM/yyyy HH:mm" strings in the device's default time zone; set in onCreate only
     * when the login is valid.
     */
    private SimpleDateFormat mFormatDate;

    /**
     * Becomes true on the first onPause, so onResume restarts polling only when returning to the
     * screen, not on first display.
     */
    private boolean mWasRedirected;

    private TelemedicinaCompromissosMKRecyclerViewAdapter mAdapter;

    /**
     * Non-null while the start-attendance dialog is open; this blocks a second one until
     * onClickVoltar clears it.
     */
    private IniciarAtendimentoDialogFragment mIniciarAtendimentoFragment;

    /**
     * Appointment waiting for the answer of a disclaimer dialog or the registration form, read
     * back in onDialogSuccessMessage and onActivityResult.
     */
    private TelemedicinaCompromissoEntity.Data mCurrentCompromisso;

    private FloatingActionButton btnWhatsapp;

    /**
     * A cancelled Timer cannot be scheduled again, so each start creates a new instance here.
     */
    private Timer mTimerAtendimento = null;

    /**
     * Set and read on the Timer's background thread; it is true only while timerStatusMedico is
     * issuing requests.
     */
    private boolean mRunning;

    /**
     * Stops polling; tasks already scheduled are discarded, and a null timer, before any start, is
     * ignored.
     */
    private void cancelTimerStatusMedico()
    {
        if (mTimerAtendimento != null)
        {
            mTimerAtendimento.cancel();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void startTimerStatusMedico()
    {
        // With an empty list there is nothing to poll, and any running timer is left as it is.
        if (mAdapter.getItemCount() < 1)
            return;

        cancelTimerStatusMedico();

        mRunning = false;

        // Snapshot of adapter position to item, taken once per start. Example: three items where
        // only items 0 and 2 have exibirStatusMedico give keys {0, 2}, so each tick sends two
        // status requests. If the list changes, the snapshot is only rebuilt by a new start.
        final Hashtable<Integer, TelemedicinaCompromissoEntity.Data> itens = new Hashtable<>();

        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            TelemedicinaCompromissoEntity.Data item = mAdapter.getItem(i);
            if (item != null && item.appointment != null && item.appointment.exibirStatusMedico)
                itens.put(i, item);
        }

        mTimerAtendimento = new Timer();
        // First tick after 500 ms, then every 10000 ms, on the Timer's own thread, until
        // cancelTimerStatusMedico.
        mTimerAtendimento.schedule(new TimerTask() {

            @Override
            public void run() {
                // Skips a tick that starts while a previous one is still enumerating.
                if (!mRunning)
                    timerStatusMedico(itens);
            }
        }, 500, 10000);
    }

    /**
     * Sends one asynchronous status request for each stored position. The flag covers only sending
     * the requests, because the replies arrive later in getStatusMedico; Hashtable key order is
     * not defined.
     */
    private void timerStatusMedico(Hashtable<Integer, TelemedicinaCompromissoEntity.Data> itens)
    {
        mRunning = true;

        Enumeration<Integer> keys = itens.keys();

        while (keys.hasMoreElements()) {
            final int position = keys.nextElement();
            getStatusMedico(position, itens.get(position));
        }

        mRunning = false;
    }

    @SuppressWarnings("ConstantConditions")
    private void getStatusMedico(final int position, final TelemedicinaCompromissoEntity.Data data) {
        // Asks for the status of this appointment's doctor; the failure callback does nothing, so
        // the row keeps its previous status until a later tick succeeds.
        mGlobals.mSyncService.getStatusMedico(Globals.hashLogin, data.appointment.doctorId, new Callback<MedicoStatusEntity>() {
            @Override
            public void success(MedicoStatusEntity entity, Response response)
            {
                if (entity.Result == Globals.RESULT_SUCCESS)
                {
                    if (entity != null && entity.Data != null) {
                        // Redraws the row only when the new status differs from the stored one by
                        // equals, so unchanged polls cause no rebind.
                        if (!entity.equals(data.statusMedico)) {
                            data.statusMedico = entity;
                            mAdapter.notifyItemChanged(position);
                        }
                    } else if (data.statusMedico != null) {
                        data.statusMedico = null;
                        mAdapter.notifyItemChanged(position);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error)
            {

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_telemedicina_minhas_consulta, getString(R.string.analytics_telemedicina_minhas_consultas));

        // Without a valid login the user is logged out, and init is not run, so the adapter and
        // the date format stay null.
        if (!mGlobals.validaLogin())
        {
            NavigationDrawerFragment.onClickSair(mGlobals, this, true);
        }
        else
        {
            // The cast relies on SimpleDateFormat.getInstance returning a SimpleDateFormat;
            // applyPattern then replaces its locale pattern.
            mFormatDate = (SimpleDateFormat) SimpleDateFormat.getInstance();
            mFormatDate.applyPattern("dd/MM/yyyy HH:mm");
            mCarteira = (BeneficiarioEntity) getIntent().getSerializableExtra("beneficiario");
            init();
            Globals.logEventAnalytics(getResources().getString(R.string.access_page), getResources().getString(R.string.page), getResources().getString(R.string.analytics_telemedicina_minhas_consultas), false, this);
        }
    }

    private void init()
    {
        mAlertScreen = findViewById(R.id.alert_screen);

        // Starts with an empty list; loadMinhasConsultas fills it through setData once the server
        // replies.
        mAdapter = new TelemedicinaCompromissosMKRecyclerViewAdapter(TelemedicinaMinhasConsultaMKActivity.this, new ArrayList<TelemedicinaCompromissoEntity.Data>(), TelemedicinaMinhasConsultaMKActivity.this);

        mRvCompromissos = findViewById(R.id.rv_minhas_consultas);
        mRvCompromissos.setLayoutManager(new GridLayoutManager(this, 1));
        mRvCompromissos.setAdapter(mAdapter);
        mRvCompromissos.setVisibility(View.VISIBLE);

        btnWhatsapp = findViewById(R.id.btn_whatsapp);

        // When the "webchat_suporte" service setting is non-empty, the floating button opens the
        // support dialog in the secondary colour. Otherwise it opens WhatsApp with the configured
        // "whatsapp" number and "whatsapp_mensagem" text.
        if (!TextUtils.isEmpty(Globals.getValorConfigServico(DrawerLayoutEntity.ID_TELEMEDICINA, "webchat_suporte")))
        {
            btnWhatsapp.setImageDrawable(getResources().getDrawable(R.drawable.ic_telemedicina_suporte));
            btnWhatsapp.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_secondary)));

            btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    TelemedicinaSuporteDialog dialog = TelemedicinaSuporteDialog.newInstance();
                    dialog.setCaller(new TelemedicinaSuporteDialog.iResponseSuporteTelemedicina() {
                        @Override
                        public void respostaSuporteTelemedicina() {
                            // Runs only when the user accepts in the support dialog.
                            Globals.iniciarSuporteTelemedicina(TelemedicinaMinhasConsultaMKActivity.this);
                        }
                    });

                    dialog.show(getSupportFragmentManager(), "TelemedicinaSuporteDialog");
                }
            });
        }
        else
        {
            btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Phone.iniciarWhatsAppWithMessage(TelemedicinaMinhasConsultaMKActivity.this, Globals.getValorConfigServico(DrawerLayoutEntity.ID_TELEMEDICINA, "whatsapp"), Globals.getValorConfigServico(DrawerLayoutEntity.ID_TELEMEDICINA, "whatsapp_mensagem"));
                }
            });
        }

        loadMinhasConsultas();
    }

    @SuppressWarnings("ConstantConditions")
    private void loadMinhasConsultas()
    {
        // Every branch of both callbacks hides the wheel again; after a token refresh the reload
        // shows it anew.
        showProgressWheel();

        // Result 1 with items fills the list and restarts polling (a reply after onPause leaves
        // that to onResume). Result 1 with no items shows the server message, or a default text
        // when that message is empty. Result 99 refreshes the login and reloads. Any other result
        // shows the server message.
        mGlobals.mSyncService.getTelemedicinaCompromissos(Globals.hashLogin, TimeZone.getDefault().getID(), mCarteira == null ? "" : mCarteira.carteira, new Callback<TelemedicinaCompromissosEntity>()
        {
            @Override
            public void success(TelemedicinaCompromissosEntity entity, Response response)
            {
                hideProgressWheel();

                if (entity.Result == Globals.RESULT_SUCCESS) {
                    if (entity.Data != null && entity.Data.size() > 0)
                    {
                        // setData replaces the adapter contents, so positions snapshotted by an
                        // earlier polling start no longer apply; the restart below rebuilds them.
                        mAdapter.setData(entity.Data);
                        mAlertScreen.setVisibility(View.GONE);
                        mRvCompromissos.setVisibility(View.VISIBLE);
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                            startTimerStatusMedico();
                    }
                    else
                    {
                        mAlertScreen.setText(!TextUtils.isEmpty(entity.Message) ? entity.Message : getString(R.string.nenhum_registro_encontrado));
                        mAlertScreen.setVisibility(View.VISIBLE);
                        mRvCompromissos.setVisibility(View.GONE);
                    }
                } else if (entity.Result == Globals.RESULT_TOKEN_INVALID) {
                    // Refreshes the login and then repeats the whole load; the true argument
                    // differs from the false used when cancelling.
                    atualizaLogin(true, new IAtualizaLoginCaller() {
                        @Override
                        public void success() {
                            loadMinhasConsultas();
                        }
                    });
                } else {
                    new ShowWarningMessage(TelemedicinaMinhasConsultaMKActivity.this, entity.Message);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressWheel();
                // Network or conversion failures go to encaminhaFormularioPadrao with the error
                // message instead of a warning.
                encaminhaFormularioPadrao(TelemedicinaMinhasConsultaMKActivity.this, error.getMessage());
            }
        });
    }

    private void checkCheckin(TelemedicinaCompromissosEntity entity) {

        for (TelemedicinaCompromissoEntity.Data data : entity.Data) {
            if (data.appointment.enableCheckIn) {
                exibirModalCheckinNormal(data);
            }
        }
    }

    /**
     * Converts a "dd/MM/yyyy HH:mm" string to epoch milliseconds in the default time zone; any
     * text that fails to parse returns 0.
     */
    public long getData(String data) {
        try {
            Date d = mFormatDate.parse(data);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            return cal.getTimeInMillis();
        } catch (ParseException ex) {
            return 0;
        }
    }

    /**
     * A warning answered with tag 99 logs the user out.
     */
    @Override
    public void onShowWarningMessage(int tag, Object data)
    {
        if (tag == 99)
        {
            NavigationDrawerFragment.onClickSair(mGlobals, this, true);
        }
    }

    @Override
    public void onShowWarningCopy(int tag, Object data)
    {

    }


    @Override
    public void onShowWarningShare(int tag, Object data)
    {
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClickCancel(final TelemedicinaCompromissoEntity.Data item, final boolean reagendar)
    {

        // Passed into the confirmation dialog and returned by onClickConfirmar; the callback
        // ignores it and works from the captured item.
        TelemedicinaAgendarEntity.Request request = new TelemedicinaAgendarEntity.Request(item.appointment.id, item.appointment.appointmentDate);

        if (reagendar) {

            ConfirmaAgendaDialogFragment
                    .newInstance(request, getString(reagendar ? R.string.deseja_reagendar_consulta : R.string.deseja_cancelar_consulta), getString(R.string.voltar), getString(reagendar ? R.string.reagendar_consulta : R.string.sim_cancelar), new ConfirmaAgendaDialogFragment.IConfirmaAgendaDialogCaller() {
                        @Override
                        public void onClickConfirmar(TelemedicinaAgendarEntity.Request request) {
                            cancelarAgendamento(item, reagendar);
                        }

                        // The dialog caller has to be Parcelable; this anonymous caller writes
                        // nothing into the parcel.
                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        @Override
                        public void writeToParcel(Parcel dest, int flags) {

                        }
                    })
                    .show(getSupportFragmentManager(), "ConsultaFragment");
            // Stops here so the plain-cancel modal below is not shown as well.
            return;
        }

        exibirModalCancelar(item, reagendar);

    }

    /**
     * Bottom sheet with a red confirm button; only "cancel the appointment" calls the server, and
     * "keep" closes it with no action.
     */
    private void exibirModalCancelar(final TelemedicinaCompromissoEntity.Data item, final boolean reagendar) {

        BottomSheetDuplaEscolhaDialog dialog = BottomSheetDuplaEscolhaDialog.newInstance(
                getString(R.string.voce_deseja_cancelar_a_consulta),
                getString(R.string.imprevistos_acontecem_e_nos_entendemos),
                getString(R.string.cancelar_o_agendamento),
                getString(R.string.manter_a_consulta),
                ColorStateList.valueOf(getResources().getColor(R.color.color_tickmark_enable_red)),
                null, true, true);
        dialog.setCaller(new BottomSheetDuplaEscolhaDialog.iBottomSheetDialogCaller() {
            @Override
            public void respostaOk(int requestCode) {
                cancelarAgendamento(item, reagendar);
            }

            @Override
            public void respostaCancelar(int requestCode) {

            }
        });

        dialog.show(getSupportFragmentManager(), "modalCancelar");
    }

    /**
     * Informational sheet with a single OK button that does nothing else; shown for both server
     * rejections and network failures.
     */
    private void exibirModalCancelarFalhou() {

        BottomSheetDuplaEscolhaDialog dialog = BottomSheetDuplaEscolhaDialog.newInstance(
                getString(R.string.desculpe_seu_cancelamento_nao_pode_ser_concluido),
                getString(R.string.por_favor_aguarde_cancelar),
                getString(R.string.ok), true);
        dialog.setCaller(new BottomSheetDuplaEscolhaDialog.iBottomSheetDialogCaller() {
            @Override
            public void respostaOk(int requestCode) {

            }

            @Override
            public void respostaCancelar(int requestCode) {

            }
        });

        dialog.show(getSupportFragmentManager(), "modalCancelar");
    }

    @SuppressWarnings("ConstantConditions")
    private void cancelarAgendamento(final TelemedicinaCompromissoEntity.Data item, final boolean reagendar) {
        showProgressWheel();

        // Identified by appointment id and patient id, while the clinic id travels as a separate
        // call argument.
        TelemedicinaAgendaCancelarEntity.Request request = new TelemedicinaAgendaCancelarEntity.Request(item.appointment.id, item.appointment.patientId);

        mGlobals.mSyncService.postTelemedicinaAgendaCancelar(Globals.hashLogin, request, item.appointment.clinicaId, new Callback<TelemedicinaAgendaCancelarEntity.Response>() {
            @Override
            public void success(TelemedicinaAgendaCancelarEntity.Response entity, Response response) {
                hideProgressWheel();
                if (entity.Result == Globals.RESULT_SUCCESS) {
                    if (reagendar) {
                        reagendarConsultaTelemedicina(item);
                        // Assigned after reagendarConsultaTelemedicina, so the item stays stored
                        // even when that call opened the next screen directly.
                        mCurrentCompromisso = item;
                    } else {
                        Globals.logEventAnalyticsSucess(getString(R.string.analytics_telemedicina_cancelou_consulta_agendada), false, TelemedicinaMinhasConsultaMKActivity.this);
                    }
                    loadMinhasConsultas();
                }
                else if (entity.Result == Globals.RESULT_TOKEN_INVALID)
                {
                    // Refreshes the login and repeats the same cancel with the same reagendar
                    // flag.
                    atualizaLogin(false, new IAtualizaLoginCaller() {
                        @Override
                        public void success() {
                            cancelarAgendamento(item, reagendar);
                        }
                    });
                }
                else {
                    Globals.logEventAnalyticsError(getString(R.string.analytics_telemedicina_cancelou_consulta_agendada), TelemedicinaMinhasConsultaMKActivity.this);
                    exibirModalCancelarFalhou();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Globals.logEventAnalyticsError(getString(R.string.analytics_telemedicina_cancelou_consulta_agendada), TelemedicinaMinhasConsultaMKActivity.this);
                hideProgressWheel();
                exibirModalCancelarFalhou();
            }
        });
    }

    @Override
    public void onClick(TelemedicinaCompromissoEntity.Data compromisso) {
        if (!mGlobals.isTelemedicinaSpeedtestConfirm())
        {
            mCurrentCompromisso = compromisso;
            ShowPermissionsDialog.showDialogDisclaimerSpeedtest(ShowPermissionsDialog.TAG_SPEEDTEST, false, this, this);
        }
        else
        {
            openConsulta(compromisso);
            // Cleared so a later disclaimer answer cannot reuse this appointment.
            mCurrentCompromisso = null;
        }
    }


    /**
     * Starts the consultation screen as a scheduled one (tipoAtendimento 2, agendado true) for
     * this appointment and clinic. The speedtest branch in onDialogSuccessMessage sends the same
     * extras.
     */
    private void openConsulta(final TelemedicinaCompromissoEntity.Data compromisso) {
        Intent intent = new Intent(TelemedicinaMinhasConsultaMKActivity.this, TelemedicinaConsultaActivity.class);
        intent.putExtra("tipoAtendimento", 2);
        intent.putExtra("acessoPush", true);
        intent.putExtra("appointmentId", compromisso.appointment.id);
        intent.putExtra("clinicaId", compromisso.appointment.clinicaId);
        intent.putExtra("agendado", true);
        startActivity(intent);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClickAnexar(TelemedicinaCompromissoEntity.Data compromisso) {

        // Nothing to attach to without an appointment; startIniciaAtendimento also ignores ids of
        // 0 or less.
        if (compromisso == null || compromisso.appointment == null) {
            return;
        }

        startIniciaAtendimento(compromisso.appointment.id, compromisso.appointment.clinicaId);
    }

    @Override
    public void onClickReenviarPrescricoes(final TelemedicinaCompromissoEntity.Data compromisso) {

        // Ignores cards without appointment data before showing any progress.
        if (compromisso == null || compromisso.appointment == null)
            return;


        showProgressWheel();

        mGlobals.mSyncService.getResendPrescricao(Globals.hashLogin, compromisso.appointment.id, compromisso.appointment.clinicaId, new Callback<ReenvioPrescricaoEntity>() {
            @Override
            public void success(ReenvioPrescricaoEntity entity, Response response) {
                hideProgressWheel();
                // Success shows a fixed confirmation text; a token-invalid result or any other
                // result shows the server message, with no login refresh or retry.
                if (entity.Result == Globals.RESULT_SUCCESS) {
                    new ShowWarningMessage(TelemedicinaMinhasConsultaMKActivity.this, getString(R.string.prescricao_enviada));
                } else if (entity.Result == Globals.RESULT_TOKEN_INVALID) {
                    new ShowWarningMessage(TelemedicinaMinhasConsultaMKActivity.this, entity.Message);
                } else {
                    new ShowWarningMessage(TelemedicinaMinhasConsultaMKActivity.this, entity.Message);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressWheel();
                encaminhaFormularioPadrao(TelemedicinaMinhasConsultaMKActivity.this, error.getMessage());
            }
        });
    }

    @Override
    public void onClickAbrirAvaliacao(TelemedicinaCompromissoEntity.Data compromisso) {
        Intent intent = new Intent(TelemedicinaMinhasConsultaMKActivity.this, NpsAvaliacaoActivity.class);

        // A card without NPS data makes the extra lookup throw; the exception is logged and no
        // screen opens. The id is passed as a long.
        try {
            intent.putExtra("id_avaliacao", (long) compromisso.appointment.NPS.atendimentoId);
            intent.putExtra("telemedicina", true);

            startActivity(intent);
        } catch (Exception e) {
            Log.d("Telemedicina", e.getMessage());
        }
    }

    @Override
    public void onClickConfirmar(TelemedicinaCompromissoEntity.Data item) {

        NewDuplaEscolhasDialog dialog = NewDuplaEscolhasDialog.newInstance(getString(R.string.confirmar_presenca),
                getString(R.string.cancelar_atendimento), getString(R.string.ainda_nao_sei), getString(R.string.sim_quero_confirmar), true);
        dialog.setCaller(new NewDuplaEscolhasDialog.iResponse() {
            @Override
            public void respostaOk() {
                confirmarAgendamento(item);
            }

            @Override
            public void respostaCancelar() {

            }
        });

        dialog.show(getSupportFragmentManager(), "modalSelecaoDependentes");
    }

    @SuppressWarnings("ConstantConditions")
    private void confirmarAgendamento(final TelemedicinaCompromissoEntity.Data item) {

        showProgressWheel();

        // Confirming reuses the finish-call request type built from the appointment id alone.
        final TelemedicinaFinalizarChamadaEntity.Request request = new TelemedicinaFinalizarChamadaEntity.Request(item.appointment.id);

        mGlobals.mSyncService.postConfirmar(Globals.hashLogin, TimeZone.getDefault().getID(), request, new Callback<DefaultResponseEntity>() {
            @Override
            public void success(DefaultResponseEntity entity, Response response) {

                hideProgressWheel();
                if (entity.Result == Globals.RESULT_SUCCESS) {
                    // Shows the server's success message and reloads the list so the card reflects
                    // the confirmation.
                    new ShowWarningMessage(TelemedicinaMinhasConsultaMKActivity.this, entity.Message);
                    loadMinhasConsultas();
                }
                else if (entity.Result == Globals.RESULT_TOKEN_INVALID) {
                    // After the login refresh it reopens the confirmation dialog rather than
                    // posting again, so the user has to confirm a second time.
                    atualizaLogin(true,  new IAtualizaLoginCaller() {
                        @Override
                        public void success() {
                            onClickConfirmar(item);
                        }
                    });
                }
                else {
                    // Server rejections use an OK dialog titled with the warning string; network
                    // failures below use a plain warning with the error text.
                    showOkDialog(getString(R.string.atencao), entity.Message, getString(R.string.ok));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressWheel();
                new ShowWarningMessage(TelemedicinaMinhasConsultaMKActivity.this, error.getMessage());
            }
        });
    }

    /**
     * Check-in prompt; its OK button is the only path in this class that calls checkinAgendamento.
     */
    private void exibirModalCheckinNormal(final TelemedicinaCompromissoEntity.Data item) {

        BottomSheetDuplaEscolhaDialog dialog = BottomSheetDuplaEscolhaDialog.newInstance(
                getString(R.string.checkin_titulo_2),
                getString(R.string.checkin_text_2),
                getString(R.string.checkin_button_ok_2),
                true);
        dialog.setCaller(new BottomSheetDuplaEscolhaDialog.iBottomSheetDialogCaller() {
            @Override
            public void respostaOk(int requestCode) {
                checkinAgendamento(item);
            }

            @Override
            public void respostaCancelar(int requestCode) {

            }
        });

        dialog.show(getSupportFragmentManager(), "modalCheckin");
    }

    /**
     * Shown when the card is tapped before check-in is enabled; its buttons do nothing.
     */
    private void exibirModalCheckinPrematuro() {

        BottomSheetDuplaEscolhaDialog dialog = BottomSheetDuplaEscolhaDialog.newInstance(
                getString(R.string.checkin_titulo_1),
                getString(R.string.checkin_text_1),
                getString(R.string.ok),
                true);
        dialog.setCaller(new BottomSheetDuplaEscolhaDialog.iBottomSheetDialogCaller() {
            @Override
            public void respostaOk(int requestCode) {
            }

            @Override
            public void respostaCancelar(int requestCode) {

            }
        });

        dialog.show(getSupportFragmentManager(), "modalCheckin");
    }

    private void exibirModalCheckinSucesso() {

        BottomSheetDuplaEscolhaDialog dialog = BottomSheetDuplaEscolhaDialog.newInstance(
                getString(R.string.checkin_titulo_4),
                getString(R.string.checkin_text_4),
                getString(R.string.entendi),
                true);
        dialog.setCaller(new BottomSheetDuplaEscolhaDialog.iBottomSheetDialogCaller() {
            @Override
            public void respostaOk(int requestCode) {

            }

            @Override
            public void respostaCancelar(int requestCode) {

            }
        });

        dialog.show(getSupportFragmentManager(), "modalCheckin");
    }

    private void exibirModalCheckinFalhou() {

        BottomSheetDuplaEscolhaDialog dialog = BottomSheetDuplaEscolhaDialog.newInstance(
                getString(R.string.checkin_titulo_5),
                getString(R.string.checkin_text_5),
                getString(R.string.ok),
                true);
        dialog.setCaller(new BottomSheetDuplaEscolhaDialog.iBottomSheetDialogCaller() {
            @Override
            public void respostaOk(int requestCode) {
                // Calls onResume directly, which reloads the list when it has items and restarts
                // polling if the screen was paused before.
                onResume();
            }

            @Override
            public void respostaCancelar(int requestCode) {

            }
        });

        dialog.show(getSupportFragmentManager(), "modalCheckin");
    }

    private void exibirModalCheckinAtrasado() {

        BottomSheetDuplaEscolhaDialog dialog = BottomSheetDuplaEscolhaDialog.newInstance(
                getString(R.string.checkin_titulo_3),
                getString(R.string.checkin_text_3),
                getString(R.string.ok),
                true);
        dialog.setCaller(new BottomSheetDuplaEscolhaDialog.iBottomSheetDialogCaller() {
            @Override
            public void respostaOk(int requestCode) {
                // Acknowledging a late check-in leaves this screen through onBackPressed with
                // MainActivity.
                onBackPressed(true, MainActivity.class);
            }

            @Override
            public void respostaCancelar(int requestCode) {

            }
        });

        dialog.show(getSupportFragmentManager(), "modalCheckin");
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClickCheckin(TelemedicinaCompromissoEntity.Data item) {

        if (item.appointment.enableCheckIn) {
            exibirModalCheckinNormal(item);
        } else {
            exibirModalCheckinPrematuro();
        }

    }

    @SuppressWarnings("ConstantConditions")
    private void checkinAgendamento(final TelemedicinaCompromissoEntity.Data item) {

        showProgressWheel();

        // Sends the appointment id, the card number (empty without a beneficiary) and the three
        // deeplink constants from TelemedicinaChamadaActivity.
        final TelemedicinaFinalizarChamadaEntity.Request request = new TelemedicinaFinalizarChamadaEntity.Request(item.appointment.id, mCarteira == null ? "" : mCarteira.carteira, TelemedicinaChamadaActivity.DEEPLINK_DASHBOARD, TelemedicinaChamadaActivity.DEEPLINK_NPS, TelemedicinaChamadaActivity.DEEPLINK_VOLTAR_FILA);

        mGlobals.mSyncService.postCheckin(Globals.hashLogin, TimeZone.getDefault().getID(), request, new Callback<CheckinResponseEntity>() {
            @Override
            public void success(CheckinResponseEntity entity, Response response) {

                hideProgressWheel();

                if (entity.Result == Globals.RESULT_SUCCESS) {
                    if (entity.Data != null) {
                        // A reply code of 2 means a late check-in and shows that modal; any other
                        // code shows the success modal.
                        if (entity.Data.code == 2) {
                            exibirModalCheckinAtrasado();
                        } else {
                            exibirModalCheckinSucesso();
                        }
                    } else {
                        new ShowWarningMessage(TelemedicinaMinhasConsultaMKActivity.this, entity.Message);
                    }
                    // The list is reloaded after success, including the case without Data, and
                    // after server rejections, but not after a network failure.
                    loadMinhasConsultas();
                }
                else if (entity.Result == Globals.RESULT_TOKEN_INVALID) {
                    atualizaLogin(true, new IAtualizaLoginCaller() {
                        @Override
                        public void success() {
                            // Goes back through onClickCheckin, which re-reads enableCheckIn and
                            // shows the check-in prompt again before posting.
                            onClickCheckin(item);
                        }
                    });
                }
                else {
                    exibirModalCheckinFalhou();
                    loadMinhasConsultas();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressWheel();
                exibirModalCheckinFalhou();
            }
        });
    }

    /**
     * Shows the start-attendance dialog for the given appointment and clinic unless one is already
     * open or the id is 0 or less.
     */
    private void startIniciaAtendimento(long idAtendimento, String clinicaId)
    {
        if (mIniciarAtendimentoFragment == null && idAtendimento > 0)
        {
            TelemedicinaSalaAtendimentoEntity.Sala sala = new TelemedicinaSalaAtendimentoEntity.Sala(idAtendimento, clinicaId);

            // Created with this activity as caller, so its back answer reaches onClickVoltar,
            // which frees the field for the next dialog.
            mIniciarAtendimentoFragment = IniciarAtendimentoDialogFragment.newInstance(false, sala, 1, this);
            mIniciarAtendimentoFragment.show(getSupportFragmentManager(), "iniciarAtendimentoFragment");
        }
    }

    private void showOkDialog(String title, String message, String buttonText)
    {
        // The dialog's answer is ignored; closing it has no further effect.
        OkDialog dialog = OkDialog.newInstance(title, message, buttonText, true);
        dialog.setCaller(new OkDialog.iResponse() {
            @Override
            public void resposta(boolean confirmed) {
            }
        });
        dialog.show(getSupportFragmentManager(), "AlertDialog");
    }

    @Override
    public void onClickIniciarAtendimentoDialog(TelemedicinaSalaAtendimentoEntity.Sala sala) {

    }

    @Override
    public void onClickCancelarAtendimentoDialog(TelemedicinaSalaAtendimentoEntity.Sala sala)
    {

    }

    /**
     * The start-attendance dialog was closed; clearing the field lets onClickAnexar open a new
     * one.
     */
    @Override
    public void onClickVoltar() {
        mIniciarAtendimentoFragment = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts polling only when coming back after a pause; on the first resume the adapter is
        // empty and loading starts polling itself.
        if (mWasRedirected && mAdapter != null)
            startTimerStatusMedico();

        // Refreshes a list that was already filled; an empty list is not reloaded here, and the
        // reload's reply restarts polling again.
        if (mAdapter != null && mAdapter.getItemCount() > 0) {
            loadMinhasConsultas();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks that the screen has been left, and stops polling so no status requests run while
        // it is not visible.
        mWasRedirected = true;
        cancelTimerStatusMedico();
    }

    /**
     * Parcelable methods required by an implemented caller interface; nothing is written, so the
     * activity carries no state in a parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Rescheduling passes two checks in order. Registration data must be confirmed, otherwise the
     * data dialog opens. Then the speedtest disclaimer must be confirmed, otherwise the item is
     * stored and the disclaimer opens with TAG_REAGENDAR. Only when both are confirmed does the
     * scheduling screen open.
     */
    private void reagendarConsultaTelemedicina(TelemedicinaCompromissoEntity.Data compromisso)
    {
        if (mGlobals.getDadosCadastraisConfirm())
        {
            if (!mGlobals.isTelemedicinaSpeedtestConfirm())
            {
                mCurrentCompromisso = compromisso;
                ShowPermissionsDialog.showDialogDisclaimerSpeedtest(ShowPermissionsDialog.TAG_REAGENDAR, false, this, this);
            }
            else
            {
                openReagendar(compromisso);
            }
        }
        else
        {
            showDialogDadosCadastrais(compromisso);
        }
    }

    private void openReagendar(TelemedicinaCompromissoEntity.Data compromisso)
    {
        // The scheduling screen always receives the titular beneficiary, not the one passed to
        // this screen.
        BeneficiarioEntity beneficiario = Globals.getBeneficiarioTitular();

        Intent i = new Intent(TelemedicinaMinhasConsultaMKActivity.this, AddAgendamentosActivity.class);
        i.putExtra("beneficiario", beneficiario);
        i.putExtra("telemedicina", true);
        i.putExtra("telemedicina_reagendar", true);

        if (compromisso.appointment != null)
        {
            // The specialty is sent only when present, while the doctor id is sent whenever the
            // appointment exists, so the scheduling screen can preselect them.
            if (compromisso.appointment.doctorSpecialtyId != null)
            {
                i.putExtra("telemedicina_specialty_id", compromisso.appointment.doctorSpecialtyId);
            }

            i.putExtra("telemedicina_doctor_id", compromisso.appointment.doctorId);
        }

        startActivity(i);
    }

    private void showDialogDadosCadastrais(TelemedicinaCompromissoEntity.Data data)
    {
        // The dialog keeps this item as its sender and hands it back through onClickAlterar or
        // onClickContinuar.
        DadosCadastraisDialogFragment.newInstance(TelemedicinaMinhasConsultaMKActivity.this, data)
                .show(getSupportFragmentManager(), "ConsultaFragment");
    }

    @Override
    public void onDialogSuccessMessage(int tag, Object data)
    {
        // 3: speedtest before a consultation, 5: speedtest before rescheduling
        switch (tag)
        {
            // Starts the speedtest for a scheduled consultation with the same extras openConsulta
            // uses; without a stored appointment nothing happens.
            case ShowPermissionsDialog.TAG_SPEEDTEST:
            {
                if (mCurrentCompromisso != null)
                {
                    Intent i = new Intent(TelemedicinaMinhasConsultaMKActivity.this, SpeedtestActivity.class);
                    i.putExtra("tipoAtendimento", 2);
                    i.putExtra("acessoPush", true);
                    i.putExtra("appointmentId", mCurrentCompromisso.appointment.id);
                    i.putExtra("clinicaId", mCurrentCompromisso.appointment.clinicaId);
                    i.putExtra("agendado", true);
                    startActivity(i);
                    mCurrentCompromisso = null;
                }

                break;
            }
            case ShowPermissionsDialog.TAG_REAGENDAR:
            {
                // Starts the speedtest in rescheduling mode (tipoAtendimento 1) with the stored
                // appointment's specialty and doctor.
                Intent i = new Intent(TelemedicinaMinhasConsultaMKActivity.this, SpeedtestActivity.class);
                i.putExtra("tipoAtendimento", 1);
                i.putExtra("reagendar", true);
                i.putExtra("telemedicina_specialty_id", mCurrentCompromisso.appointment.doctorSpecialtyId);
                i.putExtra("telemedicina_doctor_id", mCurrentCompromisso.appointment.doctorId);
                startActivity(i);
                // Cleared after use so a later dialog answer does not reuse this appointment.
                mCurrentCompromisso = null;
                break;
            }
        }
    }

    @Override
    public void onClickAlterar(Object sender)
    {
        // Opens the dynamic form for updating registration data with request code 1, which
        // onActivityResult handles.
        Intent intent = new Intent(this, FormularioDinamicoActivity.class);
        intent.putExtra("idTela", DrawerLayoutEntity.ID_ATUALIZACAO_CADASTRAL);

        if (intent.getExtras() != null)
        {
            startActivityForResult(intent, 1);

            // Stores the sender appointment so rescheduling can resume when the form returns.
            setOnReturnParam(sender);
        }
    }

    @Override
    public void onClickContinuar(Object sender)
    {
        // Records the data as confirmed first, so the following reagendarConsultaTelemedicina call
        // passes its first check.
        mGlobals.setDadosCadastraisConfirm(true);

        if (sender instanceof TelemedicinaCompromissoEntity.Data)
            reagendarConsultaTelemedicina((TelemedicinaCompromissoEntity.Data) sender);
    }

    @Override
    public void setOnReturnParam(Object param)
    {
        // Only appointment objects are stored; any other value leaves mCurrentCompromisso
        // unchanged.
        if (param instanceof TelemedicinaCompromissoEntity.Data)
            mCurrentCompromisso = (TelemedicinaCompromissoEntity.Data) param;
    }

    @Override
    public Object getOnReturnParam()
    {
        return mCurrentCompromisso;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled form does nothing, so rescheduling stops and the data stays unconfirmed.
        if (resultCode != RESULT_CANCELED)
        {
            switch (requestCode)
            {
                case 1:
                    // RESULT_OK for request 1 marks the data confirmed and resumes rescheduling
                    // with the appointment stored by onClickAlterar.
                    if (resultCode == RESULT_OK)
                    {
                        mGlobals.setDadosCadastraisConfirm(true);
                        reagendarConsultaTelemedicina((TelemedicinaCompromissoEntity.Data) getOnReturnParam());
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Posts the back event on the default EventBus before the normal back handling, so
        // subscribers get it while this activity is still open.
        BackPressedEB eb = new BackPressedEB(true);
        EventBus.getDefault().post(eb);

        super.onBackPressed();
    }
}
