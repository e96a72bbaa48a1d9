/*
 * Shows a custom warning dialog from the dialog_warning layout, with an optional icon, title, HTML
 * or plain message, copy and share icons, and a confirm button whose label can be replaced. Every
 * constructor delegates to createWarningMessage, filling missing arguments with null, 0, -1 or
 * false, so building the object shows the dialog at once. Confirming or cancelling calls
 * onShowWarningMessage, and the copy and share icons call their own callbacks, all with the tag
 * and data given at construction. The built dialog stays in mAlertDialog for outside code.
 */
package br.com.ralbenia.cliente.helper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.ralbenia.cliente.R;

public class ShowWarningMessage {

    /**
     * Constructors without a tag pass -1, matching this default.
     */
    private int mTag = -1;
    private Object mData = null;

    private IShowWarningMessageCaller mCaller = null;

    /**
     * Public so callers can reach the dialog later; it stays null if the activity was null.
     */
    public Dialog mAlertDialog;

    /**
     * Message only: no title, icon, caller, copy or share, so the confirm button just closes the
     * dialog.
     */
    public ShowWarningMessage(final ProgressAppCompatActivity activity, final String message) {
        createWarningMessage(activity, null, null, 0, message, null, -1, null, false, false);
    }

    public ShowWarningMessage(final ProgressAppCompatActivity activity, final String message, final int mTag, final IShowWarningMessageCaller mCaller) {
        createWarningMessage(activity, null, null, 0, message, mCaller, mTag, null, false, false);
    }

    public ShowWarningMessage(final ProgressAppCompatActivity activity, final String message, final int mTag, final Object mData, final IShowWarningMessageCaller mCaller) {
        createWarningMessage(activity, null, null, 0, message, mCaller, mTag, mData, false, false);
    }

    public ShowWarningMessage(final ProgressAppCompatActivity activity, final String title, final String body) {
        createWarningMessage(activity, title, null, 0, body, null, -1, null, false, false);
    }

    public ShowWarningMessage(final ProgressAppCompatActivity activity, final String title, final String body, final int mTag, final IShowWarningMessageCaller mCaller, final Object mData, boolean showCopy, boolean showShare) {
        createWarningMessage(activity, title, null, 0, body, mCaller, mTag, mData, showCopy, showShare);
    }

    public ShowWarningMessage(final ProgressAppCompatActivity activity, final String message, String button, final int mTag, final Object mData, final IShowWarningMessageCaller mCaller) {
        createWarningMessage(activity, null, button, 0, message, mCaller, mTag, mData, false, false);
    }

    /**
     * resId is a drawable resource for the header icon; 0 hides the icon.
     */
    public ShowWarningMessage(final ProgressAppCompatActivity activity, final String title, final String button, final int resId, final String message) {
        createWarningMessage(activity, title, button, resId, message, null, -1, null, false, false);
    }

    public ShowWarningMessage(final ProgressAppCompatActivity activity, final String title, final String button, final int resId, final String message, final IShowWarningMessageCaller mCaller, final int mTag, final Object mData) {
        createWarningMessage(activity, title, button, resId, message, mCaller, mTag, mData, false, false);
    }

    public ShowWarningMessage(final ProgressAppCompatActivity activity, final String title, final String button, final int resId, final String message, final IShowWarningMessageCaller mCaller, final int mTag, final Object mData, boolean showCopy, boolean showShare) {
        createWarningMessage(activity, title, button, resId, message, mCaller, mTag, mData, showCopy, showShare);
    }

    /**
     * A null activity makes this a no-op: no fields are stored and mAlertDialog stays null. The
     * listeners capture these parameters rather than the fields, though both hold the same values.
     */
    private void createWarningMessage(final ProgressAppCompatActivity activity, final String title, final String button, final int resourceId, final String message, final IShowWarningMessageCaller mCaller, final int mTag, final Object mData, boolean showCopy, boolean showShare) {
        if (activity == null)
            return;

        this.mTag = mTag;
        this.mData = mData;
        this.mCaller = mCaller;

        mAlertDialog = new Dialog(activity);
        mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mAlertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before setContentView, which is why the window setup
        // comes before the layout is set.
        mAlertDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.shape_round_corners));

        mAlertDialog.setContentView(R.layout.dialog_warning);

        // Only positive ids are treated as icons; 0 or a negative id hides the icon view.
        if (resourceId > 0)
            ((ImageView) mAlertDialog.findViewById(R.id.warning_icon)).setImageResource(resourceId);
        else
            ((ImageView) mAlertDialog.findViewById(R.id.warning_icon)).setVisibility(View.GONE);

        if (!TextUtils.isEmpty(title))
            ((TextView) mAlertDialog.findViewById(R.id.warning_title)).setText(title);
        else
            ((TextView) mAlertDialog.findViewById(R.id.warning_title)).setVisibility(View.GONE);

        // The whole title row is hidden only when there is neither an icon nor a title; resId 0
        // with a title keeps the row, showing just the text.
        if (resourceId == 0 && TextUtils.isEmpty(title))
            ((LinearLayout) mAlertDialog.findViewById(R.id.warning_container_title)).setVisibility(View.GONE);


        // An empty message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(message)) {
            final TextView mAlertMessage = mAlertDialog.findViewById(R.id.warning_message);

            // A message holding both '<' and '>' is parsed as HTML, so "<b>Note</b>" renders bold,
            // while "a < b" without '>' stays literal.
            if (message.contains("<") && message.contains(">")) {
                mAlertMessage.setText(Html.fromHtml(message));
            } else {
                mAlertMessage.setText(message);
            }
        }

        final ImageView copy = mAlertDialog.findViewById(R.id.warning_copy);
        // The listener is set even when the icon is hidden, but a GONE view receives no taps.
        copy.setColorFilter(ContextCompat.getColor(activity, android.R.color.black), PorterDuff.Mode.SRC_IN);
        copy.setVisibility(showCopy ? View.VISIBLE : View.GONE);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCaller != null) {
                    mCaller.onShowWarningCopy(mTag, mData);
                }
            }
        });

        final ImageView share = mAlertDialog.findViewById(R.id.warning_share);
        share.setVisibility(showShare ? View.VISIBLE : View.GONE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCaller != null) {
                    mCaller.onShowWarningShare(mTag, mData);
                }
            }
        });

        // Cancelling, for example with the back key, reports through the same callback as the
        // confirm button, so the caller cannot tell the two apart. The dismiss() in the confirm
        // listener does not fire this listener, so each close reports once.
        mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mCaller != null) {
                    mCaller.onShowWarningMessage(mTag, mData);
                }
            }
        });

        // An empty button text keeps the layout's default label.
        if (!TextUtils.isEmpty(button))
            ((Button) mAlertDialog.findViewById(R.id.warning_ok)).setText(button);

        ((Button) mAlertDialog.findViewById(R.id.warning_ok)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is closed first, then the caller is notified.
                mAlertDialog.dismiss();

                if (mCaller != null) {
                    mCaller.onShowWarningMessage(mTag, mData);
                }
            }
        });

        // Showing a dialog for a finishing activity can fail with a bad window token, so it is
        // skipped then; the built dialog still stays in mAlertDialog.
        if (activity != null && !activity.isFinishing())
            mAlertDialog.show();
    }
}
