/*
 * Builds a full-screen Dialog on the given activity in the constructor and shows it at once.
 * createAlert does the shared work, and each constructor then adds an optional image. The image
 * comes either from a URL loaded by Picasso or from one of two built-in drawables chosen by an
 * icon code. It is added only when the dialog was actually shown. The Dialog is kept in the public
 * mAlertDialog field, which stays null when the activity was missing or finishing.
 */
package br.com.ralbenia.cliente.dialog;

import android.app.Dialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;

/**
 * Full-screen notice built and shown from the constructor. Its button closes it and reports
 * onDialogSuccessMessage with the tag and data given here. Back (when cancelable) and the close
 * icon (when shown) close it with no answer.
 */
public class AlertFullScreen {

    public interface IAlertFullScreenCaller {
        void onDialogSuccessMessage(int tag, Object data);
    }

    public Dialog mAlertDialog;

    /**
     * The image is a URL, e.g. the server's alert image; empty shows none.
     */
    public AlertFullScreen(ProgressAppCompatActivity activity, String title, String message, String button, String image, int tag, Object data, boolean cancelable, IAlertFullScreenCaller caller) {
        // The image view is looked up only after createAlert returned true, because mAlertDialog
        // is null otherwise.
        if (createAlert(activity, title, message, button, tag, data, cancelable, false, caller) && !TextUtils.isEmpty(image)) {
            ImageView imageView = mAlertDialog.findViewById(R.id.alert_full_image);
            imageView.setVisibility(View.VISIBLE);
            // Picasso loads the picture asynchronously, so the dialog is already on screen when
            // the image arrives.
            Picasso.get().load(image).into(imageView);
        }
    }

    /**
     * icone: 2 camera and microphone, 3 blocked; any other value shows no image.
     */
    public AlertFullScreen(ProgressAppCompatActivity activity, String title, String message, String button, int icone, int tag, Object data, boolean cancelable, IAlertFullScreenCaller caller) {
        // Delegates with exibeFechar false, so this form never shows the close icon.
        this(activity, title, message, button, icone, tag, data, cancelable, false, caller);
    }

    public AlertFullScreen(ProgressAppCompatActivity activity, String title, String message, String button, int icone, int tag, Object data, boolean cancelable, boolean exibeFechar, IAlertFullScreenCaller caller) {
        // The condition short-circuits, so the icon code is acted on only once the dialog exists;
        // other codes leave the image view as the layout sets it.
        if (createAlert(activity, title, message, button, tag, data, cancelable, exibeFechar, caller) && (icone == 2 || icone == 3)) {
            ImageView imageView = mAlertDialog.findViewById(R.id.alert_full_image);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(icone == 2 ? R.drawable.vd_camera : R.drawable.ic_ban_solid);
        }
    }

    /**
     * False when nothing was shown because the activity is null or finishing.
     */
    private boolean createAlert(ProgressAppCompatActivity activity, String title, String message, String button, final int tag, final Object data, boolean cancelable, boolean exibeFechar, final IAlertFullScreenCaller caller) {
        if (activity == null || activity.isFinishing())
            return false;

        // Uses the platform's full-screen Material Light theme with no action bar, so the dialog
        // covers the whole window.
        mAlertDialog = new Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        mAlertDialog.setContentView(R.layout.dialog_alert_full_screen);
        // A non-cancelable alert ignores Back and closes only through its button, or through the
        // close icon when that is shown.
        mAlertDialog.setCancelable(cancelable);

        ((TextView) mAlertDialog.findViewById(R.id.alert_full_title)).setText(title);
        if (!TextUtils.isEmpty(message))
            ((TextView) mAlertDialog.findViewById(R.id.alert_full_message)).setText(message.contains("<") && message.contains(">") ? Html.fromHtml(message) : message);

        Button btnOk = mAlertDialog.findViewById(R.id.alert_full_ok);
        // An empty label keeps the button text from the layout.
        if (!TextUtils.isEmpty(button))
            btnOk.setText(button);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller is notified after dismissal with the tag and data given to the
                // constructor, which lets one caller tell several alerts apart.
                mAlertDialog.dismiss();
                if (caller != null)
                    caller.onDialogSuccessMessage(tag, data);
            }
        });

        View fechar = mAlertDialog.findViewById(R.id.alert_full_close);
        // Shown only when exibeFechar is set; its click dismisses the dialog without notifying the
        // caller.
        fechar.setVisibility(exibeFechar ? View.VISIBLE : View.GONE);
        fechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });

        // The dialog is shown before returning, so the constructors add the image to a dialog
        // already on screen.
        mAlertDialog.show();
        return true;
    }
}
