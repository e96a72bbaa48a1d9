/*
 * Acts as the app's process-wide hub. Static fields hold the current session: the server login
 * response in mLogin, the session token in hashLogin, the saved credentials, and a fallback
 * dashboard in mDashboard. Static and instance helpers derive menus, services, beneficiaries and
 * per-service config from mLogin first, then mDashboard, then a dashboard JSON file in the cache
 * dir. State persists in the SharedPreferences file named by R.string.prefs_name, in per-card
 * preference files, and in cache-dir files holding JSON as serialized Java Strings. A login runs
 * iniciaLogin, startLogin, then setLogin, and each result that reaches retornoLogin is posted as a
 * LoginEB on the default EventBus, while a 25-minute countdown keeps the session alive and may
 * trigger a biometric prompt after the app returns from background.
 */
package br.com.ralbenia.cliente.helper;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.WebViewActivity;
import br.com.ralbenia.cliente.dialog.AlertFullScreen;
import br.com.ralbenia.cliente.domain.LoginEB;
import br.com.ralbenia.cliente.entity.AbstractEntity;
import br.com.ralbenia.cliente.entity.AceiteEntity;
import br.com.ralbenia.cliente.entity.BeneficiarioEntity;
import br.com.ralbenia.cliente.entity.Biometria;
import br.com.ralbenia.cliente.entity.BiometriaStatus;
import br.com.ralbenia.cliente.entity.BiometriaTipo;
import br.com.ralbenia.cliente.entity.CarteiraEntity;
import br.com.ralbenia.cliente.entity.CarteiraTokenEntity;
import br.com.ralbenia.cliente.entity.CarteiraVersoEntity;
import br.com.ralbenia.cliente.entity.DadosHistoricoBiometricosEntity;
import br.com.ralbenia.cliente.entity.DefaultResponseEntity;
import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.entity.FormularioDinamicoEntity;
import br.com.ralbenia.cliente.entity.GuiaMedicoEntity;
import br.com.ralbenia.cliente.entity.LoginEntity;
import br.com.ralbenia.cliente.entity.LogoutEntity;
import br.com.ralbenia.cliente.entity.NoticiaEntity;
import br.com.ralbenia.cliente.entity.PesquisaSatisfacaoEntity;
import br.com.ralbenia.cliente.entity.PlanoEntity;
import br.com.ralbenia.cliente.entity.PostOkEntity;
import br.com.ralbenia.cliente.entity.PostRegistrarDeviceEntity;
import br.com.ralbenia.cliente.entity.PushEntity;
import br.com.ralbenia.cliente.entity.TelemedicinaLogAcessoChamadaEntity;
import br.com.ralbenia.cliente.entity.URLExternaEntity;
import br.com.ralbenia.cliente.fragment.NavigationDrawerFragment;
import br.com.ralbenia.cliente.sync.SyncService;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements IMyLocationCaller so MyLocationBusiness can report back through localizacaoAtualOk
 * and enderecoOk, and LifecycleObserver so ProcessLifecycleOwner delivers process-wide start and
 * stop events to onAppForegrounded and onAppBackgrounded.
 */
public class Globals extends MultiDexApplication implements IMyLocationCaller, LifecycleObserver {
    public static final int APP_ID = 2;
    /**
     * Sent as the deviceType field of every login request built in startLogin.
     */
    public static final int DEVICE_TYPE = 3;
    /**
     * The Result codes here are compared against the Result field of server responses; in
     * startLogin, 5, 6 and 97 end the login attempt without an error dialog and hand the response
     * to the LoginEB listeners.
     */
    public final static int RESULT_NAVIGATION = 5;
    public final static int RESULT_NOVA_ATUALIZACAO = 6;
    public final static int TAKE_COUNT = 20;
    public final static int RESULT_TROCA_PLANO = 97;
    /**
     * Returned by several endpoints in place of RESULT_SUCCESS when the session token is rejected;
     * loadURLExterna and getPesquisaSatisfacao turn it into a null or message-only callback.
     */
    public static final int RESULT_TOKEN_INVALID = 99;
    private final static String TAG_DEBUG_BIOMETRIA = "debug_biometria";

    private static final String FORMAT = "%02d:%02d:%02d";
    public final static String EVENTO_ANSWER_CALL = "answerCall";
    public final static String EVENTO_REJECT_CALL = "rejectCall";
    public final static String EVENTO_RING_TIMEOUT = "ringTimeOut";
    public final static String EVENTO_INCOMING_CALL = "incomingCall";
    public final static String EVENTO_OPENED_VIDEO_CALL_ROOM = "openedVideoCallRoom";
    public final static String EXIBIR_BOTAO_SOLLICITAR = "exibir_botao_solicitar";
    public final static String EXIBIR_TOKEN = "exibir_token";
    public final static String EXIBIR_BOTAO_ACOMPANHAR = "exibir_botao_acompanhar";
    public final static String EXIBIR_ABA_QRCODE_TOKEN = "exibir_aba_qrcode_token";
    /**
     * Minutes; startReloginTimer turns it into 25 * 60 * 1000 = 1,500,000 ms for the countdown.
     */
    public final static int TIME_RELOGIN = 25;
    /**
     * Set by setLogin from getQuatidadeNotificacao, so it reflects the count in the last login
     * response.
     */
    public static int notificacoesNaoLidas = 0;
    public static PesquisaSatisfacaoEntity.Get exibePesquisa = null;

    /**
     * Cache-dir file names. The %s variants are filled with currentLogin, which gives each login
     * its own files; logout deletes those variants when asked to clear all data.
     */
    public static String localFileLogo = "file_cache_logo_athena.svg";
    public static String localFileDashboard = "file_cache_athena_dashboard.json";
    public static String localFileExtratoMedico = "file_cache_athena_em_%s.json";
    public static String localFileExtratoPontos = "file_cache_athena_ep_%s.json";
    public static String localFilePesquisaProducao = "file_cache_athena_pp_%s.json";
    public static String localFileInterligando = "file_cache_athena_int_%s.json";
    public static String localFileNotificacoes = "file_cache_athena_not_%s.json";
    public static final String LINK_GUIA_ODONTO = "link_guia_odonto";
    public static final String LINK_GUIA_GAMA = "link_gama";
    public static final String TYPE_MODAL = "modal";
    public static final String TYPE_FULL_SCREEN = "fullScreen";
    public final static int TAG_PUSH = 999;
    /**
     * Created by loadLocation only when fine-location permission is granted. It stays null
     * otherwise, and the location callbacks below dereference it.
     */
    public static MyLocationBusiness mLocation = null;
    /**
     * Set true by setLogin and false by logout; startReloginTimer only arms the countdown while it
     * is true.
     */
    public static boolean loggedIn = false;
    public static int mImagePerfilDefault = 0;
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_SUCCESS = 1;
    public static int LastGcmNotificationId;
    public static PushEntity push = null;
    //Api Client
    public static String hashLogin = "";
    public static String accessToken = "";
    /**
     * currentLogin, currentSenha, currentCarteira and deviceUUID are written by savePrefs and
     * restored by LoadPrefs, so they survive process restarts.
     */
    public static String currentLogin = "";
    public static String currentSenha = "";
    public static String currentCarteira = "";
    /**
     * Generated once by carregaDeviceUUID and then reused for push registration and device logout.
     */
    public static String deviceUUID = "";
    public static String GcmProjectNumber = "";
    /**
     * Only element 0 of mLogin.Data is read throughout this class as the logged account.
     */
    public static LoginEntity mLogin = null;
    /**
     * Fallback source for menus, notifications, colors and tutorial data when mLogin has no usable
     * data.
     */
    public static LoginEntity.Dashboard mDashboard = null;
    public static boolean cadastro = false;
    public static GoogleApiClient mClient = null;
    public static boolean mAguardandoAtendimento = false;
    public static boolean isPrepared = false;
    public static boolean IsListeningGcm = false;
    /**
     * Gate for the static validaLogin(Globals); it is set true in setLogin and persisted, so it
     * stays set across restarts.
     */
    public static boolean mSouCliente = false;
    public static DadosHistoricoBiometricosEntity mDadosHistoricoBiometricos;
    public static long mDataUtimoHistorico = 0L;
    /**
     * Device capability flag written by validaBiometria. onAppForegrounded requires it together
     * with the user's stored choice before it prompts.
     */
    public static boolean mIsPermiteBiometria = false;
    public Gson gson;
    public SyncService mSyncService = null;
    /**
     * Single shared dialog. openProgressDialog does nothing while it is non-null, and
     * closeProgressDialog nulls it so the next open builds a new one.
     */
    public ProgressDialog mProgressDialog;
    /**
     * Holds the current service-error dialog so showMessageService can avoid stacking a second
     * one.
     */
    public ShowWarningMessage mWarningMessage = null;
    /**
     * Starts at 3, the same default LoadPrefs uses. setAnalyticsUserPropertyCoopID overwrites it
     * from preferences and from each successful login.
     */
    private static long mCooperativaID = 3L;
    private static int mPessoaID = 0;
    /**
     * Stays null until onCreate obtains it; every analytics helper below skips its work while it
     * is null.
     */
    private static FirebaseAnalytics mFirebaseAnalytics = null;
    /**
     * Last activity handed to setCurrentActivity; onAppForegrounded uses it to host the biometric
     * prompt.
     */
    private Activity mCurrentActivity;
    private CountDownTimer timerRelogin = null;
    /**
     * Milliseconds left on the relogin countdown at its last tick; onAppBackgrounded saves it so
     * the elapsed time can be judged on return.
     */
    private long timeExecuted;
    /**
     * These two confirmation flags live only in memory and reset when the process restarts.
     */
    private boolean dadosCadastraisConfirm = false;
    private boolean telemedicinaSpeedtestConfirm = false;

    public static void toastError(Context c, String Message) {
        // Failures while building or showing the toast are printed and swallowed, so callers get
        // no error back.
        try {
            Toast toast = Toast.makeText(c, Message, Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String formatValor(double valor) {
        String ret = "";
        // Uses pt-BR currency formatting. A negative value is formatted as its absolute amount,
        // and "R$" is then replaced with "- R$ ", so -12.5 comes out with a leading "- " and the
        // usual comma decimal. A positive value only gets a space inserted after the symbol.
        NumberFormat fmt1 = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
        if (valor < 0) {
            ret = fmt1.format(valor * -1).replace("R$", "- R$ ");
        } else {
            ret = fmt1.format(valor).replace("R$", "R$ ");
        }
        return ret;
    }

    public static String formatNumero(float numero) {
        String ret = "";
        // pt-BR grouping and decimal separators with at most two fraction digits, so 1234.567f
        // becomes "1.234,57".
        NumberFormat fmt1 = NumberFormat.getInstance(new Locale("pt", "BR"));
        fmt1.setMaximumFractionDigits(2);
        ret = fmt1.format(numero);
        return ret;
    }

    public static String isEmpty(String item) {
        // Despite its name this returns a string, not a boolean: null or empty becomes "", and
        // anything else is returned unchanged.
        return TextUtils.isEmpty(item) ? "" : item;
    }

    public void registerPush() {
        // Registers the stored Firebase token against deviceUUID with the current hashLogin, which
        // may be empty as it is right after logout. Nothing is sent unless both the token and the
        // UUID are non-empty, and the server's answer is ignored.
        String tokenFireBase = getTokenFireBase();
        if (!TextUtils.isEmpty(tokenFireBase) && !TextUtils.isEmpty(deviceUUID)) {
            PostRegistrarDeviceEntity.Resquest resquest = new PostRegistrarDeviceEntity.Resquest(deviceUUID, tokenFireBase);
            mSyncService.postRegistrarDevice(hashLogin, resquest, new Callback<PostRegistrarDeviceEntity.Response>() {
                @Override
                public void success(PostRegistrarDeviceEntity.Response response, Response response2) {
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    public void unregisterPush() {
        // Calls the device logout endpoint with the current hashLogin. logout therefore calls this
        // before clearing the token. The result is ignored.
        if (!TextUtils.isEmpty(deviceUUID)) {
            mSyncService.logout(hashLogin, deviceUUID, new Callback<LogoutEntity>() {
                @Override
                public void success(LogoutEntity logoutEntity, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    public static void requestPermissionExternalStorage(ProgressAppCompatActivity activity) {
        // On Android 11+ storage access goes through the all-files settings screen, opened for
        // this package with request code 2296. If that intent cannot start, the generic all-files
        // settings screen is opened with the same code. Older versions use the runtime
        // WRITE_EXTERNAL_STORAGE request with code 98.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse(String.format("package:%s", activity.getApplicationContext().getPackageName())));
                activity.startActivityForResult(intent, 2296);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                activity.startActivityForResult(intent, 2296);
            }
        } else {
            Globals.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 98);
        }
    }

    public static boolean checkPermissionExternalStorage(ProgressAppCompatActivity activity) {
        // Mirrors requestPermissionExternalStorage: Android 11+ asks isExternalStorageManager, and
        // older versions check the runtime permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            return Globals.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public static boolean checkPermission(Context context, String permission) {
        // Before Android 6 permissions are granted at install time, so the method reports true
        // without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(context, permission);
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
        return true;

    }

    public static boolean checkPermission(Context context, String[] permissions) {
        // Stops at the first permission not granted. An empty array, or any call before Android 6,
        // yields true.
        boolean checkpermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                int result = ContextCompat.checkSelfPermission(context, permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    checkpermission = false;
                    break;
                }
            }
        }
        return checkpermission;
    }

    public static boolean getPermissionGranted(int[] grantResults) {

        // A null or empty array, which is what a cancelled permission request delivers, counts as
        // not granted. Otherwise every entry must be PERMISSION_GRANTED.
        if (grantResults != null && grantResults.length >= 1) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static void requestPermissions(ProgressAppCompatActivity activity, String permission, int code) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, code);
    }

    public static void requestPermissions(ProgressAppCompatActivity activity, String[] permissions, int code) {
        ActivityCompat.requestPermissions(activity, permissions, code);
    }

    public static void setAnalyticsUserPropertyCoopID(long id) {
        // The id is stored even when analytics is not yet available, so getCooperativaID stays
        // correct either way.
        mCooperativaID = id;
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setUserProperty("CooperativaId", String.valueOf(id));
        }
    }

    public static void setAnalyticsUserPropertyPlano(Context context, boolean isPlanoOdonto) {
        if (mFirebaseAnalytics != null) {
            // Sends the label of the odonto or medical string resource as the "plano" user
            // property.
            String plano = isPlanoOdonto ? context.getString(R.string.analytics_user_property_plano_odonto) : context.getString(R.string.analytics_user_property_plano_medico);
            mFirebaseAnalytics.setUserProperty("plano", plano);
        }
    }

    public static void setPessoaID(int id) {
        // Also sets the Firebase analytics user id to the person id, so events are attributed to
        // the logged person.
        mPessoaID = id;
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setUserId(String.valueOf(id));
        }
    }

    public static void logGoogleAnalyticsScreenView(AppCompatActivity activity, String screenName) {
        if (mFirebaseAnalytics != null) {
            // Sends a manual screen_view with the given name and the activity's simple class name
            // as screen_class.
            String className = activity.getClass().getSimpleName();
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenName);
            bundle.putString("screen_class", className);
            mFirebaseAnalytics.logEvent("screen_view", bundle);
        }
    }

    private static void logEventAnalytics(String eventName, String param, String action, ProgressAppCompatActivity activity) {
        // Logs a single string parameter named param with value action under eventName; nothing is
        // logged while analytics is unavailable.
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(param, action);
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    public static void logEventAnalytics(String eventName, String param, String action, boolean exibirPesquisa, ProgressAppCompatActivity activity) {
        // An empty action suppresses only the analytics event. The satisfaction survey is still
        // requested when exibirPesquisa is true.
        if (!TextUtils.isEmpty(action)) {
            logEventAnalytics(eventName, param, action, activity);
        }
        if (exibirPesquisa) {
            activity.getPesquisaSatisfacao(activity);
        }
    }

    public static void logEventAnalyticsSucess(String action, boolean exibirPesquisa, ProgressAppCompatActivity activity) {
        if (!TextUtils.isEmpty(action)) {
            // Event name and parameter key come from string resources, so every success shares one
            // event with the action as its value.
            logEventAnalytics(activity.getString(R.string.action_sucess), activity.getString(R.string.action), action, activity);
        }
        if (exibirPesquisa) {
            activity.getPesquisaSatisfacao(activity);
        }
    }

    public static void logEventAnalyticsError(String action, ProgressAppCompatActivity activity) {
        if (!TextUtils.isEmpty(action)) {
            // Same parameter key as the success event but under the error event name; no survey is
            // requested here.
            logEventAnalytics(activity.getString(R.string.action_error), activity.getString(R.string.action), action, activity);
        }
    }

    public static int getPessoaID() {
        return mPessoaID;
    }

    public static long getCooperativaID() {
        return mCooperativaID;
    }

    public static String getTelemedicinaClinicaID(int servicoId) {
        String clinicaID = null;
        // Returns null unless a session exists; otherwise it asks the logged account's first data
        // entry.
        if (!TextUtils.isEmpty(Globals.hashLogin) && Globals.mLogin != null && Globals.mLogin.Data != null && Globals.mLogin.Data.size() > 0) {
            clinicaID = Globals.mLogin.Data.get(0).getTelemedicinaClinicaID(servicoId);
        }
        return clinicaID;
    }

    public static List<LoginEntity.MenuHorizontal> getDashboardMenusHorizontal(Globals globals) {
        // Only mLogin is used when it has data, yielding that dashboard's horizontal menus or an
        // empty list; mDashboard is not consulted then. Without login data, mDashboard's menus are
        // used unless a card cache exists for currentLogin, which forces an empty list.
        List<LoginEntity.MenuHorizontal> menuHorizontal = new ArrayList<>();
        if (Globals.mLogin != null && Globals.mLogin.Data != null && Globals.mLogin.Data.size() > 0) {
            if (Globals.mLogin.Data.get(0).dashboard != null) {
                if (Globals.mLogin.Data.get(0).dashboard.menusHorizontais != null && Globals.mLogin.Data.get(0).dashboard.menusHorizontais.size() > 0) {
                    menuHorizontal = Globals.mLogin.Data.get(0).dashboard.menusHorizontais;
                }
            }
        } else if (Globals.mDashboard != null) {
            if (globals.isCacheCarteira(currentLogin)) {
                return menuHorizontal;
            } else {
                menuHorizontal = getMenuDashboard(globals);
            }
        }

        return menuHorizontal;
    }

    public static boolean isDashboardServicoMenu(Globals globals) {
        // Returns true when the first available source lists more than 4 services, meaning a "see
        // more" entry is needed: 5 services give true, 4 give false. Sources are tried in order:
        // login dashboard, mDashboard, then the cached dashboard file. A missing file returns
        // false.
        boolean exibirVerMais = false;
        if (Globals.mLogin != null && Globals.mLogin.Data != null && Globals.mLogin.Data.size() > 0
                && Globals.mLogin.Data.get(0).dashboard != null
                && Globals.mLogin.Data.get(0).dashboard.servicosMenu != null && Globals.mLogin.Data.get(0).dashboard.servicosMenu.size() > 0) {
            if (Globals.mLogin.Data.get(0).dashboard.servicosMenu.size() > 4) {
                exibirVerMais = true;
            }
        } else if (Globals.mDashboard != null && Globals.mDashboard.servicosMenu != null && Globals.mDashboard.servicosMenu.size() > 0) {
            if (Globals.mDashboard.servicosMenu.size() > 4) {
                exibirVerMais = true;
            }
        } else {
            JSONObject jsonObject = globals.loadJSONObject(localFileDashboard);
            if (jsonObject == null) {
                return exibirVerMais;
            }
            LoginEntity.Dashboard dashboard = globals.gson.fromJson(jsonObject.toString(), LoginEntity.Dashboard.class);
            if (dashboard.servicosMenu.size() > 4) {
                exibirVerMais = true;
            }
        }

        return exibirVerMais;
    }

    public static List<LoginEntity.MenuHorizontal> getMenuDashboard(Globals globals) {
        // Reads only mDashboard, returning an empty list when it or its menus are missing.
        List<LoginEntity.MenuHorizontal> menuHorizontal = new ArrayList<>();
        if (Globals.mDashboard != null) {
            if (Globals.mDashboard.menusHorizontais != null && Globals.mDashboard.menusHorizontais.size() > 0) {
                menuHorizontal = Globals.mDashboard.menusHorizontais;
            }
        }
        return menuHorizontal;
    }

    public static int getFormularioDefault(int servicoId, Globals globals) {
        // Returns -1 when servicoId is not among the menu services; otherwise it gives the first
        // match's formularioDefault.
        int formularioDefault = -1;
        for (LoginEntity.Servicos servico : Globals.getServicosMenu(globals)) {
            if (servicoId == servico.id) {
                formularioDefault = servico.formularioDefault;
                break;
            }
        }
        return formularioDefault;
    }

    public static List<LoginEntity.MenuAgrupado> getMenusAgrupados(Globals globals) {
        // Same three-level fallback as the services menu. The cached-file branch returns the
        // parsed dashboard's field as it stands, and a missing file leaves the empty list.
        List<LoginEntity.MenuAgrupado> menuGrupo = new ArrayList<>();
        if (Globals.mLogin != null
                && Globals.mLogin.Data != null && Globals.mLogin.Data.size() > 0
                && Globals.mLogin.Data.get(0).dashboard.menusAgrupados != null
                && Globals.mLogin.Data.get(0).dashboard.menusAgrupados.size() > 0) {
            menuGrupo = Globals.mLogin.Data.get(0).dashboard.menusAgrupados;
        } else if (Globals.mDashboard != null
                && Globals.mDashboard.menusAgrupados != null && Globals.mDashboard.menusAgrupados.size() > 0) {
            menuGrupo = Globals.mDashboard.menusAgrupados;
        } else {
            JSONObject jsonObject = globals.loadJSONObject(localFileDashboard);
            if (jsonObject != null) {
                LoginEntity.Dashboard dashboard = globals.gson.fromJson(jsonObject.toString(), LoginEntity.Dashboard.class);
                menuGrupo = dashboard.menusAgrupados;
            }
        }
        return menuGrupo;
    }

    public static List<LoginEntity.Servicos> getServicosMenu(Globals globals) {
        // Source order is the login dashboard, then mDashboard, then the cached dashboard file
        // parsed with Gson. Null pointer exceptions inside each branch are logged, and the last
        // line swaps a null result for an empty list, so callers can iterate the result directly.
        List<LoginEntity.Servicos> serviceGrupo = new ArrayList<>();
        if (Globals.mLogin != null
                && Globals.mLogin.Data != null && Globals.mLogin.Data.size() > 0
                && Globals.mLogin.Data.get(0).dashboard.servicosMenu != null
                && Globals.mLogin.Data.get(0).dashboard.servicosMenu.size() > 0) {
            try {
                serviceGrupo = Globals.mLogin.Data.get(0).dashboard.servicosMenu;
            } catch (NullPointerException e) {
                Log.e(e.getMessage(), e.getStackTrace().toString());
            }
        } else if (Globals.mDashboard != null) {
            try {
                serviceGrupo = Globals.mDashboard.servicosMenu;
            } catch (NullPointerException e) {
                Log.e(e.getMessage(), e.getStackTrace().toString());
            }
        } else {
            try {
                JSONObject jsonObject = null;
                if (globals != null) {
                    jsonObject = globals.loadJSONObject(localFileDashboard);
                }
                if (jsonObject != null && globals != null && globals.gson != null) {
                    LoginEntity.Dashboard dashboard = globals.gson.fromJson(jsonObject.toString(), LoginEntity.Dashboard.class);
                    serviceGrupo = dashboard.servicosMenu;
                }
            } catch (NullPointerException e) {
                Log.e(e.getMessage(), e.getStackTrace().toString());
            }
        }
        return serviceGrupo != null ? serviceGrupo : new ArrayList<LoginEntity.Servicos>();
    }

    public static boolean isServicoMenu(int servicoId, Globals globals) {
        // The "more services" and login entries are always visible. The notification entry is
        // visible when the dashboard enables its icon. Any other id must appear in the services
        // menu.
        if (servicoId == DrawerLayoutEntity.MAIS_SERVICO || servicoId == DrawerLayoutEntity.LOGIN) {
            return true;
        } else if (servicoId == DrawerLayoutEntity.ID_NOTIFICACAO && Globals.isExibirIconeNotificacao(globals)) {
            return true;
        }
        boolean exibir = false;
        for (LoginEntity.Servicos servico : Globals.getServicosMenu(globals)) {
            if (servicoId == servico.id) {
                exibir = true;
            }
        }
        return exibir;
    }

    public static int getQuatidadeNotificacao() {
        // Reads qtdNotificacoes from the login dashboard, otherwise from mDashboard, and parses it
        // only when Validacao reports it numeric. A value of "7" yields 7, and a missing or
        // non-numeric one yields 0.
        int qtd = 0;
        if (Globals.mLogin != null
                && Globals.mLogin.Data != null && Globals.mLogin.Data.size() > 0
                && Globals.mLogin.Data.get(0).dashboard != null
                && Globals.mLogin.Data.get(0).dashboard.notificacao != null) {
            if (Validacao.isNumeric(Globals.mLogin.Data.get(0).dashboard.notificacao.qtdNotificacoes))
                qtd = Integer.valueOf(Globals.mLogin.Data.get(0).dashboard.notificacao.qtdNotificacoes);
        } else if (Globals.mDashboard != null
                && Globals.mDashboard.notificacao != null && Validacao.isNumeric(Globals.mDashboard.notificacao.qtdNotificacoes)) {
            qtd = Integer.valueOf(Globals.mDashboard.notificacao.qtdNotificacoes);
        }
        return qtd;
    }

    public static boolean validaLogin(Globals globals) {
        // Combines the persisted mSouCliente flag with the session check, so a valid token alone
        // is not enough.
        boolean ok = false;
        if (mSouCliente) {
            ok = globals.validaLogin();
        }
        return ok;
    }

    public boolean isLoginCPF() {
        // Loads the contracts cached for currentLogin and reports true when currentLogin itself,
        // ignoring case, equals one contract's card number. It is false when no contracts are
        // cached.
        boolean isCPF = false;
        LoginEntity contratos = getContratos(currentLogin);
        if (contratos != null && contratos.Data != null && contratos.Data.size() > 0) {
            for (LoginEntity.Contratos item : contratos.Data.get(0).contratos) {
                if (item.carteira.equalsIgnoreCase(currentLogin)) {
                    isCPF = true;
                    break;
                }
            }
        }
        return isCPF;
    }

    public static boolean getExigeLogin(Globals globals, int servicoId, int label) {
        // Only label 1 consults the services menu, and the loop keeps going, so the last service
        // with a matching id decides. When that service has exigeLogin 1 the answer is whether a
        // session is valid; in every other case it is true. For example, label 1 with a service
        // marked exigeLogin 1 and no session returns false.
        boolean exige = false;
        if (label == 1) {
            for (LoginEntity.Servicos servico : Globals.getServicosMenu(globals)) {
                if (servicoId == servico.id) {
                    if (servico.exigeLogin == 1) {
                        exige = true;
                    } else {
                        exige = false;
                    }
                }
            }
        }
        if (exige) {
            return Globals.validaLogin(globals);
        }
        return true;
    }

    public static String getDescricaoServico(Globals globals, int servicoId) {
        // The services menu name wins. Failing that, horizontal menu cards are searched; the break
        // leaves only the inner card loop, so when several menus contain the id, the last one's
        // card title is returned. The result is "" when nothing matches.
        String descricao = "";
        for (LoginEntity.Servicos servico : Globals.getServicosMenu(globals)) {
            if (servicoId == servico.id) {
                descricao = servico.nome;
                break;
            }
        }
        if (TextUtils.isEmpty(descricao)) {
            for (LoginEntity.MenuHorizontal menui : Globals.getDashboardMenusHorizontal(globals)) {
                for (LoginEntity.Card card : menui.cards) {
                    if (servicoId == card.servicoId) {
                        descricao = card.titulo;
                        break;
                    }
                }
            }
        }

        return descricao;
    }

    @Override
    public void onCreate() {
        // Order matters here. Analytics must exist before PrepareApp so the restored person and
        // cooperative ids reach it, and mSyncService must exist before the token fetch, whose
        // callback can call registerPush.
        super.onCreate();
        gson = new Gson();
        loadLocation();
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            if (mFirebaseAnalytics != null) {
                String ambiente = getString(R.string.producao);
                mFirebaseAnalytics.setUserProperty("ambiente_app", ambiente);
            }
        }
        mSyncService = new SyncService(this);
        PrepareApp();
        getPushTokenFireBase();
        validaBiometria();

        // Observes the whole process rather than a single activity, so the foreground and
        // background handlers fire once per transition of the app.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        startReloginTimer();
    }

    public void getPushTokenFireBase() {
        // Asynchronous. A failed fetch shows a toast and stops; a successful one is handed to
        // updatePushTokenFireBase without forcing registration.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    Globals.toastError(getApplicationContext(), "Fetching FCM registration token failed");
                    return;
                }
                String token = task.getResult();
                updatePushTokenFireBase(token, false);
            }
        });
    }

    public void updatePushTokenFireBase(String token, boolean forcarRegistrar) {
        // Always stores a non-empty token. It registers right away only when there are no saved
        // credentials or the caller forces it; otherwise setLogin registers after the next login,
        // when a session token exists.
        if (!TextUtils.isEmpty(token)) {
            saveTokenFireBase(token);
            if (TextUtils.isEmpty(Globals.currentLogin) || TextUtils.isEmpty(Globals.currentSenha) || forcarRegistrar) {
                registerPush();
            }
        }
    }

    public void PrepareApp() {
        LoadPrefs();
    }

    public void savePrefs() {
        // Writes the current static values synchronously with commit, so callers must update the
        // statics before calling it.
        SharedPreferences prefs = this.getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("lastMatricula", currentLogin);
        edit.putString("lastSenha", currentSenha);
        edit.putString("lastCarteira", currentCarteira);
        edit.putString("deviceUUID", deviceUUID);
        edit.putInt("LastGcmNotificationId", LastGcmNotificationId);
        edit.putString("GcmProjectNumber", GcmProjectNumber);
        edit.putInt("pessoaId", getPessoaID());
        edit.putBoolean("SouCliente", mSouCliente);
        edit.putLong("DataHistBiometria", mDataUtimoHistorico);
        edit.putInt("imagePerfil", Globals.mImagePerfilDefault);
        edit.putLong("cooperativaID", mCooperativaID);
        edit.putBoolean("isPermiteBiometria", mIsPermiteBiometria);
        edit.commit();
    }

    public void LoadPrefs() {
        // Missing keys fall back to empty strings, zeros and false, and the cooperative defaults
        // to 3. Person and cooperative ids go through their setters so analytics receives them
        // too.
        SharedPreferences prefs = this.getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
        currentLogin = prefs.getString("lastMatricula", "");
        currentSenha = prefs.getString("lastSenha", "");
        currentCarteira = prefs.getString("lastCarteira", "");
        deviceUUID = prefs.getString("deviceUUID", "");
        LastGcmNotificationId = prefs.getInt("LastGcmNotificationId", 0);
        GcmProjectNumber = prefs.getString("GcmProjectNumber", "");
        Globals.setPessoaID(prefs.getInt("pessoaId", 0));
        mSouCliente = prefs.getBoolean("SouCliente", false);
        mDataUtimoHistorico = prefs.getLong("DataHistBiometria", 0L);
        Globals.mImagePerfilDefault = prefs.getInt("imagePerfil", 0);
        Globals.setAnalyticsUserPropertyCoopID(prefs.getLong("cooperativaID", 3L));
        mIsPermiteBiometria = prefs.getBoolean("isPermiteBiometria", false);

        // Runs last so a first launch gets a UUID, which is persisted immediately.
        carregaDeviceUUID();
    }

    public void carregaDeviceUUID() {
        // Only an empty UUID is replaced, so the id stays stable across logouts and restarts.
        if (TextUtils.isEmpty(deviceUUID)) {
            deviceUUID = UUID.randomUUID().toString();
            savePrefs();
        }
    }

    public String getDataYYYYMMDD() {
        // Returns today's date in the default time zone as eight digits, year then month then day.
        SimpleDateFormat formatter = (SimpleDateFormat)
                SimpleDateFormat.getInstance();
        formatter.applyPattern("yyyyMMdd");
        String data_atual = formatter.format(new Date());
        return data_atual;
    }

    public String getDataHora() {
        SimpleDateFormat formatter = (SimpleDateFormat)
                SimpleDateFormat.getInstance();
        formatter.applyPattern("dd/MM/yyyy HH:mm");
        String data_atual = formatter.format(new Date());
        return data_atual;
    }

    public void salvaDataAreaCobertura(boolean isForcar) {
        // Stores today's yyyyMMdd as a numeric string, or 0 when isForcar is true; logout uses the
        // forced form to reset the saved date.
        long dataServer = 0;
        if (!isForcar) {
            SimpleDateFormat formatter = (SimpleDateFormat) SimpleDateFormat.getInstance();
            formatter.applyPattern("yyyyMMdd");
            dataServer = Long.valueOf(formatter.format(new Date()));
        }
        SharedPreferences.Editor edit = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE).edit();
        edit.putString("dataAreaCobertura", String.valueOf(dataServer));
        edit.commit();
    }

    public long loadDataAreaCobertura() {
        SharedPreferences prefs = this.getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
        // The stored value is parsed with Long.valueOf, and a missing key reads as "0", so the
        // result is 0 until something is saved.
        String dataServer = prefs.getString("dataAreaCobertura", "0");
        long retorno = 0;
        retorno = Long.valueOf(dataServer);
        return retorno;
    }

    public int getAppVersionCode() {
        try {
            // versionCode is the legacy int version field; 0 is returned if the package lookup
            // fails.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionNumber = pinfo.versionCode;
            return versionNumber;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String getAppVersionName() {
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pinfo.versionName;
            return versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void saveJSONObject(String fileName, JSONObject jsonString) {
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            // The JSON text is written as a serialized Java String through ObjectOutputStream, so
            // only loadJSONObject or loadJSONArray can read it back; it is not plain JSON on disk.
            // Any existing file is deleted first, and errors are printed and dropped.
            File file = new File(this.getCacheDir(), fileName);
            if (file.exists()) {
                file.delete();
            }
            fileOutputStream = new FileOutputStream(file);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(jsonString.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public JSONObject loadJSONObject(String fileName) {
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        JSONObject jsonObject = null;
        try {
            // Returns null when the file is missing, was not written by the matching save method,
            // or does not parse as a JSON object.
            File file = new File(this.getCacheDir(), fileName);
            if (file.exists()) {
                fileInputStream = new FileInputStream(file);
                objectInputStream = new ObjectInputStream(fileInputStream);
                String jsonString = (String) objectInputStream.readObject();
                jsonObject = new JSONObject(jsonString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    public void deleteJSONObject(String fileName) {
        try {
            // A missing file is ignored, and so is any error during deletion.
            File file = new File(this.getCacheDir(), fileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveJSONArray(String fileName, JSONArray jsonArray) {
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            // Same on-disk format as saveJSONObject, with the array's text serialized as one
            // String.
            File file = new File(this.getCacheDir(), fileName);
            if (file.exists()) {
                file.delete();
            }
            fileOutputStream = new FileOutputStream(file);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public JSONArray loadJSONArray(String fileName) {
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        JSONArray jsonArray = null;
        try {
            // Returns null for a missing or unreadable file, or for one whose text is not a JSON
            // array.
            File file = new File(this.getCacheDir(), fileName);
            if (file.exists()) {
                fileInputStream = new FileInputStream(file);
                objectInputStream = new ObjectInputStream(fileInputStream);
                String jsonString = (String) objectInputStream.readObject();
                jsonArray = new JSONArray(jsonString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    public void deleteJSONArray(String fileName) {
        try {
            File file = new File(this.getCacheDir(), fileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toastError(String ErrorMessage) {
        // Uses the application context so it works without an activity.
        toastError(getApplicationContext(), ErrorMessage);
    }

    public void toastError(Exception ErrorMessage) {
        // Exceptions without a message produce no toast at all.
        if (ErrorMessage != null && !TextUtils.isEmpty(ErrorMessage.getMessage())) {
            toastError(getApplicationContext(), ErrorMessage.getMessage());
        }
    }

    public void openProgressDialog(Context c, String title, String message) {
        // Ignored while a dialog is already held; a second open call does not update its title or
        // message. The context must be able to host a window, and the dialog cannot be cancelled
        // by the user.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(c, R.style.AlertDialogStyle);
            mProgressDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            mProgressDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(c, R.drawable.shape_round_corners));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setTitle(title);
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        }
    }

    public void closeProgressDialog() {
        try {
            // The reference is cleared in finally even if dismiss throws, such as after the host
            // activity is gone, so the next openProgressDialog builds a new dialog.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception ex) {
        } finally {
            mProgressDialog = null;
        }
    }

    public String getCarteiraTitular() {
        // Returns "" without a session.
        if (validaLogin()) {
            return Globals.mLogin.Data.get(0).carteira;
        } else {
            return "";
        }
    }

    public boolean validaLogin() {
        // A session exists when hashLogin is non-empty and mLogin holds at least one data entry;
        // the static isValidaLogin applies the same test.
        if (!TextUtils.isEmpty(Globals.hashLogin) && Globals.mLogin != null && Globals.mLogin.Data != null && Globals.mLogin.Data.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isValidaLogin() {
        if (!TextUtils.isEmpty(Globals.hashLogin) && Globals.mLogin != null && Globals.mLogin.Data != null && Globals.mLogin.Data.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void savePlano(PlanoEntity.Data plano, String lastLogin) {
        // Stores the single plan as a one-element JSON array under "Plano_" plus the login. apply
        // writes asynchronously.
        List<PlanoEntity.Data> list = new ArrayList<PlanoEntity.Data>();
        list.add(plano);
        SharedPreferences.Editor edit = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE).edit();
        PlanoEntity.Data[] sonsArray = list.toArray(new PlanoEntity.Data[list.size()]);
        String jsonSons = gson.toJson(sonsArray);
        edit.putString("Plano_" + lastLogin, jsonSons);
        edit.apply();
    }

    public PlanoEntity.Data getPlano(String lastLogin) {
        PlanoEntity.Data retorno = null;
        try {
            SharedPreferences prefs = this.getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
            // Reads element 0 of the stored array; a missing key or a parse failure gives null.
            String list = prefs.getString("Plano_" + lastLogin, null);
            if (list != null && !list.equals("")) {
                retorno = Arrays.asList(gson.fromJson(list, PlanoEntity.Data[].class)).get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retorno;
    }

    public void logout(boolean limparTodosDados) {
        // Unregisters first while hashLogin is still set, since the device logout call needs it.
        // currentLogin is kept, so the contract cache, the per-login file names and the card
        // caches below all resolve to the same login.
        unregisterPush();
        loggedIn = false;
        hashLogin = "";
        mDataUtimoHistorico = 0;
        removeContratos(currentLogin);
        // A full clear also drops the login response, the saved password and the saved coverage
        // date, plus each per-login cache file and the one-time notice flag; otherwise mLogin
        // stays in memory.
        if (limparTodosDados) {
            mLogin = null;
            GcmProjectNumber = "";
            currentSenha = "";
            salvaDataAreaCobertura(true);
            mImagePerfilDefault = 0;
            deleteJSONArray(String.format(localFileExtratoMedico, currentLogin));
            deleteJSONArray(String.format(localFileExtratoPontos, currentLogin));
            deleteJSONArray(String.format(localFilePesquisaProducao, currentLogin));
            deleteJSONArray(String.format(localFileInterligando, currentLogin));
            deleteJSONArray(String.format(localFileNotificacoes, currentLogin));
            saveUnimedNaoIntegradaExibido(false);
        }
        // Persists the cleared password and timestamps before the device is registered again
        // without a session.
        savePrefs();
        stopLocation();
        stopReloginTimer();

        carregaDeviceUUID();
        registerPush();

        removeCacheCarteira(currentLogin);
        removeCarteiraVerso_(currentLogin);
    }

    public void showMessageService(ProgressAppCompatActivity fragment, Exception ex) {
        // Only one warning dialog is shown at a time. A dialog that is still showing makes this
        // call a no-op, and a dismissed one is forgotten so a new one can be created.
        if (mWarningMessage != null && mWarningMessage.mAlertDialog != null && mWarningMessage.mAlertDialog.isShowing()) {
            return;
        } else if (mWarningMessage != null && mWarningMessage.mAlertDialog != null && !mWarningMessage.mAlertDialog.isShowing()) {
            mWarningMessage = null;
        }
        // The text depends on connectivity: a no-internet message when offline, a generic HTTP
        // error otherwise.
        if (!isOnline()) {
            mWarningMessage = new ShowWarningMessage(fragment, getString(R.string.erro_sem_acesso_internet));
        } else {
            mWarningMessage = new ShowWarningMessage(fragment, getString(R.string.http_error));
        }
    }

    public void toastMessageService() {
        // Same choice of message as showMessageService, shown as a toast instead of a dialog.
        if (isOnline()) {
            toastError(getString(R.string.http_error));
        } else {
            toastError(getString(R.string.erro_sem_acesso_internet));
        }
    }

    public boolean isOnline() {
        // Uses the active network's NetworkInfo; no active network means offline.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public void loadLocation() {
        // Creates the location helper once, and only with fine-location permission. A permission
        // granted later needs another call here.
        if (mLocation == null && checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            mLocation = new MyLocationBusiness(this, this);
        }
    }

    public void stopLocation() {
        // Disconnects but keeps the instance, so loadLocation will not build a new one.
        if (mLocation != null) {
            mLocation.myDisconnect();
        }
    }

    @Override
    public void localizacaoAtualOk() {
        // Location and address arrive through separate callbacks, so each callback checks both and
        // disconnects only once both are present.
        if (mLocation.getLocationAtual() != null && mLocation.getEndereco() != null) {
            mLocation.myDisconnect();
        }
    }

    @Override
    public void enderecoOk() {
        if (mLocation.getLocationAtual() != null && mLocation.getEndereco() != null) {
            mLocation.myDisconnect();
        }
    }

    private SharedPreferences getSharedPrefs() {
        return getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
    }

    public void saveNoticia(List<NoticiaEntity.Data> list) {
        // The key includes currentLogin, so each login keeps its own news list; apply writes
        // asynchronously.
        SharedPreferences.Editor edit = getSharedPrefs().edit();
        NoticiaEntity.Data[] sonsArray = list.toArray(new NoticiaEntity.Data[list.size()]);
        String jsonSons = gson.toJson(sonsArray);
        edit.putString("Noticias_" + currentLogin, jsonSons);
        edit.apply();
    }

    public List<NoticiaEntity.Data> getNoticia() {
        // Returns a mutable list, empty when nothing is stored or the JSON cannot be parsed.
        try {
            SharedPreferences prefs = getSharedPrefs();
            String jsonFavorites = prefs.getString("Noticias_" + currentLogin, null);
            if (jsonFavorites != null && !jsonFavorites.equals("")) {
                NoticiaEntity.Data[] favoriteItems = gson.fromJson(jsonFavorites, NoticiaEntity.Data[].class);
                return new ArrayList<NoticiaEntity.Data>(Arrays.asList(favoriteItems));
            } else {
                return new ArrayList<NoticiaEntity.Data>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<NoticiaEntity.Data>();
        }
    }

    public void saveFormulario(List<FormularioDinamicoEntity.Data> list) {
        // Stored per login under "Formulario_" plus currentLogin, as a JSON array of the given
        // items.
        SharedPreferences.Editor edit = getSharedPrefs().edit();
        FormularioDinamicoEntity.Data[] sonsArray = list.toArray(new FormularioDinamicoEntity.Data[list.size()]);
        String jsonSons = gson.toJson(sonsArray);
        edit.putString("Formulario_" + currentLogin, jsonSons);
        edit.apply();
    }

    public List<FormularioDinamicoEntity.Data> getFormulario() {
        try {
            SharedPreferences prefs = getSharedPrefs();
            String jsonFavorites = prefs.getString("Formulario_" + currentLogin, null);
            if (jsonFavorites != null && !jsonFavorites.equals("")) {
                FormularioDinamicoEntity.Data[] favoriteItems = gson.fromJson(jsonFavorites, FormularioDinamicoEntity.Data[].class);
                return new ArrayList<FormularioDinamicoEntity.Data>(Arrays.asList(favoriteItems));
            } else {
                return new ArrayList<FormularioDinamicoEntity.Data>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<FormularioDinamicoEntity.Data>();
        }
    }


    public void saveTokenFireBase(String token) {
        // Empty tokens are ignored, so a previously stored token is kept.
        if (!TextUtils.isEmpty(token)) {
            SharedPreferences.Editor edit = getSharedPrefs().edit();
            edit.putString("tokenFireBase", token);
            edit.apply();
        }
    }

    public String getTokenFireBase() {
        String token = "";
        try {
            SharedPreferences prefs = getSharedPrefs();
            token = prefs.getString("tokenFireBase", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    public String getVersaoFormatada() {
        // Result is the "versao" label, the version name and a trailing space.
        String versao = getString(R.string.versao) + " " + getAppVersionName() + " ";
        return versao;
    }

    public void setIniciaLogin(String matricula) {
        // Marks a login as in progress; an empty or null argument clears the mark. commit writes
        // synchronously so isLoginIniciado sees it at once.
        SharedPreferences.Editor edit = getSharedPrefs().edit();
        edit.putString("iniciaLogin", TextUtils.isEmpty(matricula) ? "" : matricula);
        edit.commit();
    }

    public boolean isLoginIniciado() {
        SharedPreferences prefs = getSharedPrefs();
        String matricula = prefs.getString("iniciaLogin", "");
        return !TextUtils.isEmpty(matricula) ? true : false;
    }

    public void iniciaLogin(ProgressAppCompatActivity fragment, String _matricula, String _senha, boolean exibeProgress) {
        // Missing credentials fail immediately through retornoLogin without a network call, so
        // listeners still get a LoginEB.
        if (TextUtils.isEmpty(_matricula) || TextUtils.isEmpty(_senha)) {
            retornoLogin(false, null);
        } else {
            setIniciaLogin(_matricula);
            startLogin(_matricula, _senha, fragment, exibeProgress);
        }
    }

    private void startLogin(String _matricula, String _senha, ProgressAppCompatActivity context, boolean exibeProgress) {
        final String matricula = _matricula;
        final String senha = _senha;
        LoginEntity.Request req = new LoginEntity.Request();
        // The request always carries cooperative 3 and an empty device token, since the push token
        // is registered separately through registerPush.
        req.coopId = 3;
        req.cpfCarteira = matricula;
        req.carteira = Globals.currentCarteira;
        req.senha = senha;
        req.appVersion = getAppVersionName();
        req.deviceToken = "";
        req.deviceType = String.valueOf(DEVICE_TYPE);
        req.osVersion = Build.VERSION.RELEASE;
        this.mSyncService.login(Globals.hashLogin, req.coopId, req, new Callback<LoginEntity>() {
            @Override
            public void success(LoginEntity responseLogin, Response response) {
                if (responseLogin != null) {
                    // On success element 0 of Data is read directly, and analytics records whether
                    // this was a visible or an automatic login, chosen by exibeProgress.
                    if (responseLogin.Result == RESULT_SUCCESS) {
                        Globals.setAnalyticsUserPropertyCoopID(responseLogin.Data.get(0).coopId);
                        Globals.setAnalyticsUserPropertyPlano(context, responseLogin.Data.get(0).isPlanoOdonto);
                        String screen = exibeProgress ? context.getString(R.string.analytics_login_realizou_login) : context.getString(R.string.analytics_login_realizou_login_automatico);
                        Globals.logEventAnalyticsSucess(screen, false, context);
                        setLogin(responseLogin, matricula, senha);
                        startReloginTimer();
                    } else if (responseLogin.Result == RESULT_TROCA_PLANO || responseLogin.Result == RESULT_NAVIGATION || responseLogin.Result == RESULT_NOVA_ATUALIZACAO) {
                        retornoLogin(false, responseLogin);
                    } else {
                        String screen = exibeProgress ? context.getString(R.string.analytics_login_realizou_login) : context.getString(R.string.analytics_login_realizou_login_automatico);
                        Globals.logEventAnalyticsError(screen, context);
                        setIniciaLogin("");
                        retornoLogin(false, responseLogin);
                        // The warning dialog shows the server's own message.
                        new ShowWarningMessage(context, getString(R.string.alerta), getString(R.string.ok), R.mipmap.ic_action_alert, responseLogin.Message);
                    }
                } else {
                    // An empty response body clears the in-progress mark but posts no LoginEB.
                    setIniciaLogin("");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                String screen = exibeProgress ? context.getString(R.string.analytics_login_realizou_login) : context.getString(R.string.analytics_login_realizou_login_automatico);
                Globals.logEventAnalyticsError(screen, context);
                // A transport failure wipes the in-memory session. The error dialog is skipped
                // when this login already has a cached card and the attempt was silent, so an
                // automatic login can fail quietly.
                Globals.mLogin = null;
                Globals.hashLogin = "";
                if (!isCacheCarteira(currentLogin) || exibeProgress) {
                    showMessageService(context, error);
                }
                retornoLogin(false, null);
            }
        });
    }

    public void setLogin(LoginEntity responseLogin, String matricula, String senha) {
        // The statics must be set before the helpers below, which read mLogin, currentLogin and
        // hashLogin to count notifications, fetch cards and register the device.
        Globals.mLogin = responseLogin;
        Globals.currentLogin = matricula;
        Globals.currentSenha = senha;
        Globals.setPessoaID(responseLogin.Data.get(0).pessoaId);
        Globals.notificacoesNaoLidas = getQuatidadeNotificacao();

        // A missing hash becomes "" rather than null, keeping the TextUtils checks consistent.
        Globals.hashLogin = TextUtils.isEmpty(responseLogin.Data.get(0).hashLogin) ? "" : responseLogin.Data.get(0).hashLogin;
        Globals.mSouCliente = true;
        Globals.loggedIn = true;
        // The logo arrives Base64-encoded and is decoded before caching.
        saveLogoUnimed(responseLogin.Data.get(0).logoOperadora);
        carregaCacheCarteira(Globals.currentLogin, Globals.mLogin.Data.get(0).carteira, Globals.mLogin.Data.get(0).titularQrCode);
        carregaVersoCarteira_(Globals.currentLogin, Globals.mLogin.Data.get(0).carteira);

        // Adds or updates this login in the list of remembered logins.
        saveLoginCache(new LoginEntity.Cache(Globals.currentLogin, Globals.currentSenha));

        savePrefs();
        registerPush();
        // Returns the date saved for a pending consent term for this card, or null when none is
        // pending.
        String carteira = isTermoCompartilhamentoNaoEnviado(responseLogin.Data.get(0).carteira);
        if (!TextUtils.isEmpty(carteira)) {
            enviarTermoConsentimento(carteira);
        }

        // Success is broadcast last, after all caches and registrations have been started.
        retornoLogin(true, responseLogin);
    }

    public void retornoLogin(boolean sucesso, LoginEntity responseLogin) {
        // Every result clears the in-progress mark before the LoginEB is posted on the default
        // EventBus.
        setIniciaLogin("");
        LoginEB message = new LoginEB();
        message.setResult(sucesso, responseLogin);
        EventBus.getDefault().post(message);
    }

    public void saveGuiaMedico(String filename, List<GuiaMedicoEntity.Data> list) {
        SharedPreferences.Editor edit = getSharedPrefs().edit();
        GuiaMedicoEntity.Data[] sonsArray = list.toArray(new GuiaMedicoEntity.Data[list.size()]);
        String jsonSons = gson.toJson(sonsArray);
        // The caller's filename prefix plus currentLogin forms the key, so each search list is
        // kept per login.
        edit.putString(filename + "_" + currentLogin, jsonSons);
        edit.apply();
    }

    public List<GuiaMedicoEntity.Data> getGuiaMedico(String filename) {
        try {
            SharedPreferences prefs = getSharedPrefs();
            String jsonFavorites = prefs.getString(filename + "_" + currentLogin, null);
            if (jsonFavorites != null && !jsonFavorites.equals("")) {
                GuiaMedicoEntity.Data[] favoriteItems = gson.fromJson(jsonFavorites, GuiaMedicoEntity.Data[].class);
                return new ArrayList<GuiaMedicoEntity.Data>(Arrays.asList(favoriteItems));
            } else {
                return new ArrayList<GuiaMedicoEntity.Data>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<GuiaMedicoEntity.Data>();
        }
    }

    public void saveTutorialExibido() {
        long dataTutorial = 0;
        if (Globals.mLogin != null
                && Globals.mLogin.Data != null && Globals.mLogin.Data.size() > 0
                && Globals.mLogin.Data.get(0).dashboard != null) {
            // Uses dataTutorial from the login dashboard, else from mDashboard, stored under
            // "TUTORIAL3". A non-numeric value makes Long.valueOf throw.
            dataTutorial = Long.valueOf(Globals.mLogin.Data.get(0).dashboard.dataTutorial);
        } else if (Globals.mDashboard != null) {
            dataTutorial = Long.valueOf(Globals.mDashboard.dataTutorial);
        }
        SharedPreferences.Editor edit = getSharedPrefs().edit();
        edit.putLong("TUTORIAL3", dataTutorial);
        edit.apply();
    }

    public boolean isExibirTutorial() {
        long dataServer = 0;
        boolean ok = false;

        if (Globals.mLogin != null
                && Globals.mLogin.Data != null && Globals.mLogin.Data.size() > 0
                && Globals.mLogin.Data.get(0).dashboard != null
                && !TextUtils.isEmpty(Globals.mLogin.Data.get(0).dashboard.dataTutorial)) {
            dataServer = Long.valueOf(Globals.mLogin.Data.get(0).dashboard.dataTutorial);
        } else if (Globals.mDashboard != null && !TextUtils.isEmpty(Globals.mDashboard.dataTutorial)) {
            dataServer = Long.valueOf(Globals.mDashboard.dataTutorial);
        }

        // The tutorial is shown when the server value is positive and newer than the saved one. A
        // server value of 5 against a saved 3 gives true; after saveTutorialExibido saves 5, it
        // gives false.
        if (dataServer > 0) {
            long retorno = 0;
            try {
                SharedPreferences prefs = getSharedPrefs();
                retorno = prefs.getLong("TUTORIAL3", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (retorno < dataServer) {
                ok = true;
            }
        }
        return ok;
    }

    public void saveUnimedNaoIntegradaExibido(boolean exibido) {
        SharedPreferences.Editor edit = getSharedPrefs().edit();
        edit.putBoolean("unimed_nao_integrada", exibido);
        edit.apply();
    }

    public boolean isUnimedNaoIntegradaExibido() {
        boolean retorno = false;
        try {
            SharedPreferences prefs = getSharedPrefs();
            retorno = prefs.getBoolean("unimed_nao_integrada", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retorno;
    }

    public void saveLogoUnimed(String logo) {
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            File file = new File(this.getCacheDir(), localFileLogo);
            if (file.exists()) {
                file.delete();
            }
            fileOutputStream = new FileOutputStream(file);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            // The logo string is decoded from Base64, read as UTF-8 text and written as a
            // serialized String into localFileLogo. The old file is deleted first, and decoding
            // errors are printed.
            byte[] data = Base64.decode(logo, Base64.DEFAULT);
            String text = new String(data, "UTF-8");
            objectOutputStream.writeObject(text);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getLogoUnimed() {
        // Returns only the path; the file holds a serialized Java String written by
        // ObjectOutputStream, not raw text.
        String path = getCacheDir().getAbsolutePath();
        return path + "/" + localFileLogo;
    }

    public void saveDadosSimuladorPlanos(List<Integer> list) {
        SharedPreferences.Editor edit = getSharedPrefs().edit();
        Integer[] sonsArray = list.toArray(new Integer[list.size()]);
        String jsonSons = gson.toJson(sonsArray);
        // The integer list is stored per login as a JSON array under "Idades_Simuladore_" plus
        // currentLogin.
        edit.putString("Idades_Simuladore_" + currentLogin, jsonSons);
        edit.apply();
    }

    public List<Integer> getDadosSimuladorPlanos() {
        try {
            SharedPreferences prefs = getSharedPrefs();
            String jsonFavorites = prefs.getString("Idades_Simuladore_" + currentLogin, null);
            if (jsonFavorites != null && !jsonFavorites.equals("")) {
                Integer[] favoriteItems = gson.fromJson(jsonFavorites, Integer[].class);
                return new ArrayList<Integer>(Arrays.asList(favoriteItems));
            } else {
                return new ArrayList<Integer>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<Integer>();
        }
    }

    public static boolean isExibirIconeNotificacao(Globals globals) {
        boolean exibir = false;
        // With a session and the client flag, the login dashboard decides. Otherwise mDashboard
        // decides, and without either the icon is hidden.
        if (Globals.validaLogin(globals)) {
            exibir = Globals.mLogin.Data.get(0).dashboard.iconeNotificacao;
        } else if (Globals.mDashboard != null) {
            exibir = Globals.mDashboard.iconeNotificacao;
        }
        return exibir;
    }

    public void salvaTokenCarteira(String carteira, CarteiraTokenEntity.Data token) {
        // Each card gets its own preference file, named by prefs_name_card plus the card number.
        // It holds the token, the QR code, the lifetime in seconds and the save time in
        // milliseconds.
        SharedPreferences.Editor edit = getSharedPreferences(getString(R.string.prefs_name_card) + carteira, MODE_PRIVATE).edit();
        edit.putString("tokenCarteira", token.token);
        edit.putString("qrcodeCarteira", token.qrcode);
        edit.putInt("expiraCarteira", token.expira);
        edit.putLong("dateTimeInicialCarteira", (new java.util.Date()).getTime());
        edit.commit();
    }

    public CarteiraTokenEntity.Data loadTokenCarteira(String carteira) {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs_name_card) + carteira, MODE_PRIVATE);
        CarteiraTokenEntity.Data retorno = new CarteiraTokenEntity.Data();
        long retornoSegundos = 0L;
        java.util.Date dateTimeInicial = new java.util.Date(prefs.getLong("dateTimeInicialCarteira", 0));
        // Remaining seconds are the lifetime minus the seconds since saving. For a lifetime of 300
        // saved 120 s ago, the token comes back with expira 180.
        long diff = (new java.util.Date().getTime()) - dateTimeInicial.getTime();
        retornoSegundos = diff / 1000;
        retorno.expira = (prefs.getInt("expiraCarteira", 0));
        // At 300 s or more, token and qrcode are left unset and expira keeps the full stored
        // lifetime, so callers should test the token rather than expira.
        if (retorno.expira - retornoSegundos > 0) {
            retorno.token = prefs.getString("tokenCarteira", "");
            retorno.qrcode = prefs.getString("qrcodeCarteira", "");
            retorno.expira = (int) (retorno.expira - retornoSegundos);
        }
        return retorno;
    }

    public void loadURLExterna(String servico, IURLExternaCaller mURLExternaCaller) {
        mSyncService.getURLExterna(Globals.hashLogin, servico, new Callback<URLExternaEntity>() {
            @Override
            public void success(URLExternaEntity urlExternaEntity, Response response) {
                // The caller receives the URL and MIME type when the server returns a non-empty
                // URL. Otherwise it gets the server message, or the transport error message on
                // failure. Result codes other than success, invalid token and error trigger no
                // callback.
                if (urlExternaEntity.Result == RESULT_SUCCESS) {
                    if (urlExternaEntity.Data != null && urlExternaEntity.Data.url != null && urlExternaEntity.Data.url.length() > 0) {
                        mURLExternaCaller.onURLExterna(urlExternaEntity.Data.url, urlExternaEntity.Data.mimeType, null);
                    } else {
                        mURLExternaCaller.onURLExterna(null, null, urlExternaEntity.Message);
                    }
                } else if (urlExternaEntity.Result == Globals.RESULT_TOKEN_INVALID) {
                    mURLExternaCaller.onURLExterna(null, null, urlExternaEntity.Message);
                } else if (urlExternaEntity.Result == RESULT_ERROR) {
                    mURLExternaCaller.onURLExterna(null, null, urlExternaEntity.Message);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mURLExternaCaller.onURLExterna(null, null, error.getMessage());
            }
        });
    }

    public static boolean getConfigServico(int servicoId, String key) {
        // Defaults to true when the service or key is not configured. A configured value of "1"
        // gives true and any other non-empty value gives false. contains and indexOf rely on
        // equals, so matching depends on how ConfigServico and Config define it for an id or key.
        boolean isValido = true;
        if (Globals.mLogin != null && Globals.mLogin.Data != null
                && Globals.mLogin.Data.get(0).dashboard.configServicos != null
                && Globals.mLogin.Data.get(0).dashboard.configServicos.contains(new LoginEntity().new ConfigServico(servicoId))) {
            LoginEntity.ConfigServico configServico = Globals.mLogin.Data.get(0).dashboard.configServicos
                    .get(Globals.mLogin.Data.get(0).dashboard.configServicos.indexOf(new LoginEntity().new ConfigServico(servicoId)));
            if (configServico.config != null && configServico.config.contains(new LoginEntity().new Config(key))) {
                LoginEntity.Config config = configServico.config.get(configServico.config.indexOf(new LoginEntity().new Config(key)));
                if (config != null && !TextUtils.isEmpty(config.valor)) {
                    isValido = config.valor.equalsIgnoreCase("1") ? true : false;
                }
            }
        }
        return isValido;
    }

    public static boolean getConfigServicoBloqueia(int servicoId, String key) {
        // Same lookup as getConfigServico, but an unconfigured key defaults to false.
        boolean isValido = false;
        if (Globals.mLogin != null && Globals.mLogin.Data != null
                && Globals.mLogin.Data.get(0).dashboard.configServicos != null
                && Globals.mLogin.Data.get(0).dashboard.configServicos.contains(new LoginEntity().new ConfigServico(servicoId))) {
            LoginEntity.ConfigServico configServico = Globals.mLogin.Data.get(0).dashboard.configServicos
                    .get(Globals.mLogin.Data.get(0).dashboard.configServicos.indexOf(new LoginEntity().new ConfigServico(servicoId)));
            if (configServico.config != null && configServico.config.contains(new LoginEntity().new Config(key))) {
                LoginEntity.Config config = configServico.config.get(configServico.config.indexOf(new LoginEntity().new Config(key)));
                if (config != null && !TextUtils.isEmpty(config.valor)) {
                    isValido = config.valor.equalsIgnoreCase("1") ? true : false;
                }
            }
        }
        return isValido;
    }

    public static String getValorConfigServico(int servicoId, String key) {
        // Returns the raw configured value, or "" when the service or key is absent or the value
        // is empty.
        String valor = "";
        if (Globals.mLogin != null && Globals.mLogin.Data != null
                && Globals.mLogin.Data.get(0).dashboard.configServicos != null
                && Globals.mLogin.Data.get(0).dashboard.configServicos.contains(new LoginEntity().new ConfigServico(servicoId))) {
            LoginEntity.ConfigServico configServico = Globals.mLogin.Data.get(0).dashboard.configServicos
                    .get(Globals.mLogin.Data.get(0).dashboard.configServicos.indexOf(new LoginEntity().new ConfigServico(servicoId)));
            if (configServico.config != null && configServico.config.contains(new LoginEntity().new Config(key))) {
                LoginEntity.Config config = configServico.config.get(configServico.config.indexOf(new LoginEntity().new Config(key)));
                if (config != null && !TextUtils.isEmpty(config.valor)) {
                    valor = config.valor;
                }
            }
        }
        return valor;
    }

    public void carregaCacheCarteira(String login, String carteira, String token) {
        // Fetches the holder's card with its QR token first, then each dependent whose card
        // differs from the holder's with an empty token. Each fetch is asynchronous and saves its
        // own result.
        loadCarteira(login, carteira, token);
        List<BeneficiarioEntity> listaBeneficiarios = getListaBeneficiarios(DrawerLayoutEntity.ID_CARTEIRA_VIRTUAL);
        if (listaBeneficiarios != null) {
            for (BeneficiarioEntity beneficiario : listaBeneficiarios) {
                if (!beneficiario.carteira.equals(mLogin.Data.get(0).carteira)) {
                    loadCarteira(login, beneficiario.carteira, "");
                }
            }
        }
    }

    public void loadCarteira(String login, String carteira, String token) {
        mSyncService.carteira(Globals.hashLogin, carteira, new Callback<CarteiraEntity>() {
            @Override
            public void success(CarteiraEntity carteiraEntity, Response response) {
                if (carteiraEntity.Result == RESULT_SUCCESS) {
                    // A non-empty token marks the entry as the holder's by setting titularQrCode
                    // and key to the login. Dependents get blank values, which
                    // getListCacheCarteiras uses to put the holder first.
                    if (!TextUtils.isEmpty(token)) {
                        carteiraEntity.Data.titularQrCode = token;
                        carteiraEntity.Data.key = login;
                    } else {
                        carteiraEntity.Data.titularQrCode = "";
                        carteiraEntity.Data.key = "";
                    }
                    saveCacheCarteira(carteiraEntity, login);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public void saveCacheCarteira(CarteiraEntity carteira, String login) {
        // Read-modify-write of the whole list. An entry whose card number matches after whitespace
        // removal is replaced, and the new entry is appended at the end.
        List<CarteiraEntity> list = getListCacheCarteiras(login);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).Data.carteira.replaceAll("\\s", "").equals(carteira.Data.carteira.replaceAll("\\s", ""))) {
                list.remove(i);
                break;
            }
        }
        list.add(carteira);
        SharedPreferences.Editor edit = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE).edit();
        CarteiraEntity[] sonsArray = list.toArray(new CarteiraEntity[list.size()]);
        String jsonSons = gson.toJson(sonsArray);
        edit.putString("CarteiraCache_" + login, jsonSons);
        edit.apply();
    }

    public List<CarteiraEntity> getListCacheCarteiras(String login) {
        try {
            SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
            String jsonFavorites = prefs.getString("CarteiraCache_" + login, null);
            if (jsonFavorites != null && !jsonFavorites.equals("")) {
                List<CarteiraEntity> favoriteItems = Arrays.asList(gson.fromJson(jsonFavorites, CarteiraEntity[].class));
                // The comparator ranks the entry whose key equals login ahead of the rest, so the
                // holder's card comes first.
                Collections.sort(favoriteItems, new Comparator<CarteiraEntity>() {
                    @Override
                    public int compare(CarteiraEntity o1, CarteiraEntity o2) {
                        int retorno = 0;
                        if (o1.Data.key.equals(login)) {
                            retorno = -1;
                        } else {
                            retorno = 0;
                        }
                        return retorno;
                    }
                });
                return new ArrayList<CarteiraEntity>(favoriteItems);
            } else {
                return new ArrayList<CarteiraEntity>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<CarteiraEntity>();
        }
    }

    public boolean isCacheCarteira(String login) {
        // True when at least one card is cached for the login; missing or unparsable data gives
        // false.
        boolean ok = false;
        try {
            SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
            String jsonFavorites = prefs.getString("CarteiraCache_" + login, null);
            if (jsonFavorites != null && !jsonFavorites.equals("")) {
                List<CarteiraEntity> favoriteItems = Arrays.asList(gson.fromJson(jsonFavorites, CarteiraEntity[].class));
                if (favoriteItems != null && favoriteItems.size() > 0) {
                    ok = true;
                } else {
                    ok = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }


    public CarteiraEntity getCacheCarteira(String login, String carteira) {
        try {
            // Card numbers are compared with all whitespace removed, so spaced and unspaced forms
            // match. The result is null when nothing matches or parsing fails.
            String carteiraReplace = carteira.replaceAll("\\s", "");
            SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
            String jsonFavorites = prefs.getString("CarteiraCache_" + login, null);
            if (jsonFavorites != null && !jsonFavorites.equals("")) {
                List<CarteiraEntity> favoriteItems = Arrays.asList(gson.fromJson(jsonFavorites, CarteiraEntity[].class));
                for (CarteiraEntity carteiraEntity : favoriteItems) {
                    if (carteiraEntity.Data.carteira.replaceAll("\\s", "").equals(carteiraReplace)) {
                        return carteiraEntity;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void removeCacheCarteira(String login) {
        // Removes every cached card for the login at once; logout calls this together with
        // removeCarteiraVerso_.
        SharedPreferences.Editor edit = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE).edit();
        edit.remove("CarteiraCache_" + login);
        edit.apply();
    }

    public void carregaVersoCarteira_(String login, String titular) {
        // Same fan-out as carregaCacheCarteira, for the back-of-card data.
        loadCarteiraVerso_(login, titular);
        List<BeneficiarioEntity> listaBeneficiarios = getListaBeneficiarios(DrawerLayoutEntity.ID_CARTEIRA_VIRTUAL);
        if (listaBeneficiarios != null) {
            for (BeneficiarioEntity beneficiario : listaBeneficiarios) {
                if (!beneficiario.carteira.equals(mLogin.Data.get(0).carteira)) {
                    loadCarteiraVerso_(login, beneficiario.carteira);
                }
            }
        }
    }

    public void loadCarteiraVerso_(String login, String carteira) {
        final String _carteira = carteira;
        mSyncService.carteiraVerso(Globals.hashLogin, carteira, new Callback<CarteiraVersoEntity>() {
            @Override
            public void success(CarteiraVersoEntity carteiraEntity, Response response) {
                if (carteiraEntity.Result == RESULT_SUCCESS) {
                    // The stored card number is normalized without whitespace so later lookups
                    // match regardless of spacing.
                    carteiraEntity.Data.carteira = _carteira.replaceAll("\\s", "");
                    saveCarteiraVerso_(carteiraEntity, login);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public void saveCarteiraVerso_(CarteiraVersoEntity carteira, String login) {
        // Replaces any entry with the same card number, ignoring whitespace, and appends the new
        // one.
        List<CarteiraVersoEntity> list = getCarteirasVerso_(login);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).Data.carteira.replaceAll("\\s", "").equals(carteira.Data.carteira.replaceAll("\\s", ""))) {
                list.remove(i);
                break;
            }
        }
        list.add(carteira);
        SharedPreferences.Editor edit = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE).edit();
        CarteiraVersoEntity[] sonsArray = list.toArray(new CarteiraVersoEntity[list.size()]);
        String jsonSons = gson.toJson(sonsArray);
        edit.putString("CarteiraVerso_" + login, jsonSons);
        edit.apply();
    }

    public List<CarteiraVersoEntity> getCarteirasVerso_(String login) {
        try {
            SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
            String jsonFavorites = prefs.getString("CarteiraVerso_" + login, null);
            if (jsonFavorites != null && !jsonFavorites.equals("")) {
                // Returns a mutable list, empty when nothing is stored or parsing fails.
                CarteiraVersoEntity[] favoriteItems = gson.fromJson(jsonFavorites, CarteiraVersoEntity[].class);
                return new ArrayList<CarteiraVersoEntity>(Arrays.asList(favoriteItems));
            } else {
                return new ArrayList<CarteiraVersoEntity>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<CarteiraVersoEntity>();
        }
    }

    public CarteiraVersoEntity getCarteiraVerso_(String login, String carteira) {
        try {
            // Whitespace-insensitive lookup; returns null when the card is absent or the data
            // cannot be parsed.
            String carteiraReplace = carteira.replaceAll("\\s", "");
            SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
            String jsonFavorites = prefs.getString("CarteiraVerso_" + login, null);
            if (jsonFavorites != null && !jsonFavorites.equals("")) {
                List<CarteiraVersoEntity> favoriteItems = Arrays.asList(gson.fromJson(jsonFavorites, CarteiraVersoEntity[].class));
                for (CarteiraVersoEntity carteiraEntity : favoriteItems) {
                    if (carteiraEntity.Data.carteira.replaceAll("\\s", "").equals(carteiraReplace)) {
                        return carteiraEntity;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void removeCarteiraVerso_(String login) {
        SharedPreferences.Editor edit = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE).edit();
        edit.remove("CarteiraVerso_" + login);
        edit.apply();
    }

    public void getPesquisaSatisfacao(IGetPesquisaSatisfacao mCall) {
        // The callback receives the survey on success and null on an invalid token or a transport
        // failure. Other Result codes produce no callback.
        mSyncService.getPesquisaSatisfacao(hashLogin, new Callback<PesquisaSatisfacaoEntity.Get>() {
            @Override
            public void success(PesquisaSatisfacaoEntity.Get get, Response response) {
                if (get.Result == RESULT_SUCCESS) {
                    mCall.onGetPesquisaSatisfacao(get);
                } else if (get.Result == RESULT_TOKEN_INVALID) {
                    mCall.onGetPesquisaSatisfacao(null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mCall.onGetPesquisaSatisfacao(null);
            }
        });
    }

    public void postPesquisaSatisfacao(PesquisaSatisfacaoEntity.Post post, IGetPesquisaSatisfacao mCall) {
        mSyncService.postPesquisaSatisfacao(hashLogin, post, new Callback<PesquisaSatisfacaoEntity>() {
            @Override
            public void success(PesquisaSatisfacaoEntity get, Response response) {
                // Every outcome reports null, so callers only learn that the post has finished.
                if (get != null && get.Result == RESULT_SUCCESS) {
                    mCall.onGetPesquisaSatisfacao(null);
                } else {
                    mCall.onGetPesquisaSatisfacao(null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mCall.onGetPesquisaSatisfacao(null);
            }
        });
    }

    public void saveTermoCompartilhamentoNaoEnviado(String carteira, String data) {
        // Only plain spaces are stripped here, unlike the \s patterns used for cards, and the date
        // is stored under "TERMO_COMPARTILHAMENTO_" plus the card.
        carteira = carteira.replace(" ", "");
        SharedPreferences.Editor edit = getSharedPrefs().edit();
        edit.putString("TERMO_COMPARTILHAMENTO_" + carteira, data);
        edit.apply();
    }

    public void removeTermoCompartilhamentoNaoEnviado(String carteira) {
        carteira = carteira.replace(" ", "");
        SharedPreferences.Editor edit = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE).edit();
        edit.remove("TERMO_COMPARTILHAMENTO_" + carteira);
        edit.apply();
    }

    public String isTermoCompartilhamentoNaoEnviado(String carteira) {
        carteira = carteira.replace(" ", "");
        String data = "";
        try {
            SharedPreferences prefs = getSharedPrefs();
            // Returns the pending term's date, or null when none is stored.
            data = prefs.getString("TERMO_COMPARTILHAMENTO_" + carteira, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private void enviarTermoConsentimento(String data) {
        // Sends only with a valid session. The request uses acceptance type 2, the logged person's
        // id, the holder's card as detail and the saved date; success clears the pending entry for
        // the holder's card.
        if (validaLogin()) {
            AceiteEntity mAceiteEntity = new AceiteEntity();
            AceiteEntity.AceiteRequest mAceiteRequest = mAceiteEntity.new AceiteRequest();
            mAceiteRequest.tipo = (2);
            mAceiteRequest.pessoaId = Globals.mLogin.Data.get(0).pessoaId;
            mAceiteRequest.detalhe = Globals.mLogin.Data.get(0).carteira;
            mAceiteRequest.data = data;

            mSyncService.postAceiteTermo(Globals.hashLogin, mAceiteRequest, new Callback<AceiteEntity>() {
                @Override
                public void success(AceiteEntity aceiteEntity, Response response) {
                    if (aceiteEntity != null && aceiteEntity.Result == RESULT_SUCCESS) {
                        removeTermoCompartilhamentoNaoEnviado(Globals.mLogin.Data.get(0).carteira);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    public String loadJSONFromAsset(String _file) {
        String json = null;
        try {
            InputStream is = getAssets().open(_file);
            // The buffer is sized by available() and filled by one read call, then decoded as
            // UTF-8; an IO error returns null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public long getTempoTokenCarteiraVirtual(long dt) {
        long retorno = 999999;
        try {
            SharedPreferences prefs = getSharedPrefs();
            // Consumes the saved remaining time and exit time, so a second call gives 999999. The
            // result is the remaining time minus the time spent away: remaining 60000 with exit at
            // 1000 and dt 21000 gives 40000.
            if (prefs.contains("tempo") && prefs.contains("hora_saida")) {

                long tempo = prefs.getLong("tempo", 0);
                long hora_saida = prefs.getLong("hora_saida", 0);

                SharedPreferences.Editor edit = getSharedPrefs().edit();
                edit.remove("tempo");
                edit.remove("hora_saida");
                edit.apply();

                retorno = tempo - (dt - hora_saida);
            }
        } catch (Exception ex) {

        }
        return retorno;
    }

    public boolean isMenuHorizontal(int servicoId) {
        boolean ok = false;
        // True when any horizontal-menu card of the logged dashboard carries the service id; false
        // without a session.
        if (validaLogin()) {
            List<LoginEntity.MenuHorizontal> menusHorizontais = Globals.mLogin.Data.get(0).dashboard.menusHorizontais;
            for (LoginEntity.MenuHorizontal menui : menusHorizontais) {
                for (LoginEntity.Card card : menui.cards) {
                    if (card.servicoId == servicoId) {
                        ok = true;
                    }
                }
            }
        }
        return ok;
    }

    public String getPlaceholderGuiaMedico() {
        String placey = getString(R.string.medico_especialidade_clinica);
        // Odonto plans get the dentist wording; everyone else, including anonymous users, gets the
        // medical one.
        if (validaLogin() && isLoginOdonto()) {
            placey = getString(R.string.dentista_especialidade_clinica);
        }
        return placey;
    }

    public String getTitulaMenuGuiaMedico() {
        String titulo = getString(R.string.encontre_medicos);
        if (validaLogin() && isLoginOdonto()) {
            titulo = getString(R.string.encontre_dentistas);
        }
        return titulo;
    }

    public boolean isGuiaMedicoPesquisa() {
        return true;
    }

    public boolean isLoginOdonto() {
        // False without a session; otherwise the logged account's isPlanoOdonto flag.
        if (validaLogin()) {
            return Globals.mLogin.Data.get(0).isPlanoOdonto;
        } else {
            return false;
        }
    }

    public static void setColorView(Context context, View view, int color, int drawable) {
        // The drawable must be a shape resource, since the cast requires GradientDrawable. mutate
        // gives this view its own copy, so recoloring does not change other views using the same
        // resource.
        GradientDrawable background = (GradientDrawable) context.getResources().getDrawable(drawable);
        background.mutate();
        background.setColor(color);
        view.setBackground(background);
    }

    public static void setColorStrokeView(Context context, View view, int color, int size, int drawable) {
        // Same copy-then-modify approach, applying a stroke of the given width and color instead
        // of a fill.
        GradientDrawable background = (GradientDrawable) context.getResources().getDrawable(drawable);
        background.mutate();
        background.setStroke(size, color);
        view.setBackground(background);
    }

    public void saveAguardandoAtendimento(boolean aguardando) {
        // Stores the flag together with today's yyyyMMdd, which isAguardandoAtendimento compares
        // against.
        SimpleDateFormat formatter = (SimpleDateFormat) SimpleDateFormat.getInstance();
        formatter.applyPattern("yyyyMMdd");
        SharedPreferences.Editor edit = getSharedPrefs().edit();
        edit.putString("dataAtendimento", formatter.format(new Date()));
        edit.putBoolean("aguardandoAtendimento", aguardando);
        edit.apply();
    }

    public boolean isAguardandoAtendimento() {
        SimpleDateFormat formatter = (SimpleDateFormat) SimpleDateFormat.getInstance();
        formatter.applyPattern("yyyyMMdd");
        boolean aguardando = false;
        try {
            SharedPreferences prefs = getSharedPrefs();
            aguardando = prefs.getBoolean("aguardandoAtendimento", false);
            String dataAtendimento = prefs.getString("dataAtendimento", "");
            // vale apenas para o dia em que foi salvo
            if (TextUtils.isEmpty(dataAtendimento) || !dataAtendimento.equals(formatter.format(new Date()))) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aguardando;
    }

    public void saveContratos(LoginEntity contratos, String login) {
        // The key strips special characters from the login through Validacao, so formatted and
        // unformatted forms of the same login share one entry.
        List<LoginEntity> list = new ArrayList<LoginEntity>();
        list.add(contratos);
        SharedPreferences.Editor edit = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE).edit();
        LoginEntity[] sonsArray = list.toArray(new LoginEntity[list.size()]);
        String jsonSons = gson.toJson(sonsArray);
        edit.putString("Contratos-" + Validacao.removeCaracteresEspeciais(login), jsonSons);
        edit.apply();
    }

    public LoginEntity getContratos(String login) {
        LoginEntity retorno = null;
        try {
            SharedPreferences prefs = this.getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
            String list = prefs.getString("Contratos-" + Validacao.removeCaracteresEspeciais(login), null);
            if (list != null && !list.equals("")) {
                // Returns element 0 of the stored one-element array, or null when missing or
                // unparsable.
                retorno = Arrays.asList(gson.fromJson(list, LoginEntity[].class)).get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retorno;
    }

    public void removeContratos(String login) {
        SharedPreferences.Editor edit = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE).edit();
        // Uses the same key normalization as saveContratos.
        edit.remove("Contratos-" + Validacao.removeCaracteresEspeciais(login));
        edit.apply();
    }

    public boolean getDadosCadastraisConfirm() {
        // These confirmation flags are held in memory only and reset on process restart.
        return dadosCadastraisConfirm;
    }

    public void setDadosCadastraisConfirm(boolean dadosCadastraisConfirm) {
        this.dadosCadastraisConfirm = dadosCadastraisConfirm;
    }

    public boolean isTelemedicinaSpeedtestConfirm() {
        return telemedicinaSpeedtestConfirm;
    }

    public void setTelemedicinaSpeedtestConfirm(boolean telemedicinaSpeedtestConfirm) {
        this.telemedicinaSpeedtestConfirm = telemedicinaSpeedtestConfirm;
    }

    public boolean validaTrocaPlano(LoginEntity responseLogin) {
        boolean ok = false;
        // True when currentCarteira, ignoring case, is among the response's contracts; false for
        // an empty or missing response.
        if (responseLogin != null && responseLogin.Data != null && responseLogin.Data.size() > 0) {
            for (LoginEntity.Contratos item : responseLogin.Data.get(0).contratos) {
                if (item.carteira.equalsIgnoreCase(currentCarteira)) {
                    ok = true;
                    break;
                }
            }
        }
        return ok;
    }

    public static String getTipoPlanoLogado() {
        String tipoPlano = "";
        if (Globals.mLogin != null && Globals.mLogin.Data != null && Globals.mLogin.Data.size() > 0) {
            // The account's own tipoPlano wins. Otherwise the plan of the contract whose card
            // equals currentCarteira exactly, case included, is used, and "" is returned when
            // neither exists.
            if (!TextUtils.isEmpty(Globals.mLogin.Data.get(0).tipoPlano)) {
                tipoPlano = Globals.mLogin.Data.get(0).tipoPlano;
            } else {
                if (Globals.mLogin.Data.get(0).contratos != null) {
                    for (LoginEntity.Contratos item : Globals.mLogin.Data.get(0).contratos) {
                        if (item.carteira.equals(currentCarteira)) {
                            tipoPlano = item.plano;
                            break;
                        }
                    }
                }
            }
        }
        return tipoPlano;
    }

    public static List<BeneficiarioEntity> getListaBeneficiarios(int servicoId) {
        List<BeneficiarioEntity> beneficiario = new ArrayList<>();
        // The holder comes first, with a minor flag computed from the birth date and the holder
        // flag set when titular is 1. Dependents follow with the flags and token the server sent.
        // Every entry gets the logged plan type, and without login data the list is empty.
        if (Globals.mLogin != null && Globals.mLogin.Data != null) {
            BeneficiarioEntity item = null;

            item = new BeneficiarioEntity(Globals.mLogin.Data.get(0).carteira, Globals.mLogin.Data.get(0).nome, Globals.getTipoPlanoLogado(), Validacao.isMenorIdade(Globals.mLogin.Data.get(0).dtNasc), Globals.mLogin.Data.get(0).titular == 1);
            beneficiario.add(item);
            for (LoginEntity.Dependentes item1 : Globals.mLogin.Data.get(0).dependentes) {
                item = new BeneficiarioEntity(item1.carteira, item1.nome, getTipoPlanoLogado(), item1.menor, item1.titular, item1.token, item1.servicesToHide);
                beneficiario.add(item);
            }
        }
        return beneficiario;
    }

    public static BeneficiarioEntity getBeneficiarioTitular() {
        BeneficiarioEntity item = null;
        // Built the same way as the first entry of getListaBeneficiarios; null without login data.
        if (Globals.mLogin != null && Globals.mLogin.Data != null) {
            item = new BeneficiarioEntity(Globals.mLogin.Data.get(0).carteira, Globals.mLogin.Data.get(0).nome, Globals.getTipoPlanoLogado(), Validacao.isMenorIdade(Globals.mLogin.Data.get(0).dtNasc), Globals.mLogin.Data.get(0).titular == 1);
        }
        return item;
    }

    public static String getNomeBeneficiario(String carteira) {
        // Returns "name - card" for the holder or a dependent matched ignoring case. Otherwise the
        // input is returned unchanged, so an unknown card shows as just its number.
        if (Globals.mLogin != null && Globals.mLogin.Data != null) {
            if (Globals.mLogin.Data.get(0).carteira.equalsIgnoreCase(carteira)) {
                carteira = Globals.mLogin.Data.get(0).nome + " - " + Globals.mLogin.Data.get(0).carteira;
            } else {
                for (LoginEntity.Dependentes item : Globals.mLogin.Data.get(0).dependentes) {
                    if (item.carteira.equalsIgnoreCase(carteira)) {
                        carteira = item.nome + " - " + item.carteira;
                        break;
                    }
                }
            }
        }
        return carteira;
    }

    public boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void onResultNovaAtualizacao(ProgressAppCompatActivity activity, AbstractEntity.AlertData alertData) {
        // Shows a full-screen alert built from the alert data. When it reports
        // RESULT_NOVA_ATUALIZACAO and carries navigation, the drawer navigation is run with that
        // navigation's id and navId as a "link".
        AlertFullScreen alert = new AlertFullScreen(activity, alertData.fullScreenData.title, alertData.fullScreenData.message,
                alertData.fullScreenData.okTitle, alertData.fullScreenData.image,
                RESULT_NOVA_ATUALIZACAO, alertData, true, new AlertFullScreen.IAlertFullScreenCaller() {
            @Override
            public void onDialogSuccessMessage(int success, Object objectSuccess) {
                if (success == Globals.RESULT_NOVA_ATUALIZACAO) {
                    AbstractEntity.AlertData alertData = (AbstractEntity.AlertData) objectSuccess;
                    if (alertData != null && alertData.fullScreenData != null && alertData.fullScreenData.navigation != null) {
                        NavigationDrawerFragment.onClickNavigation(alertData.fullScreenData.navigation.id, ((ProgressAppCompatActivity) activity).mGlobals, activity,
                                "link", alertData.fullScreenData.navigation.navId, 1, -1);
                    }
                }
            }
        });
    }

    // HELPER VALIDA CONEXÃO
    public static NetworkInfo getNetworkInfo(Context context) {
        // Uses the legacy NetworkInfo API for the active network; the result may be null when
        // there is no connection.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected());
    }

    public static boolean isConnectedEthernet(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // Each type check also requires a connected state, so a network that is only connecting
        // reports false.
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isConnectedMobile(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }


    public static int getWifiSpeed(Context context) {

        int wifiSpeed = 0;

        // Returns 0 when no WifiInfo is available.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        if (wi != null) {
            wifiSpeed = wi.getLinkSpeed(); //measured using WifiInfo.LINK_SPEED_UNITS
        }

        return wifiSpeed;
    }

    public int getConnectionUploadSpeed() {

        int upSpeed = 0;

        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // NetworkCapabilities needs Android 6, so older devices and devices with no active network
        // report 0; the value is the system's estimate in kbps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network currentNetwork = manager.getActiveNetwork();
            NetworkCapabilities wm = manager.getNetworkCapabilities(currentNetwork);
            if (wm != null)
                upSpeed = wm.getLinkUpstreamBandwidthKbps();

        }

        return upSpeed;
    }

    /**
     * Static form of the instance method, using the given context's application context.
     */
    public static int getConnectionUploadSpeed(Context context) {

        int upSpeed = 0;

        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network currentNetwork = manager.getActiveNetwork();
            NetworkCapabilities wm = manager.getNetworkCapabilities(currentNetwork);

            if (wm != null) {
                upSpeed = wm.getLinkUpstreamBandwidthKbps();
            }
        }

        return upSpeed;
    }

    /**
     * Downstream counterpart of getConnectionUploadSpeed(Context), also an estimate in kbps that
     * is 0 when unavailable.
     */
    public static int getConnectionDownloadSpeed(Context context) {

        int downSpeed = 0;

        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network currentNetwork = manager.getActiveNetwork();
            NetworkCapabilities wm = manager.getNetworkCapabilities(currentNetwork);
            if (wm != null) {
                downSpeed = wm.getLinkDownstreamBandwidthKbps();
            }
        }

        return downSpeed;
    }


    public String getNetworkType(Context context) {
        String networkType = "";

        // Checks run in order: disconnected, ethernet, wifi, then mobile. Mobile reports a
        // detailed type through Phone only with READ_PHONE_STATE, and "cellular" otherwise. Any
        // other connected transport returns "".
        if (!isConnected(context)) {
            return "disconnected";
        }

        if (isConnectedEthernet(context)) {
            return "ethernet";
        }

        if (isConnectedWifi(context)) {
            return "wifi";
        }

        if (isConnectedMobile(context)) {
            if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return br.com.ralbenia.cliente.helper.Phone.getConnectionType(context);
            } else {
                return "cellular";
            }
        }

        return networkType;
    }

    public void postTelemedicinaLogAcessoChamada(Context context, String callId, String evento, String deviceCallType) {
        // Network type, link speeds and camera and microphone permissions are collected only for
        // the opened-video-call-room event; other events send empty strings and false. The
        // response is only logged.
        TelemedicinaLogAcessoChamadaEntity.Request request = new TelemedicinaLogAcessoChamadaEntity.Request(callId, evento, deviceCallType,
                "Android"
                , "Versao " + Build.VERSION.RELEASE + " SDK " + Build.VERSION.SDK_INT
                , Build.MANUFACTURER + " " + Build.MODEL
                , getAppVersionName()
                , EVENTO_OPENED_VIDEO_CALL_ROOM.equalsIgnoreCase(evento) ? getNetworkType(context) : ""
                , EVENTO_OPENED_VIDEO_CALL_ROOM.equalsIgnoreCase(evento) ? "upload: " + getConnectionUploadSpeed(context) + "kbps download: " + getConnectionDownloadSpeed(context) + "kbps" : ""
                , EVENTO_OPENED_VIDEO_CALL_ROOM.equalsIgnoreCase(evento) ? checkPermission(context, Manifest.permission.CAMERA) : false
                , EVENTO_OPENED_VIDEO_CALL_ROOM.equalsIgnoreCase(evento) ? checkPermission(context, Manifest.permission.RECORD_AUDIO) : false);

        mSyncService.postTelemedicinaLogAcessoChamada(hashLogin, request, new Callback<DefaultResponseEntity>() {
            @Override
            public void success(DefaultResponseEntity entity, Response response) {
                if (entity != null) {
                    String text = entity.Result + " " + (TextUtils.isEmpty(entity.Message) ? "" : entity.Message);
                    Log.i("telemedicina", text);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });
    }

    public static InetAddress getInetAddress(String host, Class<? extends InetAddress> type) throws UnknownHostException {
        // Resolves every address for the host and returns the first whose class is exactly the
        // given one, such as Inet4Address.class. With no such address it throws
        // UnknownHostException.
        for (InetAddress address : InetAddress.getAllByName(host))
            if (type.equals(address.getClass()))
                return address;
        throw new UnknownHostException("Could not find IP address of type " + type.getSimpleName());
    }

    public static Network getNetwork(Context context, int transport) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns the first network with the requested transport, such as
        // NetworkCapabilities.TRANSPORT_WIFI, that also offers internet capability; null when none
        // qualifies.
        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkCapabilities info = connectivityManager.getNetworkCapabilities(network);
            if (info != null && info.hasTransport(transport) && info.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                return network;
            }
        }
        return null;
    }

    public static String getServicoUrlTituloAnalytics(Globals globals, int servicoId) {
        // Prefers the drawer entity's analytics title and falls back to the service description
        // from the menus.
        String titulo = DrawerLayoutEntity.getTituloAnalytics(globals, servicoId);
        if (!TextUtils.isEmpty(titulo)) {
            return titulo;
        }
        titulo = Globals.getDescricaoServico(globals, servicoId);
        return titulo;
    }

    public static void iniciarSuporteTelemedicina(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("servico_id", DrawerLayoutEntity.ID_TELEMEDICINA);
        // The URL comes from the telemedicine config key "webchat_suporte" and is "" when that key
        // is not configured.
        intent.putExtra("extra_url", Globals.getValorConfigServico(DrawerLayoutEntity.ID_TELEMEDICINA, "webchat_suporte"));
        context.startActivity(intent);
    }

    // FILIAL
    public boolean isFilialFatima() {
        // True only when the logged account's filial equals this fixed code; false without login
        // data or with an empty filial.
        boolean retorno = false;
        if (Globals.mLogin != null
                && Globals.mLogin.Data != null && Globals.mLogin.Data.size() > 0
                && !TextUtils.isEmpty(Globals.mLogin.Data.get(0).filial)) {
            String filial = Globals.mLogin.Data.get(0).filial;
            retorno = filial.equals("02004003") ? true : false;
        }
        return retorno;
    }

    public boolean isFilialHumanaSul() {
        // Same test as the method above, against a different fixed filial code.
        boolean retorno = false;
        if (Globals.mLogin != null
                && Globals.mLogin.Data != null && Globals.mLogin.Data.size() > 0
                && !TextUtils.isEmpty(Globals.mLogin.Data.get(0).filial)) {
            String filial = Globals.mLogin.Data.get(0).filial;
            retorno = filial.equals("02004001") ? true : false;
        }
        return retorno;
    }

    public boolean isFilialSAMP() {
        // Same test again, with its own fixed filial code.
        boolean retorno = false;
        if (Globals.mLogin != null
                && Globals.mLogin.Data != null && Globals.mLogin.Data.size() > 0
                && !TextUtils.isEmpty(Globals.mLogin.Data.get(0).filial)) {
            String filial = Globals.mLogin.Data.get(0).filial;
            retorno = filial.equals("02003001") ? true : false;
        }
        return retorno;
    }

    public static void updateDashboardMenusHorizontal(int servicoId, LoginEntity.Card card) {
        if (Globals.mLogin != null && Globals.mLogin.Data != null
                && Globals.mLogin.Data.size() > 0 && Globals.mLogin.Data.get(0).dashboard != null
                && Globals.mLogin.Data.get(0).dashboard.menusHorizontais != null
                && Globals.mLogin.Data.get(0).dashboard.menusHorizontais.size() > 0
        ) {
            // Edits mLogin's menus in place. In each menu the first card with the service id is
            // replaced by card, or removed when card is null. The break stops after that change,
            // so later cards in the same menu are left as they are.
            List<LoginEntity.MenuHorizontal> menuHorizontal = Globals.mLogin.Data.get(0).dashboard.menusHorizontais;
            for (LoginEntity.MenuHorizontal menu : menuHorizontal) {
                for (int i = 0; i < menu.cards.size(); i++) {
                    LoginEntity.Card card1 = menu.cards.get(i);
                    if (card1.servicoId == servicoId) {
                        if (card != null) {
                            menu.cards.set(i, card);
                        } else {
                            menu.cards.remove(i);
                        }
                        break;
                    }
                }
            }
        }
    }

    public static int getTelemedicinaProvider() {
        // Falls back to 2 when the "provider" config is missing or not an integer, since parseInt
        // throws on "".
        int provider = 2;
        try {
            provider = Integer.parseInt(Globals.getValorConfigServico(DrawerLayoutEntity.ID_TELEMEDICINA, "provider"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return provider;
    }

    public static int getTelemedicinaProviderElective() {
        // Same fallback of 2 for the "providerElective" config.
        int providerElective = 2;
        try {
            providerElective = Integer.parseInt(Globals.getValorConfigServico(DrawerLayoutEntity.ID_TELEMEDICINA, "providerElective"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return providerElective;
    }

    public Activity getCurrentActivity() {
        // Returns whatever activity was last passed to setCurrentActivity; onAppForegrounded casts
        // it to ProgressAppCompatActivity.
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }


    // LOCAL - BIOMETRIA
    public void setAcessoBiometrico(String tipo) {
        // Stores the user's biometric choice as a string; onAppForegrounded compares it with
        // String.valueOf(Biometria.autorizado).
        SharedPreferences.Editor edit = getSharedPrefs().edit();
        edit.putString("acessoBiometrico", tipo);
        edit.commit();
    }

    public String getAcessoBiometrico() {
        SharedPreferences prefs = getSharedPrefs();
        // Defaults to the "autorizar" value, which differs from "autorizado", so no prompt happens
        // until a choice is stored.
        return prefs.getString("acessoBiometrico", String.valueOf(Biometria.autorizar));
    }

    public void temporariaSenhaBiometria(String senha) {
        // Stored with commit under "temporariaSenhaBiometria"; getTemporariaSenhaBiometria reads
        // it back with "" as the default.
        SharedPreferences.Editor edit = getSharedPrefs().edit();
        edit.putString("temporariaSenhaBiometria", senha);
        edit.commit();
    }

    public String getTemporariaSenhaBiometria() {
        SharedPreferences prefs = getSharedPrefs();
        return prefs.getString("temporariaSenhaBiometria", "");
    }

    public BiometriaTipo getTipoBiometria() {
        // Reports device hardware features only, not whether any biometric is enrolled.
        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_FACE) && getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            return BiometriaTipo.fingerprint_face;
        } else if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            return BiometriaTipo.fingerprint;
        } else if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_FACE)) {
            return BiometriaTipo.face;
        } else {
            return BiometriaTipo.none;
        }
    }

    public void validaBiometria() {
        BiometricManager biometricManager = BiometricManager.from(this);
        // Accepts strong biometrics or the device credential. Success and the three error statuses
        // listed set and persist mIsPermiteBiometria; any other status leaves the flag as it was.
        switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                Log.d("MY_APP_TAG", "App pode autenticar usando biometria.");
                mIsPermiteBiometria = true;
                savePrefs();
                break;

            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Log.e("MY_APP_TAG", "Nenhum recurso biométrico disponível neste dispositivo.");
                mIsPermiteBiometria = false;
                savePrefs();
                break;

            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Log.e("MY_APP_TAG", "Os recursos biométricos estão indisponíveis no momento.");
                mIsPermiteBiometria = false;
                savePrefs();
                break;

            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                Log.e("MY_APP_TAG", "O usuário não possui nenhuma biometria cadastrada.");
                mIsPermiteBiometria = false;
                savePrefs();
                break;
        }
    }

    public void setAppBiometriaStatus(BiometriaStatus status) {
        SharedPreferences.Editor edit = getSharedPrefs().edit();
        // Stores the enum name under "appBackgrounded", whichever status it is.
        edit.putString("appBackgrounded", status.toString());
        edit.commit();
    }

    public boolean isAppBiometriaStatus(BiometriaStatus status) {
        SharedPreferences prefs = getSharedPrefs();
        // An unset value counts as foregrounded, and a null status is never matched.
        String app = prefs.getString("appBackgrounded", BiometriaStatus.foregrounded.toString());
        return status != null && app.equals(status.toString());
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        // ON_STOP from the process lifecycle means no activity of the app is visible. The
        // remaining countdown and the exit time are saved only while a timer exists, and the timer
        // is then stopped.
        setAppBiometriaStatus(BiometriaStatus.backgrounded);
        Log.i(TAG_DEBUG_BIOMETRIA, "Aplicativo em segundo plano");
        if (timerRelogin != null) {
            saveTempoRelogin(timeExecuted, new Date().getTime());
        }
        stopReloginTimer();
    }

    public void saveTempoRelogin(long timeExecuted, long timeSaida) {
        // Saved with commit so the values exist even if the process is killed in the background.
        SharedPreferences.Editor edit = getSharedPrefs().edit();
        edit.putLong("relogin_restante", timeExecuted);
        edit.putLong("relogin_saida", timeSaida);
        edit.commit();

    }

    public long getTempoRestanteRelogin(long dt) {
        long retorno = 999999;
        try {
            SharedPreferences prefs = getSharedPrefs();
            // Consumes the saved pair and returns remaining minus time away. With 600000 ms left,
            // exit at 1000000 and return at 1700000, the result is -100000, so the countdown has
            // run out. Without a saved pair it returns 999999, which never triggers a prompt.
            if (prefs.contains("relogin_restante") && prefs.contains("relogin_saida")) {
                long tempo = prefs.getLong("relogin_restante", 0);
                long hora_saida = prefs.getLong("relogin_saida", 0);

                SharedPreferences.Editor edit = getSharedPrefs().edit();
                edit.remove("relogin_restante");
                edit.remove("relogin_saida");
                edit.apply();
                retorno = tempo - (dt - hora_saida);
            }
        } catch (Exception ex) {

        }
        return retorno;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        // Restarts the full countdown before checking how much time passed while the app was away.
        startReloginTimer();
        Globals globals = (Globals) getApplicationContext();
        if (globals != null) {
            boolean permiteBiometria = globals.getAcessoBiometrico().equals(String.valueOf(Biometria.autorizado));
            boolean logado = validaLogin(globals);
            long tempoRestante = getTempoRestanteRelogin(new Date().getTime());

            if (logado) {
                // A prompt needs a session, device support, the user's consent and an expired
                // countdown, all together.
                if (mIsPermiteBiometria && permiteBiometria && tempoRestante <= 0) {
                    // The current activity must be a ProgressAppCompatActivity, and no prompt is
                    // shown when none was set.
                    ProgressAppCompatActivity currentActivity = (ProgressAppCompatActivity) globals.getCurrentActivity();
                    if (currentActivity != null) {
                        BiometricAuthentication authentication = new BiometricAuthentication(currentActivity, new BiometricAuthentication.iBiometricAuthentication() {
                            @Override
                            public void authenticationBiometricError(String erroMensagem) {
                                Toast.makeText(currentActivity, erroMensagem, Toast.LENGTH_LONG).show();
                                // A failed or cancelled authentication closes the activity and
                                // ends the process; success refreshes the login through the
                                // activity.
                                currentActivity.finish();
                                System.exit(0);
                            }

                            @Override
                            public void authenticationBiometricSuccess() {
                                currentActivity.atualizaLogin(false, null);
                            }
                        });
                        authentication.authenticate();
                    }
                }
            }
        }
        // Set after the check, so during the check the stored status still reflects the background
        // period.
        setAppBiometriaStatus(BiometriaStatus.foregrounded);
    }

    public void stopReloginTimer() {
        // Cancelling before clearing keeps an old countdown from firing reLogin later.
        if (timerRelogin != null) {
            timerRelogin.cancel();
        }
        timerRelogin = null;
    }

    public void startReloginTimer() {
        // Each call restarts from the full 25 minutes. A new timer needs a session and saved
        // credentials; otherwise the old one is cancelled and none replaces it.
        if (timerRelogin != null) {
            timerRelogin.cancel();
        }
        if (loggedIn && !TextUtils.isEmpty(currentLogin) && !TextUtils.isEmpty(currentSenha)) {
            // 25 * 60 * 1000L gives 1,500,000 ms. The L keeps the math in long, and ticks every
            // second record the time left in timeExecuted.
            timerRelogin = new CountDownTimer(TIME_RELOGIN * 60 * 1000L, 1000) {

                public void onTick(long millisUntilFinished) {
                    timeExecuted = millisUntilFinished;
                }

                public void onFinish() {
                    reLogin();
                }
            }.start();
        }
    }

    public void reLogin() {
        // Calls the relogin endpoint with the current token. Success while the app is backgrounded
        // marks the status as relogin, and either outcome rearms the countdown, so the call
        // repeats every 25 minutes while conditions hold.
        mSyncService.getReLogin(hashLogin, new Callback<PostOkEntity>() {
            @Override
            public void success(PostOkEntity postOkEntity, Response response) {
                if (isAppBiometriaStatus(BiometriaStatus.backgrounded)) {
                    setAppBiometriaStatus(BiometriaStatus.relogin);
                }
                startReloginTimer();
            }

            @Override
            public void failure(RetrofitError error) {
                startReloginTimer();
            }
        });
    }

    public void saveLoginCache(LoginEntity.Cache cache) {
        // Logins are compared after Validacao strips special characters, ignoring case. A match
        // only updates the stored password; otherwise the entry is appended, and the whole list is
        // rewritten.
        List<LoginEntity.Cache> listaLogins = getLoginsCache();
        if (listaLogins == null || cache == null) {
            return;
        }

        boolean contem = false;
        for (LoginEntity.Cache itemCache : listaLogins) {
            String login1 = Validacao.removeCaracteresEspeciais(itemCache.login);
            String login2 = Validacao.removeCaracteresEspeciais(cache.login);

            if (login1.equalsIgnoreCase(login2)) {
                itemCache.senha = cache.senha;
                contem = true;
                break;
            }
        }

        if (!contem) {
            listaLogins.add(cache);
        }

        SharedPreferences.Editor edit = getSharedPrefs().edit();
        LoginEntity.Cache[] favoriteItems = listaLogins.toArray(new LoginEntity.Cache[listaLogins.size()]);
        String jsonSons = gson.toJson(favoriteItems);
        edit.putString("LOGINS_CACHE", jsonSons);
        edit.apply();
    }

    public List<LoginEntity.Cache> getLoginsCache() {
        // Never returns null: a missing key or a parse failure gives an empty mutable list.
        try {
            SharedPreferences prefs = getSharedPrefs();
            String jsonFavorites = prefs.getString("LOGINS_CACHE", null);
            if (jsonFavorites != null && !jsonFavorites.equals("")) {
                LoginEntity.Cache[] favoriteItems = gson.fromJson(jsonFavorites, LoginEntity.Cache[].class);
                return new ArrayList<>(Arrays.asList(favoriteItems));
            } else {
                return new ArrayList<>();
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public boolean isLoginsCache() {
        boolean isCache = false;
        List<LoginEntity.Cache> listaLogins = getLoginsCache();
        if (listaLogins != null && listaLogins.size() > 0) {
            isCache = true;
        }

        return isCache;
    }

    public List<LoginEntity.Cache> deleteLoginCache(LoginEntity.Cache cache) {
        List<LoginEntity.Cache> listaLogins = getLoginsCache();
        if (listaLogins == null || cache == null) {
            return listaLogins;
        }

        LoginEntity.Cache removeItem = null;
        // Removes the first entry matching the login after normalization; when none matches,
        // remove(null) leaves the list as it was. The list is rewritten and returned.
        for (LoginEntity.Cache itemCache : listaLogins) {
            String login1 = Validacao.removeCaracteresEspeciais(itemCache.login);
            String login2 = Validacao.removeCaracteresEspeciais(cache.login);
            if (login1.equalsIgnoreCase(login2)) {
                removeItem = itemCache;
                break;
            }
        }
        listaLogins.remove(removeItem);

        SharedPreferences.Editor edit = getSharedPrefs().edit();
        LoginEntity.Cache[] favoriteItems = listaLogins.toArray(new LoginEntity.Cache[listaLogins.size()]);
        String jsonSons = gson.toJson(favoriteItems);
        edit.putString("LOGINS_CACHE", jsonSons);
        edit.apply();

        return listaLogins;
    }

    public String getLogoOperadora() {
        String logo = "";
        // Login dashboard first, then mDashboard; "" when neither has a logo.
        if (Globals.mLogin != null
                && Globals.mLogin.Data != null && Globals.mLogin.Data.size() > 0
                && Globals.mLogin.Data.get(0).dashboard != null
                && !TextUtils.isEmpty(Globals.mLogin.Data.get(0).dashboard.logoOperadora)) {
            logo = Globals.mLogin.Data.get(0).dashboard.logoOperadora;
        } else if (Globals.mDashboard != null && !TextUtils.isEmpty(Globals.mDashboard.logoOperadora)) {
            logo = Globals.mDashboard.logoOperadora;
        }
        return logo;
    }

    public int getCorCustomizada(int id) {
        // A color of 0 from the dashboard counts as unset and falls back to a resource. The
        // button-text id gets white, the secondary id gets the secondary color, and any other id
        // gets the primary color.
        int cor = 0;
        if (Globals.mLogin != null
                && Globals.mLogin.Data != null && Globals.mLogin.Data.size() > 0
                && Globals.mLogin.Data.get(0).dashboard != null
                && Globals.mLogin.Data.get(0).dashboard.cores != null) {
            cor = Globals.mLogin.Data.get(0).dashboard.cores.getColor(id);
        } else if (Globals.mDashboard != null && Globals.mDashboard.cores != null) {
            cor = Globals.mDashboard.cores.getColor(id);
        }

        if (cor == 0) {
            int colordefault = R.color.color_primary;
            if (id == LoginEntity.COR_TEXTO_BOTAO) {
                colordefault = R.color.text_color_white;
            } else {
                if (id == LoginEntity.COR_SECUNDARIA) {
                    colordefault = R.color.color_secondary;
                }
            }
            cor = getResources().getColor(colordefault);
        }
        return cor;
    }
}
