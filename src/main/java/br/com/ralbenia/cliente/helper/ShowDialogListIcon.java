/*
 * Builds and at once shows an AlertDialog listing items in custom rows with optional tinted icons,
 * then reports the tapped row to the caller. The constructor stores caller, data and tag, wraps
 * the items in an anonymous ArrayAdapter that recycles rows through a view holder, styles the
 * created dialog and shows it. A tap passes the index, item text, data and tag on, then dismisses
 * the dialog.
 */
package br.com.ralbenia.cliente.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.ralbenia.cliente.R;

public class ShowDialogListIcon {

    /**
     * Passed back unchanged with every selection, so one caller can tell several of these dialogs
     * apart.
     */
    private int mTag;
    private Object mData;
    private IShowDialogListCaller caller;

    /**
     * items must not be null; a non-empty iconsId is read at each row position, so it needs at
     * least as many entries as items. A null title leaves the builder without one.
     */
    public ShowDialogListIcon(final Context context, String title, IShowDialogListCaller caller, final CharSequence[] items, final int[] iconsId, Object data, int tag) {
        this.caller = caller;
        this.mData = data;
        this.mTag = tag;

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, R.layout.list_row_show_dialog, items) {

            ViewHolder holder;

            class ViewHolder {
                ImageView icon;
                TextView title;
                View divider;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                LayoutInflater mInflater = (LayoutInflater) context
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

                // With no recycled row, a new one is inflated and its child views are cached in a
                // holder kept as the view tag; a recycled row hands its holder back, skipping the
                // lookups.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.list_row_show_dialog, null);

                    holder = new ViewHolder();
                    holder.icon = (ImageView) convertView
                            .findViewById(R.id.show_icon);
                    holder.title = convertView.findViewById(R.id.show_title);
                    holder.divider = convertView.findViewById(R.id.vw_divider);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // SRC_IN keeps each icon's shape but paints it in the primary color.
                if (iconsId != null && iconsId.length > 0) {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(iconsId[position]));
                    holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.color_primary), PorterDuff.Mode.SRC_IN);
                } else
                    holder.icon.setVisibility(View.GONE);

                holder.title.setText(items[position].toString());

                // Hides the divider only under the last row: with 3 items, positions 0 and 1 show
                // it and position 2 hides it, since 3 == 2 + 1.
                holder.divider.setVisibility(items.length != (position + 1) ? View.VISIBLE : View.GONE);

                return convertView;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null)
            builder.setTitle(title);

        // The click index is the adapter position, so it indexes items directly.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                onShowSelectedIndex(item, items[item].toString());
                dialog.dismiss();
            }
        });

        final AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        alert.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_round_corners));

        alert.show();
    }

    private void onShowSelectedIndex(int index, String value) {
        caller.onShowSelectedIndex(index, value, mData, mTag);
    }

}
