/*
 * Runs one telemedicine video call for the room name and appointment id passed in the launching
 * intent. onCreate checks the login, wires the end button and connects the VideoChamadaView with
 * this activity as its listener. The view then calls onChamadaAberta, which logs the access, and
 * onChamadaEncerrada, which closes the appointment on the server. finalizarChamada runs itself
 * again through atualizaLogin when the token is reported invalid. On any other answer, or on a
 * network failure, it goes back to MainActivity. Pressing Back while the call is open ends the
 * call instead of leaving the screen.
 */
package br.com.ralbenia.cliente;

import android.os.Bundle;

import br.com.ralbenia.cliente.entity.DefaultResponseEntity;
import br.com.ralbenia.cliente.entity.TelemedicinaFinalizarChamadaEntity;
import br.com.ralbenia.cliente.fragment.NavigationDrawerFragment;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;

import br.com.ralbenia.stubs.video.VideoChamadaView;

import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The video call of a consultation room. When the room opens it records the access
 * (openedVideoCallRoom); when the call ends it notifies the server and returns to the home screen.
 */
public class TelemedicinaChamadaActivity extends ProgressAppCompatActivity implements VideoChamadaView.Listener {

    /** Addresses back into the app at the end of the call, sent in the check-in. */
    public static final String DEEPLINK_DASHBOARD = BuildConfig.DEEP_LINK_SCHEME + "://dashboard";
    public static final String DEEPLINK_NPS = BuildConfig.DEEP_LINK_SCHEME + "://nps";
    public static final String DEEPLINK_VOLTAR_FILA = BuildConfig.DEEP_LINK_SCHEME + "://fila";

    /**
     * Intent extra keys read in onCreate: SALA holds the room name and APPOINTMENT_ID holds the
     * appointment id.
     */
    public static final String SALA = "sala";
    public static final String APPOINTMENT_ID = "appointmentId";

    private VideoChamadaView mVideo;
    private String mSala;
    private long mAppointmentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telemedicina_chamada, getString(R.string.tele_chamada_titulo));

        // Without a valid login the screen signs out and returns before any extra is read or the
        // video view is looked up, so mVideo stays null; onBackPressed checks for that case.
        if (!mGlobals.validaLogin()) {
            NavigationDrawerFragment.onClickSair(mGlobals, this, true);
            return;
        }

        mSala = getIntent().getStringExtra(SALA);
        // A missing id becomes 0, and that 0 is still sent to the server when the call ends.
        mAppointmentId = getIntent().getLongExtra(APPOINTMENT_ID, 0);

        mVideo = findViewById(R.id.video_chamada);
        findViewById(R.id.btn_encerrar_chamada).setOnClickListener(v -> mVideo.encerrar());
        // Connecting comes last, after mSala is set and the end button is wired, so listener
        // callbacks can already use the room name.
        mVideo.conectar(mSala, this);
    }

    @Override
    public void onChamadaAberta() {
        mGlobals.postTelemedicinaLogAcessoChamada(this, mSala, Globals.EVENTO_OPENED_VIDEO_CALL_ROOM, "videoCall");
    }

    @Override
    public void onChamadaEncerrada() {
        finalizarChamada();
    }

    /**
     * The progress wheel stays up while the request runs, and each callback hides it before
     * acting.
     */
    private void finalizarChamada() {
        showProgressWheel();
        mGlobals.mSyncService.postFinalizarChamada(Globals.hashLogin, TimeZone.getDefault().getID(), new TelemedicinaFinalizarChamadaEntity.Request(mAppointmentId), new Callback<DefaultResponseEntity>() {
            @Override
            public void success(DefaultResponseEntity entity, Response response) {
                hideProgressWheel();
                // An invalid token does not leave the screen: this same method is handed to
                // atualizaLogin to run again, so the end of the call is posted once more.
                if (entity.Result == Globals.RESULT_TOKEN_INVALID) {
                    atualizaLogin(true, () -> finalizarChamada());
                } else {
                    onBackPressed(true, MainActivity.class);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressWheel();
                // A network failure is not retried, and the screen returns to MainActivity just as
                // it does on success.
                onBackPressed(true, MainActivity.class);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // leaving the screen ends the call
        if (mVideo != null && mVideo.isAberta())
            mVideo.encerrar();
        else
            super.onBackPressed();
    }
}
