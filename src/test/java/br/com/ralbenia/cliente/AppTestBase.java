package br.com.ralbenia.cliente;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import br.com.ralbenia.cliente.fragment.MainPortalFragment;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.stubs.server.StandInServer;
import de.greenrobot.event.EventBus;

/**
 * Starts the server's stand-in once and points the app at it (before Robolectric creates Globals),
 * waits for Retrofit's answers on the main looper, and clears the app's static session state after
 * each test, since Robolectric keeps one class loader for all tests.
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

    @After
    public void limpaSessao() throws Exception {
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
    }

    private static void zeraStatic(Class<?> classe, String campo) throws Exception {
        Field f = classe.getDeclaredField(campo);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds (Retrofit answers on its own thread first). */
    protected static void aguarda(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 1000 && !condicao.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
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
