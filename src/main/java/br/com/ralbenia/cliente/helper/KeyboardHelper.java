package br.com.ralbenia.cliente.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHelper {

    /**
     * Keeps the keyboard from opening by itself when the screen starts.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null)
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Closes the keyboard that is open now, for the focused view or else the window.
     */
    public static void hideKeyboardNew(Activity activity) {
        if (activity == null)
            return;
        View view = activity.getCurrentFocus();
        hideKeyboardNew(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideKeyboardNew(Activity activity, View view) {
        if (activity == null || view == null)
            return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
