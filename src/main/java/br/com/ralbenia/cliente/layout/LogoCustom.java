package br.com.ralbenia.cliente.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import br.com.ralbenia.cliente.helper.Globals;

/**
 * The operator's logo in the toolbar.
 */
public class LogoCustom extends AppCompatImageView {

    public LogoCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the logo file cached at login. A file that cannot be decoded as an image (or an app
     * whose application is not Globals) leaves the app icon in its place.
     */
    public void setLogoDepoisLogin() {
        Bitmap logo = null;
        if (getContext().getApplicationContext() instanceof Globals) {
            logo = BitmapFactory.decodeFile(((Globals) getContext().getApplicationContext()).getLogoUnimed());
        }
        if (logo != null) {
            setImageBitmap(logo);
        } else {
            final int icon = getContext().getApplicationInfo().icon;
            setImageResource(icon != 0 ? icon : android.R.drawable.sym_def_app_icon);
        }
    }

}
