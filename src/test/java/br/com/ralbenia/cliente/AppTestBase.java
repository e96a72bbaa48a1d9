package br.com.ralbenia.cliente;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import br.com.ralbenia.cliente.fragment.MainPortalFragment;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.PushHelper;
import br.com.ralbenia.stubs.server.StandInServer;
import de.greenrobot.event.EventBus;

/**
 * Starts the server's stand-in once and points the app at it (before Robolectric creates Globals),
 * waits for Retrofit's answers on the main looper, and clears the app's static session state after
 * each test, since Robolectric keeps one class loader for all tests (and so one process).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StandInServer servidor;

    @BeforeClass
    public static void iniciaServidor() throws Exception {
        if (servidor == null) {
            servidor = new StandInServer();
            servidor.start();
        }
        System.setProperty("server.url", servidor.getUrl());
    }

    /** Robolectric creates a manifest's content providers only when their authority is queried. */
    @Before
    public void criaProvedores() {
        Robolectric.setupContentProvider(PicassoProvider.class, "br.com.ralbenia.cliente.com.squareup.picasso");
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "br.com.ralbenia.cliente.lifecycle-process");
        // Robolectric calls onDismissError on the null callback of requestDismissKeyguard when the
        // screen is not locked (the call screens pass null, which Android allows).
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
    }

    @After
    public void limpaSessao() throws Exception {
        // Screens left in front would go on polling PushHelper (a Timer per screen) in the next test.
        for (Activity tela : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(tela);
        limpaProcesso();
    }

    /** What a new process starts without: the static session of Globals, the push queue, EventBus. */
    private static void limpaProcesso() throws Exception {
        Globals.loggedIn = false;
        Globals.hashLogin = "";
        Globals.mLogin = null;
        Globals.mDashboard = null;
        Globals.mSouCliente = false;
        Globals.notificacoesNaoLidas = 0;
        Globals.exibePesquisa = null;
        Globals.push = null;
        Globals.mAguardandoAtendimento = false;
        Globals.mIsPermiteBiometria = false;
        zeraStatic(MainPortalFragment.class, "uniqueInstace");
        zeraStatic(EventBus.class, "defaultInstance");
        Field fila = PushHelper.class.getDeclaredField("mPushes");
        fila.setAccessible(true);
        ((List<?>) fila.get(null)).clear();
    }

    private static void zeraStatic(Class<?> classe, String campo) throws Exception {
        Field f = classe.getDeclaredField(campo);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Launches the app from the launcher intent and waits for its first dashboard. */
    protected static ActivityController<MainActivity> abreApp() throws InterruptedException {
        ActivityController<MainActivity> main = lanca();
        aguarda(() -> Globals.mDashboard != null);
        return main;
    }

    /** Launches MainActivity from the launcher intent and returns at once. */
    protected static ActivityController<MainActivity> lanca() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /**
     * Closes the screen and starts the app's process anew, as after Android killed it: the static
     * state cleared, then Globals created again from what it saved.
     */
    protected static void novoProcesso(ActivityController<? extends Activity> tela) throws Exception {
        tela.pause().stop().destroy();
        limpaProcesso();
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Closes the app and opens it again from the launcher in a new process; returns at once. */
    protected static ActivityController<MainActivity> reabreApp(ActivityController<MainActivity> main) throws Exception {
        novoProcesso(main);
        return lanca();
    }

    /** Types the login and password into LoginActivity and taps Entrar, as a person would. */
    protected static ActivityController<LoginActivity> entra(Intent intent, String login, String senha) {
        ActivityController<LoginActivity> tela = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        entra(tela.get(), login, senha);
        return tela;
    }

    protected static void entra(LoginActivity tela, String login, String senha) {
        ((EditText) tela.findViewById(R.id.edt_login)).setText(login);
        ((EditText) tela.findViewById(R.id.edt_senha)).setText(senha);
        tela.findViewById(R.id.btn_entrar).performClick();
    }

    /** Opens the app, taps the user icon and logs in; returns the dashboard after the login screen closed. */
    protected static ActivityController<MainActivity> abreAppLogado(String login, String senha) throws InterruptedException {
        ActivityController<MainActivity> main = abreApp();
        main.get().findViewById(R.id.img_usuario).performClick();
        ActivityController<LoginActivity> tela = entra(shadowOf(main.get()).getNextStartedActivity(), login, senha);
        aguarda(() -> tela.get().isFinishing());
        tela.pause().stop().destroy();
        main.pause().resume();
        aguarda(() -> false);
        return main;
    }

    /** Runs the main looper until the condition holds (Retrofit answers on its own thread first). */
    protected static void aguarda(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 500 && !condicao.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest dialog, once it shows the text. */
    protected static Dialog dialogo(String texto) throws InterruptedException {
        aguarda(() -> ShadowDialog.getLatestDialog() != null && textos(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(texto));
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the visible TextViews under the view, one per line. */
    protected static String textos(View view) {
        StringBuilder sb = new StringBuilder();
        junta(view, sb);
        return sb.toString();
    }

    private static void junta(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0)
            sb.append(((TextView) view).getText().toString().trim()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                junta(((ViewGroup) view).getChildAt(i), sb);
    }
}
