/*
 * Builds an untitled, rounded Dialog from dialog_question_yes_no, fills in the title, message and
 * button labels, and shows it unless the activity is finishing. Answers travel two paths: Yes
 * dismisses and calls the caller itself, while every negative close funnels into the single cancel
 * listener. That way the No callback fires exactly once, whatever closed the dialog.
 */
package br.com.ralbenia.cliente.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.ralbenia.cliente.R;

/**
 * Yes/no question built and shown from the constructor, like ShowWarningMessage. Yes reports
 * onShowQuestionYes, and No, Back or an outside touch report onShowQuestionNo, each with the tag
 * and data given here.
 */
public class ShowQuestionYesNo {

    /**
     * Null when the activity passed was null; public so callers can dismiss the dialog or change
     * its listeners.
     */
    public Dialog mAlertDialog;

    public ShowQuestionYesNo(final Activity activity, final String title, final String message, final String yes, final String no, final int tag, final Object data, final IShowQuestionYesNoCaller caller) {
        if (activity == null)
            return;

        mAlertDialog = new Dialog(activity);
        // This must come before setContentView, or the window throws.
        mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAlertDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.shape_round_corners));
        mAlertDialog.setContentView(R.layout.dialog_question_yes_no);

        TextView tvTitle = mAlertDialog.findViewById(R.id.question_title);
        if (!TextUtils.isEmpty(title))
            tvTitle.setText(title);
        else
            tvTitle.setVisibility(View.GONE);

        ((TextView) mAlertDialog.findViewById(R.id.question_message)).setText(message);

        Button btnYes = mAlertDialog.findViewById(R.id.question_yes);
        // An empty label keeps the button text from the layout; the same holds for No.
        if (!TextUtils.isEmpty(yes))
            btnYes.setText(yes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss, unlike cancel, does not run the cancel listener, so Yes is never also
                // reported as No.
                mAlertDialog.dismiss();
                if (caller != null)
                    caller.onShowQuestionYes(tag, data);
            }
        });

        Button btnNo = mAlertDialog.findViewById(R.id.question_no);
        if (!TextUtils.isEmpty(no))
            btnNo.setText(no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel runs the cancel listener below, which reports No. Calling the caller here
                // as well would report it twice.
                mAlertDialog.cancel();
            }
        });

        mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (caller != null)
                    caller.onShowQuestionNo(tag, data);
            }
        });

        // A finishing activity gets no dialog and therefore no callback at all.
        if (!activity.isFinishing())
            mAlertDialog.show();
    }
}
