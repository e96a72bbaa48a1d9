/*
 * Builds an untitled list dialog with rounded corners in the constructor and shows it at once,
 * unless the activity is finishing. The title and message rows collapse with GONE when empty, and
 * the items feed a one-line ArrayAdapter. The dialog is kept in the public mAlertDialog so callers
 * can dismiss it; it stays null when no activity is given.
 */
package br.com.ralbenia.cliente.helper;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.ralbenia.cliente.R;

/**
 * List dialog with a title and a message above the options, built and shown from the constructor.
 * A tapped row closes it and reports its index with the tag and data given here; Back closes it
 * with no answer.
 */
public class ShowDialogList {

    /**
     * Receives the tapped row's position plus the tag and data from the constructor, unchanged, so
     * one caller can tell several lists apart by tag.
     */
    public interface IShowListCaller {
        void onShowList(int index, int tag, Object data);
    }

    /**
     * Null when the constructor returned early for a null activity, so callers must check before
     * using it.
     */
    public Dialog mAlertDialog;

    public ShowDialogList(final ProgressAppCompatActivity activity, final String title, final String message, final int tag, final Object data, final CharSequence[] items, final IShowListCaller caller) {
        if (activity == null)
            return;

        mAlertDialog = new Dialog(activity);
        // The title feature has to be dropped before setContentView; requesting it afterwards
        // throws.
        mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAlertDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.shape_round_corners));
        mAlertDialog.setContentView(R.layout.dialog_show_list);

        TextView tvTitle = mAlertDialog.findViewById(R.id.show_list_title);
        if (!TextUtils.isEmpty(title))
            tvTitle.setText(title);
        else
            tvTitle.setVisibility(View.GONE);

        TextView tvMessage = mAlertDialog.findViewById(R.id.show_list_message);
        if (!TextUtils.isEmpty(message))
            tvMessage.setText(message);
        else
            tvMessage.setVisibility(View.GONE);

        ListView list = mAlertDialog.findViewById(R.id.show_list_items);
        list.setAdapter(new ArrayAdapter<CharSequence>(activity, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first closes this dialog before the callback runs, so the callback is
                // free to open another dialog. Dismiss does not fire a cancel listener.
                mAlertDialog.dismiss();
                if (caller != null)
                    caller.onShowList(position, tag, data);
            }
        });

        // Showing a dialog for a finishing activity fails for lack of a valid window. In that case
        // the dialog is built but never shown, and no callback fires.
        if (!activity.isFinishing())
            mAlertDialog.show();
    }
}
