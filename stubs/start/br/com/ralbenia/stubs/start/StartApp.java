/*
 * The start command (README): under Robolectric, the app's host here, it starts the server's
 * stand-in, points the app at it, launches MainActivity from the launcher intent (Globals first, as
 * Android does), and, with -Dlogin=... -Dsenha=..., logs in through the user icon and LoginActivity
 * as a person would. It prints the texts the screen shows and writes target/start.png.
 */
package br.com.ralbenia.stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import br.com.ralbenia.cliente.AppTestBase;
import br.com.ralbenia.cliente.LoginActivity;
import br.com.ralbenia.cliente.MainActivity;
import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.helper.Globals;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void inicia() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        aguarda(() -> Globals.mDashboard != null);

        String login = System.getProperty("login", "");
        if (!login.isEmpty()) {
            main.get().findViewById(R.id.img_usuario).performClick();
            ActivityController<LoginActivity> tela = Robolectric.buildActivity(LoginActivity.class,
                    shadowOf(main.get()).getNextStartedActivity()).setup();
            ((EditText) tela.get().findViewById(R.id.edt_login)).setText(login);
            ((EditText) tela.get().findViewById(R.id.edt_senha)).setText(System.getProperty("senha", ""));
            tela.get().findViewById(R.id.btn_entrar).performClick();
            aguarda(() -> tela.get().isFinishing() || Globals.loggedIn);
            System.out.println("== " + (Globals.loggedIn ? "logged in" : "login refused") + "\n" + textos(tela.get().getWindow().getDecorView()));
            tela.pause().stop().destroy();
            main.resume();
            aguarda(() -> false);
        }
        View tela = main.get().getWindow().getDecorView();
        System.out.println("== MainActivity\n" + textos(tela));
        Bitmap imagem = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(imagem));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window written to target/start.png");
    }
}
