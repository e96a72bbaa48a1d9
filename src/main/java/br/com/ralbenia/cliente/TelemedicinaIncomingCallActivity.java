/*
 * Shows a full-screen incoming-call screen over the lock screen, filled from the intent's title,
 * content, push payload and nav id. It rings the default ringtone while the screen is visible and
 * the device is interactive. Answering opens MainActivity with the push payload, hanging up goes
 * back and sends the task to the background, and a 60-second timer stops the ring and removes the
 * task if neither happens. Each outcome, like the arrival itself, is logged through the inherited
 * mGlobals with the same nav id. The timer is cancelled on answer, hang-up and destroy.
 */
package br.com.ralbenia.cliente;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.TextView;

import br.com.ralbenia.cliente.entity.PushEntity;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

public class TelemedicinaIncomingCallActivity extends ProgressAppCompatActivity {
    Ringtone mRingtone;
    Timer mTimerRingtone;
    PowerManager mPowerManager;
    /**
     * Intent extra keys read in onCreate, so the sender must use these names.
     */
    public static String SCREEN_TITLE = "screen_title";
    public static String SCREEN_CONTENT = "screen_content";
    public static String PUSH_PAYLOAD = "push_payload";
    public static String NAV_ID = "nav_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telemedicina_incoming_call);

        final KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        mPowerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

        String titulo_tela = getIntent().getStringExtra(SCREEN_TITLE);
        String detalhes_tela = getIntent().getStringExtra(SCREEN_CONTENT);
        PushEntity mPushEntity = (PushEntity) getIntent().getSerializableExtra(PUSH_PAYLOAD);
        String navId = getIntent().getStringExtra(NAV_ID);

        mGlobals.postTelemedicinaLogAcessoChamada(this, navId, Globals.EVENTO_INCOMING_CALL, Globals.TYPE_FULL_SCREEN);
        Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
        mRingtone = RingtoneManager.getRingtone(this, ringtoneUri);
        // Looping exists only from Android P. On older versions the ringtone plays once for each
        // play call.
        if (mRingtone != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            mRingtone.setLooping(true);

        // Cancels the timeout first, so the timer cannot remove the task after MainActivity opens.
        // It then dismisses the keyguard where supported, passes the push payload on, logs the
        // answer and finishes.
        findViewById(R.id.activity_answer_call_button).setOnClickListener(v -> {
            if (mTimerRingtone != null)
                mTimerRingtone.cancel();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                myKM.requestDismissKeyguard(this, null);
            }
            Intent intent = new Intent(TelemedicinaIncomingCallActivity.this, MainActivity.class);
            intent.putExtra("push", mPushEntity);
            startActivity(intent);
            mGlobals.postTelemedicinaLogAcessoChamada(this, navId, Globals.EVENTO_ANSWER_CALL, Globals.TYPE_FULL_SCREEN);
            finish();
        });

        // Empty or missing texts keep the layout's default text.
        if(!TextUtils.isEmpty(titulo_tela))
            ((TextView)findViewById(R.id.incoming_call_title)).setText(titulo_tela);

        if(!TextUtils.isEmpty(detalhes_tela))
            ((TextView)findViewById(R.id.caller_name)).setText(detalhes_tela);

        // Logs the rejection, then goes back and moves the whole task behind other apps.
        findViewById(R.id.activity_hang_up_button).setOnClickListener(v -> {
            if (mTimerRingtone != null)
                mTimerRingtone.cancel();
            mGlobals.postTelemedicinaLogAcessoChamada(this,  navId,Globals.EVENTO_REJECT_CALL, Globals.TYPE_FULL_SCREEN);
            onBackPressed();
            moveTaskToBack(true);
        });

        // From Android O_MR1 the activity methods wake the screen and show it over the lock
        // screen. Older versions use window flags instead, which also keep the screen on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true);
            setShowWhenLocked(true);
        } else {
            Window window = this.getWindow();
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            );
        }

        // encerra a chamada se nao for atendida em 60 segundos
        mTimerRingtone = new Timer();
        // The task runs on the Timer's own thread, so it logs with the application context and
        // then removes the whole task.
        mTimerRingtone.schedule(new TimerTask() {
            @Override
            public void run() {
                if(mRingtone != null)
                    mRingtone.stop();
                mGlobals.postTelemedicinaLogAcessoChamada(getApplicationContext(),  navId,Globals.EVENTO_RING_TIMEOUT, Globals.TYPE_FULL_SCREEN);
                finishAndRemoveTask();
            }
        }, 60000);

        hideNavigationBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rings only while the device is interactive. onPause stops the ring, so the sound follows
        // the screen's visibility.
        if(mRingtone != null && mPowerManager != null && mPowerManager.isInteractive())
            mRingtone.play();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mRingtone != null)
            mRingtone.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left by the back key or recreated must not time out and remove the task later.
        if (mTimerRingtone != null)
            mTimerRingtone.cancel();
    }

    /**
     * Builds an android.resource URI for a raw resource id, with the package name as authority and
     * the decimal id as the path.
     */
    public Uri getRawUri(int id) {
        Uri.Builder builder = null;
        try {
            builder = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(getPackageName())
                    .path(Integer.toString(id));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return builder.build();
    }

    public void hideNavigationBar() {
        // From Android R the insets controller hides the navigation bar, which reappears briefly
        // on a swipe. Older versions use the system UI flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            getWindow().getDecorView().getWindowInsetsController().hide(WindowInsets.Type.navigationBars());
            getWindow().getDecorView().getWindowInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else {
            hideNavigationBarForOldAPIs();
        }
    }

    public void hideNavigationBarForOldAPIs() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * On older versions the hide flags are cleared when the bars are shown, so they are set again
     * each time the window regains focus.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
            hideNavigationBarForOldAPIs();
        }
    }
}
