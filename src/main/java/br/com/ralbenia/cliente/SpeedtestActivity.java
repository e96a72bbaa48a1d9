/*
 * Runs the pre-consultation check screen for a telemedicine appointment: it asks for camera,
 * microphone and notification permissions, measures the network, and lets the user continue only
 * when all three permissions are granted and the connection score reaches the lowest acceptable
 * band. Each permission button sends a request, and its result comes back through
 * onRequestPermissionsResult, which calls validarItens to refresh the screen. The connection test
 * reads the link type and speed on the UI thread, then pings a host on a background executor. Each
 * ping result is posted back to calcularScore, which blends three sub-scores into
 * mScoreFinalValue. Continue opens an orientation dialog whose success callback chooses the next
 * activity from the extras this screen received.
 */
package br.com.ralbenia.cliente;

import android.Manifest;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.ralbenia.cliente.dialog.AlertFullScreen;
import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.fragment.NavigationDrawerFragment;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.Ping;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;
import br.com.ralbenia.cliente.helper.ShowPermissionsDialog;
import br.com.ralbenia.cliente.layout.ButtonCustom;
import br.com.ralbenia.cliente.layout.ProgressWheel;
import br.com.ralbenia.cliente.layout.TextViewCustom;

import com.google.common.util.concurrent.ListenableFuture;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;

/**
 * Implements the full-screen alert caller so the orientation dialog reports its confirmation back
 * through onDialogSuccessMessage.
 */
public class SpeedtestActivity extends ProgressAppCompatActivity implements AlertFullScreen.IAlertFullScreenCaller {

    /**
     * Host pinged by the connection test; onCreate always replaces this initial value before any
     * test can run.
     */
    private String PING_URL = "video.telehealth-partner.example";

    public static final int REQUEST_CODE = 1;

    /**
     * Lower bounds of the result bands shown by displayScoreCard: below 50 is poor, 50 to 69
     * regular, 70 to 89 good, 90 and up excellent; SCORE_RUIM is also the gate for enabling
     * continue.
     */
    private static final int SCORE_BOM = 90;
    private static final int SCORE_REGULAR = 70;
    private static final int SCORE_RUIM = 50;

    /**
     * Weights for the three sub-scores; they sum to 27, which calcularScore divides by so the
     * final score stays in 0 to 100.
     */
    private static final int WEIGHTED_CONNECTION_TYPE = 10;
    private static final int WEIGHTED_CONNECTION_SPEED = 7;
    private static final int WEIGHTED_CONNECTION_LATENCY = 10;

    /**
     * Set when the user is sent to the system app settings, and consumed by onResume to re-check
     * permissions on return.
     */
    boolean mWasRedirected;

    /**
     * Stays 0 until a test completes while online, so continue remains disabled before the first
     * test.
     */
    int mScoreFinalValue;
    long mVelocidadeValueDownload;
    long mVelocidadeValueUpload;
    long mLatenciaValue;
    boolean mStatusConectadoValue;
    String mTipoConexaoValue;

    /**
     * Extras read from the launching intent in onCreate and forwarded to whichever activity
     * follows this screen.
     */
    public int mTipoAtendimento;
    public boolean mAcessoPush;
    public long mAppointmentId;
    public String mClinicaId;
    public String mIdEspecialidade;
    public long mIdMedico;
    public boolean mReagendar;
    public boolean mAgendado;
    public boolean mEletivoConexa;

    RelativeLayout mCardStatus;
    TextViewCustom mTitleStatus;
    TextViewCustom mTextStatus;
    ImageView mIconStatus;

    ButtonCustom mBtnContinuar;
    ImageView mIconCamera, mIconMicrofone, mIconSpeedtest, mIconNotificacao;
    ProgressWheel mProgressCamera, mProgressMicrofone, mProgressSpeedtest, mProgressNotificacao;
    ButtonCustom mBtnCamera, mBtnMicrofone, mBtnSpeedtest, mBtnNotificacao;
    ImageView mPlaceholderCamera;
    PreviewView mCameraPreview;

    /**
     * Resolved asynchronously; init attaches the listener that binds the camera preview once the
     * provider is ready.
     */
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;

    /**
     * The most recent ping job, kept so that starting a new test can cancel the previous one.
     */
    private PingRunnable mPingRunnable;
    /**
     * Request codes that onRequestPermissionsResult uses to tell which button started a permission
     * request.
     */
    public static final int REQUEST_PERMISSIONS_NOTIF_FULLSCREEN = 5;
    public static final int REQUEST_PERMISSIONS_NOTIFICATION = 7;
    public static final int REQUEST_PERMISSIONS_AUDIO = 8;
    public static final int REQUEST_PERMISSIONS_CAMERA = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before the login check, so the screen has content even when the user
        // is logged out right after.
        super.setContentView(R.layout.activity_speedtest, "");

        // Without a valid login the user is signed out and onCreate returns early, so init never
        // runs and none of the views are bound.
        if (!mGlobals.validaLogin()) {
            NavigationDrawerFragment.onClickSair(mGlobals, this, true);
            return;
        }

        // Strips the scheme prefix and the path suffix so that only the host part remains; if that
        // fails, a fixed host is used instead.
        try {
            PING_URL = "https://app.health-portal.example/apps";
            PING_URL = PING_URL.replace("https://", "");
            PING_URL = PING_URL.replace("/apps", "");
        } catch (Exception e) {
            Log.d("Telemedicina", e.getMessage());
            PING_URL = "app.health-portal.example";
        }
        // The host string is passed through Ping.getHost before it is stored, and PingRunnable
        // resolves that result.
        PING_URL = Ping.getHost(PING_URL);

        // Requested before init, because init adds the listener that binds the preview to this
        // future.
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        mGlobals = (Globals) getApplicationContext();

        // Missing extras fall back to 0, false or null; a tipoAtendimento of 0 takes the same
        // route as 2 in onDialogSuccessMessage.
        mTipoAtendimento = getIntent().getIntExtra("tipoAtendimento", 0);
        mAcessoPush = getIntent().getBooleanExtra("acessoPush", false);
        mAppointmentId = getIntent().getLongExtra("appointmentId", 0);
        mClinicaId = getIntent().getStringExtra("clinicaId");
        mIdEspecialidade = getIntent().getStringExtra("telemedicina_specialty_id");
        mIdMedico = getIntent().getLongExtra("telemedicina_doctor_id", 0);
        mReagendar = getIntent().getBooleanExtra("reagendar", false);
        mAgendado = getIntent().getBooleanExtra("agendado", false);
        mEletivoConexa = getIntent().getBooleanExtra("eletivoConexa", false);
        init();
    }

    /**
     * Binds the views, wires the four permission and test buttons, arms continue, then runs
     * validarItens once so the initial state reflects permissions the user has already granted.
     */
    private void init() {
        mCameraPreview = findViewById(R.id.preview_view);

        // The listener runs on the main executor because CameraX requires bindToLifecycle to be
        // called on the main thread.
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                bindPreview(cameraProvider);
            } catch (ExecutionException | InterruptedException | IllegalArgumentException e) {
                // Preview is simply not shown if the provider can't be obtained
            }
        }, ContextCompat.getMainExecutor(this));

        mPlaceholderCamera = findViewById(R.id.camera_placeholder);

        mProgressCamera = findViewById(R.id.progress_wheel_2);
        mProgressMicrofone = findViewById(R.id.progress_wheel_1);
        mProgressNotificacao = findViewById(R.id.progress_wheel_4);
        mProgressSpeedtest = findViewById(R.id.progress_wheel_3);

        mIconCamera = findViewById(R.id.icon_2);
        mIconMicrofone = findViewById(R.id.icon_1);
        mIconSpeedtest = findViewById(R.id.icon_3);
        mIconNotificacao = findViewById(R.id.icon_5);
        mIconStatus = findViewById(R.id.icon_4);

        mBtnCamera = findViewById(R.id.btn_camera);
        mBtnMicrofone = findViewById(R.id.btn_microfone);
        mBtnNotificacao = findViewById(R.id.btn_notif);
        mBtnSpeedtest = findViewById(R.id.btn_conexao);
        mBtnContinuar = findViewById(R.id.btn_continuar_telemedicina);

        mCardStatus = findViewById(R.id.card_status);
        mTitleStatus = findViewById(R.id.tv_title);
        mTextStatus = findViewById(R.id.tv_message);

        mBtnSpeedtest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startIconProgress(mIconSpeedtest, mProgressSpeedtest);

                // The network-state permissions are checked first; when they are missing, the test
                // starts from onRequestPermissionsResult under REQUEST_CODE instead of here.
                if (!Globals.checkPermission(SpeedtestActivity.this, new String[]{Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE})) {
                    ActivityCompat.requestPermissions(SpeedtestActivity.this, new String[]{Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE}, REQUEST_CODE);
                } else {
                    initTesteVelocidade();
                }
            }
        });

        mBtnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startIconProgress(mIconCamera, mProgressCamera);

                // The spinner started above is stopped only in onRequestPermissionsResult, so it
                // keeps spinning until the system dialog returns.
                Globals.requestPermissions(SpeedtestActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSIONS_CAMERA);
            }
        });

        mBtnMicrofone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startIconProgress(mIconMicrofone, mProgressMicrofone);

                Globals.requestPermissions(SpeedtestActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSIONS_AUDIO);
            }
        });

        mBtnNotificacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startIconProgress(mIconNotificacao, mProgressNotificacao);

                // Android 14 and above needs the full-screen-intent permission as well, Android 13
                // only needs notification posting, and older versions need no request, so the last
                // branch simply refreshes the screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    Globals.requestPermissions(SpeedtestActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.USE_FULL_SCREEN_INTENT}, REQUEST_PERMISSIONS_NOTIF_FULLSCREEN);
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
                    Globals.requestPermissions(SpeedtestActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_PERMISSIONS_NOTIFICATION);
                } else {
                    validarItens();
                }
            }
        });

        setButtonContinue();

        validarItens();
    }

    /**
     * Shows the front camera in mCameraPreview; binding to this activity's lifecycle lets CameraX
     * start and stop the camera together with the screen.
     */
    void bindPreview(@NonNull ProcessCameraProvider cameraProvider) {
        Preview preview = new Preview.Builder()
                .build();

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
                .build();

        preview.setSurfaceProvider(mCameraPreview.getSurfaceProvider());

        cameraProvider.bindToLifecycle(this, cameraSelector, preview);
    }

    /**
     * Swaps a status icon for its spinner while a request or test is running; stopIconProgress
     * reverses the swap.
     */
    private void startIconProgress(ImageView targetIcon, ProgressWheel targetProgress) {
        targetIcon.setVisibility(View.INVISIBLE);

        targetProgress.setVisibility(View.VISIBLE);
        targetProgress.spin();
    }

    private void stopIconProgress(ImageView targetIcon, ProgressWheel targetProgress) {
        targetIcon.setVisibility(View.VISIBLE);

        targetProgress.stopSpinning();
        targetProgress.setVisibility(View.GONE);
    }

    /**
     * Puts continue back into its normal role of opening the orientation dialog, replacing the
     * settings action set by setButtonRedirect.
     */
    private void setButtonContinue() {
        mBtnContinuar.setText(getString(R.string.continuar));

        mBtnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowPermissionsDialog.showDialogDisclaimerOrientacao(ShowPermissionsDialog.TAG_ORIENTACAO, false, SpeedtestActivity.this, SpeedtestActivity.this);
            }
        });
    }

    /**
     * Only the orientation dialog id is handled; any other id is ignored.
     */
    @Override
    public void onDialogSuccessMessage(int dialogId, Object entity) {
        switch (dialogId) {
            case ShowPermissionsDialog.TAG_ORIENTACAO:
                mGlobals.setTelemedicinaSpeedtestConfirm(true);

                // For attendance types 0 and 2 the general provider flag decides the route, and
                // for type 1 the elective provider flag decides; any other type records the
                // confirmation but does not navigate.
                switch (mTipoAtendimento) {
                    case 0:
                    case 2:
                        // mEletivoConexa forces the telemedicinaConsultaConexa route even when the
                        // provider flag is not 1.
                        if (Globals.getTelemedicinaProvider() == 1 || mEletivoConexa) {
                            telemedicinaConsultaConexa();
                        } else {
                            telemedicinaConsultaPaMk();
                        }
                        break;

                    case 1:
                        if (Globals.getTelemedicinaProviderElective() == 1) {
                            telemedicinaConsultaConexa();
                        } else {
                            telemedicinaConsultaEletivaMk();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Each navigation helper forwards only the extras its target needs and then finishes this
     * activity, so going back skips this screen.
     */
    private void telemedicinaConsultaPaMk() {
        Intent intent = new Intent(SpeedtestActivity.this, SelecaoCarteiraActivity.class);

        intent.putExtra("idTela", DrawerLayoutEntity.ID_TELEMEDICINA);
        intent.putExtra("tipoAtendimento", mTipoAtendimento);
        intent.putExtra("agendado", mAgendado);
        startActivity(intent);
        finish();
    }

    private void telemedicinaConsultaEletivaMk() {
        Intent intent = new Intent(SpeedtestActivity.this, SelecaoCarteiraActivity.class);

        intent.putExtra("idTela", DrawerLayoutEntity.ID_TELEMEDICINA);
        intent.putExtra("tipoAtendimento", mTipoAtendimento);
        intent.putExtra("telemedicina_reagendar", mReagendar);
        intent.putExtra("telemedicina_specialty_id", mIdEspecialidade);
        intent.putExtra("telemedicina_doctor_id", mIdMedico);
        startActivity(intent);

        finish();
    }

    private void telemedicinaConsultaConexa() {
        // Repeats the confirmation already set in onDialogSuccessMessage, which is the only caller
        // of this method.
        mGlobals.setTelemedicinaSpeedtestConfirm(true);

        Intent intent = new Intent(SpeedtestActivity.this, TelemedicinaConsultaActivity.class);

        intent.putExtra("tipoAtendimento", mTipoAtendimento);
        intent.putExtra("acessoPush", mAcessoPush);
        intent.putExtra("appointmentId", mAppointmentId);
        intent.putExtra("clinicaId", mClinicaId);
        intent.putExtra("agendado", mAgendado);
        startActivity(intent);
        finish();
    }

    /**
     * Used once a permission can no longer be requested from the app: continue turns into a
     * shortcut to the system settings and is enabled even though the checks have not passed.
     */
    private void setButtonRedirect() {

        mBtnContinuar.setText(getString(R.string.Acessar_configuracoes));

        mBtnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marked before leaving, so onResume knows to re-check permissions when the user
                // comes back.
                mWasRedirected = true;

                ShowPermissionsDialog.redirectToAppSettings(SpeedtestActivity.this);
            }
        });

        mBtnContinuar.setEnabled(true);
    }

    /**
     * Recomputes every permission row and the continue button from the current system state; every
     * request result and every test result ends by calling it.
     */
    private void validarItens() {

        boolean camera = validarPermissaoCamera();
        boolean microfone = validarPermissaoMicrofone();
        boolean notification = validarPermissaoNotificacao();

        // The speed test button is enabled only when all three permissions are granted; this
        // method never disables it.
        if (camera && microfone && notification) {
            mBtnSpeedtest.setEnabled(true);

            // Continue is re-armed only after a test scored at least SCORE_RUIM. A lower score
            // (0 with no test yet, or offline) disables it, even after an earlier good test or a
            // settings redirect.
            if (mScoreFinalValue >= SCORE_RUIM) {
                setButtonContinue();
                mBtnContinuar.setEnabled(true);
            } else {
                mBtnContinuar.setEnabled(false);
            }

        } else {
            // Missing permissions disable continue whatever the score is, even if
            // setButtonRedirect left it enabled earlier.
            mBtnContinuar.setEnabled(false);
        }
    }

    /**
     * A granted permission locks the camera button and swaps the placeholder for the live preview;
     * a missing one does the reverse.
     */
    private boolean validarPermissaoCamera() {
        boolean cameraPermissao = Globals.checkPermission(this, Manifest.permission.CAMERA);

        if (cameraPermissao) {
            mBtnCamera.setEnabled(false);

            mBtnCamera.setText(R.string.Ativado);
            mIconCamera.setImageResource(R.drawable.ic_circle_check_solid);
            mIconCamera.setColorFilter(ContextCompat.getColor(this, R.color.color_button_green), PorterDuff.Mode.SRC_IN);

            mPlaceholderCamera.setVisibility(View.GONE);
            mCameraPreview.setVisibility(View.VISIBLE);

        } else {
            mBtnCamera.setEnabled(true);

            mBtnCamera.setText(R.string.Ativar);
            mIconCamera.setImageResource(R.drawable.ic_triangle_exclamation_solid);
            mIconCamera.setColorFilter(null);

            mPlaceholderCamera.setVisibility(View.VISIBLE);
            mCameraPreview.setVisibility(View.GONE);
        }

        return cameraPermissao;
    }

    private boolean validarPermissaoMicrofone() {
        boolean permission = Globals.checkPermission(this, Manifest.permission.RECORD_AUDIO);

        if (permission) {
            mBtnMicrofone.setEnabled(false);

            mBtnMicrofone.setText(R.string.Ativado);
            mIconMicrofone.setImageResource(R.drawable.ic_circle_check_solid);
            mIconMicrofone.setColorFilter(ContextCompat.getColor(this, R.color.color_button_green), PorterDuff.Mode.SRC_IN);

        } else {
            mBtnMicrofone.setEnabled(true);

            mBtnMicrofone.setText(R.string.Ativar);
            mIconMicrofone.setImageResource(R.drawable.ic_triangle_exclamation_solid);
            mIconMicrofone.setColorFilter(null);
        }

        return permission;
    }

    /**
     * Below Android 13 this always reports true, because the first condition and the API 33 branch
     * do not apply.
     */
    private boolean validarPermissaoNotificacao() {

        boolean permission;

        // Because && binds tighter than ||, this reads as: API 34 or above with both permissions,
        // or exactly API 33 with the posting permission, or any API below 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && Globals.checkPermission(this, new String[]{Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.USE_FULL_SCREEN_INTENT}) || (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU && Globals.checkPermission(this, Manifest.permission.POST_NOTIFICATIONS)) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)) {
            mBtnNotificacao.setEnabled(false);

            mBtnNotificacao.setText(R.string.Ativado);
            mIconNotificacao.setImageResource(R.drawable.ic_circle_check_solid);
            mIconNotificacao.setColorFilter(ContextCompat.getColor(this, R.color.color_button_green), PorterDuff.Mode.SRC_IN);

            permission = true;

        } else {
            mBtnNotificacao.setEnabled(true);

            mBtnNotificacao.setText(R.string.Ativar);
            mIconNotificacao.setImageResource(R.drawable.ic_triangle_exclamation_solid);
            mIconNotificacao.setColorFilter(null);

            permission = false;
        }

        return permission;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs on every return to the screen, but the flag limits the re-check to returns
        // from the settings page; it hides whichever card was shown before.
        if (mWasRedirected) {
            mWasRedirected = false;

            mCardStatus.setVisibility(View.INVISIBLE);

            validarItens();
        }
    }

    /**
     * Each branch first stops the spinner that its button started. A grant refreshes the screen. A
     * denial either leaves the button usable with a warning icon, or, when Android will not show
     * the prompt again, bans the row, shows the blocked card and turns continue into a settings
     * shortcut.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS_CAMERA) {

            stopIconProgress(mIconCamera, mProgressCamera);

            if (Globals.getPermissionGranted(grantResults)) {
                validarItens();
            } else {
                // After a denial, a rationale result of false means Android will not show the
                // request dialog again, so only the settings page can grant the permission.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    mBtnCamera.setEnabled(true);
                    mIconCamera.setImageResource(R.drawable.ic_triangle_exclamation_solid);
                    mIconCamera.setColorFilter(null);
                } else {
                    setButtonRedirect();

                    displayPermissionsCard(getResources().getString(R.string.camera_e_ou_microfone_bloquados), getResources().getString(R.string.speedtest_erro_permissoes));
                    mBtnCamera.setEnabled(false);
                    mIconCamera.setImageResource(R.drawable.ic_ban_solid);
                    mIconCamera.setColorFilter(null);
                }
            }
        } else if (requestCode == REQUEST_PERMISSIONS_AUDIO) {

            stopIconProgress(mIconMicrofone, mProgressMicrofone);

            if (Globals.getPermissionGranted(grantResults)) {
                validarItens();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                    mBtnMicrofone.setEnabled(true);
                    mIconMicrofone.setImageResource(R.drawable.ic_triangle_exclamation_solid);
                    mIconMicrofone.setColorFilter(null);
                } else {
                    setButtonRedirect();

                    displayPermissionsCard(getResources().getString(R.string.camera_e_ou_microfone_bloquados), getResources().getString(R.string.speedtest_erro_permissoes));
                    mBtnMicrofone.setEnabled(false);
                    mIconMicrofone.setImageResource(R.drawable.ic_ban_solid);
                    mIconMicrofone.setColorFilter(null);
                }
            }

        } else if (requestCode == REQUEST_PERMISSIONS_NOTIF_FULLSCREEN || requestCode == REQUEST_PERMISSIONS_NOTIFICATION) {

            // Both notification request codes share this branch, and only the posting permission
            // is used for the rationale check, even when the full-screen permission was also
            // requested.
            stopIconProgress(mIconNotificacao, mProgressNotificacao);

            if (Globals.getPermissionGranted(grantResults)) {
                validarItens();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    mBtnNotificacao.setEnabled(true);
                    mIconNotificacao.setImageResource(R.drawable.ic_triangle_exclamation_solid);
                    mIconNotificacao.setColorFilter(null);
                } else {
                    setButtonRedirect();

                    displayPermissionsCard(getResources().getString(R.string.permissao_de_acesso), getResources().getString(R.string.para_prosseguir_com_o_teste));
                    mBtnNotificacao.setEnabled(false);
                    mIconNotificacao.setImageResource(R.drawable.ic_ban_solid);
                    mIconNotificacao.setColorFilter(null);
                }
            }

        } else if (requestCode == REQUEST_CODE) {

            // For the network permissions a denial that can still be prompted changes nothing
            // beyond the stopped spinner.
            stopIconProgress(mIconSpeedtest, mProgressSpeedtest);

            if (Globals.getPermissionGranted(grantResults)) {
                initTesteVelocidade();
            } else {
                // A permanent denial reuses the camera and microphone card text.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_NETWORK_STATE)) {
                    setButtonRedirect();

                    displayPermissionsCard(getResources().getString(R.string.camera_e_ou_microfone_bloquados), getResources().getString(R.string.speedtest_erro_permissoes));

                    mBtnSpeedtest.setEnabled(false);
                    mIconSpeedtest.setImageResource(R.drawable.ic_ban_solid);
                    mIconSpeedtest.setColorFilter(null);
                }
            }
        }
    }

    /**
     * Reads the connection state and speeds on the UI thread, then queues the ping; the score is
     * produced later, when the ping callback posts calcularScore.
     */
    private void initTesteVelocidade() {

        mStatusConectadoValue = Globals.isConnected(SpeedtestActivity.this);
        mTipoConexaoValue = mGlobals.getNetworkType(SpeedtestActivity.this);

        if (mStatusConectadoValue) {
            if (TextUtils.equals(mTipoConexaoValue, "wifi")) {
                // The wifi link speed is multiplied by 1000 so it can be scored against the same
                // thresholds as the cellular readings. The upload value is not read here, because
                // getScoreVelocidadeConexao copies the download value into it for wifi.
                mVelocidadeValueDownload = Globals.getWifiSpeed(SpeedtestActivity.this) * 1000L;

            } else {
                mVelocidadeValueDownload = Globals.getConnectionDownloadSpeed(SpeedtestActivity.this);
                mVelocidadeValueUpload = Globals.getConnectionUploadSpeed(SpeedtestActivity.this);
            }
        }

        // Zeroes the ping count of the previous job so repeated taps do not leave an older ping
        // running.
        if (mPingRunnable != null) {
            mPingRunnable.cancel();
        }

        // SERIAL_EXECUTOR runs jobs one at a time in submission order off the UI thread; the wifi
        // flag comes from a fresh network-type lookup rather than from mTipoConexaoValue.
        AsyncTask.SERIAL_EXECUTOR.execute(mPingRunnable = new PingRunnable(PING_URL, mGlobals.getNetworkType(SpeedtestActivity.this).equals("wifi"), InetAddress.class));
    }

    /**
     * Combines the three sub-scores into mScoreFinalValue, shows the matching card, and refreshes
     * continue through validarItens.
     */
    private void calcularScore() {

        // Reset first, so that losing the connection leaves the score at 0 and continue disabled
        // even after an earlier good result.
        mScoreFinalValue = 0;

        // Connectivity is checked again here because the ping ran asynchronously; when offline, no
        // card is shown, and speeds or latency left over from before are never scored.
        if (!Globals.isConnected(SpeedtestActivity.this)) {
            stopIconProgress(mIconSpeedtest, mProgressSpeedtest);
            validarItens();
            return;
        }

        int scoreTipoConexao = getScoreTipoConexao(mTipoConexaoValue);
        int scoreVelocidadeConexao = getScoreVelocidadeConexao(mVelocidadeValueDownload, mVelocidadeValueUpload, mTipoConexaoValue);
        int scoreLatencia = getScoreLatencia(mLatenciaValue);

        // Integer weighted mean. For example, 4g gives 80, download and upload of 700 give 60, and
        // 120 of latency gives 90: (800 + 420 + 900) / 27 = 2120 / 27, which truncates to 78, a
        // good result that enables continue.
        mScoreFinalValue = (scoreTipoConexao * WEIGHTED_CONNECTION_TYPE +
                scoreVelocidadeConexao * WEIGHTED_CONNECTION_SPEED +
                scoreLatencia * WEIGHTED_CONNECTION_LATENCY) /
                (WEIGHTED_CONNECTION_TYPE + WEIGHTED_CONNECTION_SPEED + WEIGHTED_CONNECTION_LATENCY);

        // A failed ping can still pass: wifi (100) with both speeds at or above 3500 (100) and
        // latency -1 (0) gives 1700 / 27 = 62, a regular result, which is above SCORE_RUIM.
        displayScoreCard(mScoreFinalValue);

        stopIconProgress(mIconSpeedtest, mProgressSpeedtest);

        validarItens();
    }

    private void displayPermissionsCard(String title, String message) {

        mTitleStatus.setText(title);
        mIconStatus.setVisibility(View.GONE);

        mTextStatus.setText(message);

        mCardStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Bands are tested from lowest to highest, so each branch applies to scores from the previous
     * threshold up to one below its own.
     */
    private void displayScoreCard(int result) {

        if (result < SCORE_RUIM) {
            mTitleStatus.setText(getResources().getString(R.string.RUIM));
            mTitleStatus.setTextColor(getResources().getColor(R.color.text_color_red));
            mIconStatus.setColorFilter(ContextCompat.getColor(this, R.color.text_color_red), PorterDuff.Mode.SRC_IN);

            mTextStatus.setText(getResources().getString(R.string.conexao_ruim));

            mCardStatus.setVisibility(View.VISIBLE);

        } else if (result < SCORE_REGULAR) {
            mTitleStatus.setText(getResources().getString(R.string.REGULAR));
            mTitleStatus.setTextColor(getResources().getColor(R.color.background_color_yellow));
            mIconStatus.setColorFilter(ContextCompat.getColor(this, R.color.background_color_yellow), PorterDuff.Mode.SRC_IN);

            mTextStatus.setText(getResources().getString(R.string.conexao_regular));

            mCardStatus.setVisibility(View.VISIBLE);

        } else if (result < SCORE_BOM) {
            mTitleStatus.setText(getResources().getString(R.string.BOM));
            mTitleStatus.setTextColor(getResources().getColor(R.color.color_button_green));
            mIconStatus.setColorFilter(ContextCompat.getColor(this, R.color.color_button_green), PorterDuff.Mode.SRC_IN);

            mTextStatus.setText(getResources().getString(R.string.conexao_boa));

            mCardStatus.setVisibility(View.VISIBLE);

        } else {
            mTitleStatus.setText(getResources().getString(R.string.EXCELENTE));
            mTitleStatus.setTextColor(getResources().getColor(R.color.color_button_green));
            mIconStatus.setColorFilter(ContextCompat.getColor(this, R.color.color_button_green), PorterDuff.Mode.SRC_IN);

            mTextStatus.setText(getResources().getString(R.string.conexao_excelente));

            mCardStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both values must meet each threshold for its band to apply, so the weaker value decides the
     * score: download 800 with upload 500 passes 300 but fails 600, giving 30.
     */
    private int getScoreVelocidadeConexao(long valueDownload, long valueUpload, String tipoConexao) {

        // On wifi only the download speed is known, so it also stands for the upload
        if (TextUtils.equals(tipoConexao, "wifi")) {
            valueUpload = valueDownload;
        }

        // Thresholds are inclusive: exactly 300 scores 30, 600 scores 60, 1000 scores 90 and 3500
        // scores 100; anything below 300 scores 0.
        if (valueDownload >= 300 && valueUpload >= 300) {

            if (valueDownload >= 600 && valueUpload >= 600) {

                if (valueDownload >= 1000 && valueUpload >= 1000) {

                    if (valueDownload >= 3500 && valueUpload >= 3500) {
                        return 100;
                    } else {
                        return 90;
                    }
                } else {
                    return 60;
                }
            } else {
                return 30;
            }

        } else {
            return 0;
        }
    }

    /**
     * Matching is exact and case-sensitive; null, empty or unlisted types all score 0.
     */
    private int getScoreTipoConexao(String tipo) {
        int score;

        if (TextUtils.isEmpty(tipo)) {
            score = 0;

        } else {

            switch (tipo) {
                case "wifi":
                    score = 100;
                    break;
                case "ethernet":
                    score = 100;
                    break;
                case "5g":
                    score = 90;
                    break;
                case "4g":
                    score = 80;
                    break;
                case "3g":
                    score = 40;
                    break;
                case "cellular":
                    score = 20;
                    break;
                default:
                    score = 0;
                    break;
            }
        }

        return score;
    }

    /**
     * Upper bounds are inclusive, so 50 still scores 100 and 150 still scores 90. The -1 that a
     * failed ping stores falls into the negative case and scores 0.
     */
    private int getScoreLatencia(long mediaValue) {

        //Até 50 => 100
        //Entre 51 e 150 => 90
        //Entre 151 e 250 => 80
        //Entre 251 e 350=> 70
        //Entre 351 e 600 => 50
        //Entre 601 e 1000 => 20
        //Acima de 1000 => 0

        if (mediaValue < 0) {
            return 0;
        } else if (mediaValue <= 50) {
            return 100;
        } else if (mediaValue <= 150) {
            return 90;
        } else if (mediaValue <= 250) {
            return 80;
        } else if (mediaValue <= 350) {
            return 70;
        } else if (mediaValue <= 600) {
            return 50;
        } else if (mediaValue <= 1000) {
            return 20;
        } else {
            return 0;
        }
    }

    /**
     * Background job that resolves the host, pings it once per start, and hands every outcome,
     * success or error, to loadLatencia so that a score is always produced.
     */
    class PingRunnable implements Runnable {
        /**
         * Built once per job and posted to the UI thread, because calcularScore updates views.
         */
        private final Runnable calcScores = new Runnable() {
            @Override
            public void run() {
                calcularScore();
            }
        };

        private final String mHost;
        private final boolean mWifi;
        private final Class<? extends InetAddress> mInetClass;

        private Ping mPing;

        /**
         * mInetClass chooses how the host is resolved; the only caller passes InetAddress.class,
         * which takes the InetAddress.getByName path.
         */
        public PingRunnable(String mHost, boolean mWifi, Class<? extends InetAddress> mInetClass) {
            this.mHost = mHost;
            this.mWifi = mWifi;
            this.mInetClass = mInetClass;
        }

        @Override
        public void run() {
            try {
                // Name resolution happens on the executor thread, and an UnknownHostException from
                // it skips the ping and is reported as a failed latency.
                InetAddress dest = mInetClass == InetAddress.class ? InetAddress.getByName(mHost)
                        : Globals.getInetAddress(mHost, mInetClass);

                // Successes and exceptions both go through loadLatencia; an exception is recorded
                // with a time of -1, which getScoreLatencia maps to 0.
                Ping ping = new Ping(dest, new Ping.PingListener() {
                    @Override
                    public void onPing(long timeMs, int count) {
                        loadLatencia(new Ping.PingEntity(count, timeMs, dest, null));
                    }

                    @Override
                    public void onPingException(Exception e, int count) {
                        loadLatencia(new Ping.PingEntity(count, -1, dest, e));
                    }
                });

                // On wifi the ping is pinned to the wifi network; if none is found, the thrown
                // UnknownHostException reaches the same catch as a failed lookup.
                if (mWifi) {
                    Network network = Globals.getNetwork(getApplicationContext(), NetworkCapabilities.TRANSPORT_WIFI);

                    if (network == null) {
                        throw new UnknownHostException("Failed to find a WiFi Network");
                    }

                    ping.setNetwork(network);
                }

                // Stored before the run starts so that cancel from the UI thread can reach the
                // ping while it is in progress.
                mPing = ping;
                ping.setCount(1);
                ping.run();
            } catch (UnknownHostException uhe) {
                // No address is known on this path, so the entity carries null, count 0 and time
                // -1.
                loadLatencia(new Ping.PingEntity(0, -1, null, uhe));
            }
        }

        /**
         * Does nothing if run has not yet created its Ping, for example while the job is still
         * waiting in the executor queue.
         */
        public void cancel() {
            if (mPing != null) {
                mPing.setCount(0);
            }
        }

        private void loadLatencia(Ping.PingEntity ping) {
            Log.d("Ping", ping.getMessage(), ping.getException());
            // Written on the executor thread before the scoring runnable is posted, so
            // calcularScore reads this sample once it runs.
            mLatenciaValue = ping.getTimeMs();

            // Each callback posts a separate scoring pass, and each pass overwrites
            // mScoreFinalValue with the result for the latest latency.
            runOnUiThread(calcScores);
        }
    }
}
