/*
 * Shows a NumberPicker inside an AlertDialog. Each position i displays displayParcelasNames[i] and
 * stands for valuesParcelas[i]. The constructor inflates the picker layout once. build configures
 * the picker and creates the dialog, and show refuses to run before build. The getters and
 * listener setters use the picker that build finds, so they also need build first.
 */
package br.com.ralbenia.cliente.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.NumberPicker;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.LoginEntity;

public class CustomPickerView {
    private AlertDialog pickerDialog;
    private NumberPicker parcelaNumberPicker;
    private int currentParcela;
    private String[] displayParcelasNames = null;
    private String[] valuesParcelas = null;
    private AlertDialog.Builder builder;
    private boolean build = false;
    private Activity activity;
    private View view;
    private Globals mGlobals;
    private String mTitle = null;

    /**
     * The mGlobals cast requires the application object to be Globals, which supplies the button
     * color in build.
     */
    public CustomPickerView(Activity activity, String[] displayParcelasNames, String[] valuesParcelas) {
        this.activity = activity;
        this.mGlobals = (Globals) this.activity.getApplicationContext();
        this.valuesParcelas = valuesParcelas;
        this.displayParcelasNames = displayParcelasNames;
        this.view = activity.getLayoutInflater().inflate(R.layout.custom_picker_view, null);
    }

    /**
     * Same as the first constructor plus a title, which build shows only when it is non-empty.
     */
    public CustomPickerView(Activity activity, String[] displayParcelasNames, String[] valuesParcelas, String title) {
        this.mTitle = title;
        this.activity = activity;
        this.mGlobals = (Globals) this.activity.getApplicationContext();
        this.valuesParcelas = valuesParcelas;
        this.displayParcelasNames = displayParcelasNames;
        this.view = activity.getLayoutInflater().inflate(R.layout.custom_picker_view, null);
    }

    /**
     * Opens the picker at the first position.
     */
    public void build(DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        build(-1, positiveListener, negativeListener);
    }

    public void build(int parcelas, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        currentParcela = 0;
        // Clamps the start position: above 11, below -1, or the -1 default all become 0. For
        // example, build(5, ...) starts at index 5 and build(12, ...) starts at 0.
        if (parcelas > 11 || parcelas < -1) {
            parcelas = 0;
        } else if (parcelas == -1) {
            parcelas = 0;
        }

        builder = new AlertDialog.Builder(activity);
        builder.setView(view);

        parcelaNumberPicker = view.findViewById(R.id.parcelaNumberPicker);

        // Range is 0 to valuesParcelas.length - 1, so with three values the positions are 0, 1 and
        // 2, each showing the name at the same index.
        parcelaNumberPicker.setDisplayedValues(displayParcelasNames);
        parcelaNumberPicker.setMinValue(0);
        parcelaNumberPicker.setMaxValue(valuesParcelas.length - 1);

        parcelaNumberPicker.setValue(parcelas);

        // Blocks focus on the picker's inner text field, so the value is chosen by scrolling
        // rather than typing.
        parcelaNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        if (!TextUtils.isEmpty(mTitle)) {
            builder.setTitle(mTitle);
        }

        builder.setPositiveButton(activity.getString(R.string.ok), positiveListener);
        builder.setNegativeButton(activity.getString(R.string.cancelar), negativeListener);

        // Checked by show; the dialog is not created until the lines below.
        build = true;

        pickerDialog = builder.create();
        // Builds the dialog's views now, so that getButton finds the buttons before show.
        pickerDialog.create();

        // The color is applied only if the buttons exist.
        if (pickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null)
            pickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mGlobals.getCorCustomizada(LoginEntity.COR_SECUNDARIA));

        if (pickerDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null)
            pickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mGlobals.getCorCustomizada(LoginEntity.COR_SECUNDARIA));
    }

    public void show() {
        if (!build) {
            // Calling show before build throws.
            throw new IllegalStateException("Build picker before use");
        }
        pickerDialog.show();
    }

    public int getSelectedParcela() {
        return parcelaNumberPicker.getValue();
    }

    public String getSelectedValue() {
        // Maps the picker position to its value, for example position 2 returns valuesParcelas[2].
        return valuesParcelas[parcelaNumberPicker.getValue()];
    }

    public String getSelectedDisplayName() {
        return displayParcelasNames[parcelaNumberPicker.getValue()];
    }

    public int getCurrentParcela() {
        return currentParcela;
    }

    /**
     * The picker field is set in build, so this and the wrap setter must be called after build.
     */
    public void setParcelaValueChangedListener(NumberPicker.OnValueChangeListener listener) {
        parcelaNumberPicker.setOnValueChangedListener(listener);
    }

    public void setParcelaWrapSelectorWheel(boolean wrapSelectorWheel) {
        parcelaNumberPicker.setWrapSelectorWheel(wrapSelectorWheel);
    }
}
