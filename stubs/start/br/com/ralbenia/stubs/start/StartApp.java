/*
 * The start command (README): under Robolectric, the app's host here, it starts the server's
 * stand-in, points the app at it, launches MainActivity from the launcher intent (Globals first, as
 * Android does), and, with -Dlogin=... -Dsenha=..., logs in through the user icon and LoginActivity
 * as a person would. It prints the texts the screen shows and writes target/start.png.
 */
package br.com.ralbenia.stubs.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import br.com.ralbenia.cliente.AppTestBase;
import br.com.ralbenia.cliente.MainActivity;
import br.com.ralbenia.cliente.helper.Globals;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void inicia() throws Exception {
        String login = System.getProperty("login", "");
        ActivityController<MainActivity> main = login.isEmpty() ? abreApp() : abreAppLogado(login, System.getProperty("senha", ""));
        System.out.println("== " + (Globals.loggedIn ? "logged in as " + login : "not logged in"));
        if (ShadowDialog.getLatestDialog() != null)
            System.out.println("== message\n" + textos(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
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
