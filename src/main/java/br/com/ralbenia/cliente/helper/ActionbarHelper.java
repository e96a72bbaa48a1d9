/*
 * Static helpers that install a Toolbar as the support action bar, with a back-arrow home
 * indicator and no title text. They also update the toolbar logo and set the status bar color.
 * Each setCustomToolbar variant finds the toolbar by id and then calls getSupportActionBar, so the
 * id must point to a Toolbar in the searched view.
 */
package br.com.ralbenia.cliente.helper;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.layout.LogoCustom;

public class ActionbarHelper {
    public static void setCustomToolbar(AppCompatActivity activity, int toolbar, String title) {
        Toolbar myToolbar = activity.findViewById(toolbar);
        activity.setSupportActionBar(myToolbar);
        ActionBar actionbar = activity.getSupportActionBar();
        actionbar.setHomeAsUpIndicator(R.drawable.vd_arrow_back);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Same as the first variant, but it also paints the action bar background with the given
     * color.
     */
    public static void setCustomToolbar(AppCompatActivity activity, int toolbar, String title, int color) {
        Toolbar myToolbar = activity.findViewById(toolbar);
        activity.setSupportActionBar(myToolbar);
        ActionBar actionbar = activity.getSupportActionBar();
        actionbar.setBackgroundDrawable(new ColorDrawable(color));
        actionbar.setHomeAsUpIndicator(R.drawable.vd_arrow_back);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Looks up the toolbar in the fragment's layout but installs it on the host activity, which
     * must be an AppCompatActivity.
     */
    public static void setCustomToolbar(Fragment fragment, View layout, int toolbar, String title) {
        Toolbar myToolbar = layout.findViewById(toolbar);
        ((AppCompatActivity) fragment.getActivity()).setSupportActionBar(myToolbar);
        ActionBar actionbar = ((AppCompatActivity) fragment.getActivity()).getSupportActionBar();
        actionbar.setHomeAsUpIndicator(R.drawable.vd_arrow_back);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Switches the logo to its post-login look; if the toolbar or the logo view is missing, it
     * does nothing.
     */
    public static void updateToobar(View v, int toolbar) {
        Toolbar lToolbar = v.findViewById(toolbar);
        if (lToolbar != null) {
            LogoCustom logoCustom = lToolbar.findViewById(R.id.logo_custom);

            if(logoCustom != null){
                logoCustom.setLogoDepoisLogin();
            }
        }
    }

    public static void setColorStatusBar(final AppCompatActivity activity, int color, String hexaColor) {
        Window w = activity.getWindow();

        // The color is applied only on API 23 (M) and above; older devices keep their current
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            w.setStatusBarColor(color);
    }
}
