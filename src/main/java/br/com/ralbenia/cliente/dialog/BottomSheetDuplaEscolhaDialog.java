/*
 * Shows a bottom sheet that asks the user to confirm or decline. It is configured entirely through
 * an arguments Bundle, which the newInstance overloads build and onCreateView reads back. Every
 * overload sets titulo, mensagem, buttonOk and cancelar; the others add a decline label, a numeric
 * tag, an HTML message, swapCancel or button tints. Any button click reports to the caller set
 * with setCaller, passing the tag so one caller can tell several dialogs apart, and then dismisses
 * the sheet. show commits with state loss allowed and swallows IllegalStateException, so a late
 * call simply shows nothing.
 */
package br.com.ralbenia.cliente.dialog;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.helper.KeyboardHelper;
import br.com.ralbenia.cliente.layout.ButtonCustom;
import br.com.ralbenia.cliente.layout.TextViewCustom;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

public class BottomSheetDuplaEscolhaDialog extends BottomSheetDialogFragment {
    /**
     * Copied from the "tag" argument. It is 0 when the chosen overload does not set a tag, because
     * Bundle.getInt defaults to 0.
     */
    private int mTag;
    /**
     * Held only in this field, not in the arguments, so a fragment recreated by the system has no
     * caller. Clicks then only dismiss the sheet.
     */
    private iBottomSheetDialogCaller iCaller;

    private boolean cancelar;

    public void setCaller(iBottomSheetDialogCaller iCaller) {
        this.iCaller = iCaller;
    }

    /**
     * Single-button form: with no buttonCancelar set, onCreateView hides both decline views.
     */
    public static BottomSheetDuplaEscolhaDialog newInstance(String titulo, String mensagem, String botaoConfirmar, boolean cancelar) {
        BottomSheetDuplaEscolhaDialog f = new BottomSheetDuplaEscolhaDialog();
        Bundle args = new Bundle();
        args.putString("titulo", titulo);
        args.putString("mensagem", mensagem);
        args.putString("buttonOk", botaoConfirmar);
        args.putBoolean("cancelar", cancelar);
        f.setArguments(args);
        return f;
    }

    public static BottomSheetDuplaEscolhaDialog newInstance(String titulo, String mensagem, String botaoOk, String buttonCancelar, boolean cancelar) {
        BottomSheetDuplaEscolhaDialog f = new BottomSheetDuplaEscolhaDialog();
        Bundle args = new Bundle();
        args.putString("titulo", titulo);
        args.putString("mensagem", mensagem);
        args.putString("buttonCancelar", buttonCancelar);
        args.putString("buttonOk", botaoOk);
        args.putBoolean("cancelar", cancelar);
        f.setArguments(args);
        return f;
    }

    /**
     * The tag is echoed back in respostaOk and respostaCancelar so the caller can tell which
     * dialog answered.
     */
    public static BottomSheetDuplaEscolhaDialog newInstance(String titulo, String mensagem, String botaoOk, String buttonCancelar, int tag, boolean cancelar) {
        BottomSheetDuplaEscolhaDialog f = new BottomSheetDuplaEscolhaDialog();
        Bundle args = new Bundle();
        args.putString("titulo", titulo);
        args.putString("mensagem", mensagem);
        args.putString("buttonCancelar", buttonCancelar);
        args.putString("buttonOk", botaoOk);
        args.putBoolean("cancelar", cancelar);
        args.putInt("tag", tag);
        f.setArguments(args);
        return f;
    }

    /**
     * msgHtml is shown only when mensagem is null or empty, so pass an empty mensagem to get the
     * HTML text.
     */
    public static BottomSheetDuplaEscolhaDialog newInstance(String titulo, String mensagem, String html, String botaoOk, String buttonCancelar, int tag, boolean cancelar) {
        BottomSheetDuplaEscolhaDialog f = new BottomSheetDuplaEscolhaDialog();
        Bundle args = new Bundle();
        args.putString("titulo", titulo);
        args.putString("mensagem", mensagem);
        args.putString("msgHtml", html);
        args.putString("buttonCancelar", buttonCancelar);
        args.putString("buttonOk", botaoOk);
        args.putBoolean("cancelar", cancelar);
        args.putInt("tag", tag);
        f.setArguments(args);
        return f;
    }

    /**
     * With swapCancel true, the decline label goes on button_ok_swap instead of the plain text
     * button_cancelar. Both views report respostaCancelar.
     */
    public static BottomSheetDuplaEscolhaDialog newInstance(String titulo, String mensagem, String botaoOk, String buttonCancelar, boolean swapCancel, boolean cancelar) {
        BottomSheetDuplaEscolhaDialog f = new BottomSheetDuplaEscolhaDialog();
        Bundle args = new Bundle();
        args.putString("titulo", titulo);
        args.putString("mensagem", mensagem);
        args.putString("buttonCancelar", buttonCancelar);
        args.putString("buttonOk", botaoOk);
        args.putBoolean("cancelar", cancelar);
        args.putBoolean("swapCancel", swapCancel);
        f.setArguments(args);
        return f;
    }

    /**
     * colorCancel tints only button_ok_swap, which is visible only when swapCancel is true and the
     * decline label is non-empty.
     */
    public static BottomSheetDuplaEscolhaDialog newInstance(String titulo, String mensagem, String botaoOk, String buttonCancelar, ColorStateList colorOk, ColorStateList colorCancel, boolean swapCancel, boolean cancelar) {
        BottomSheetDuplaEscolhaDialog f = new BottomSheetDuplaEscolhaDialog();
        Bundle args = new Bundle();
        args.putString("titulo", titulo);
        args.putString("mensagem", mensagem);
        args.putString("buttonCancelar", buttonCancelar);
        args.putString("buttonOk", botaoOk);
        args.putParcelable("colorOk", colorOk);
        args.putParcelable("colorCancel", colorCancel);
        args.putBoolean("cancelar", cancelar);
        args.putBoolean("swapCancel", swapCancel);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is built, which is why it is called here and not in
        // onCreateView.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_bottom_sheet_dupla_escolha_dialog, container, false);
        // Gives the window a grey background at alpha 42 of 255, about 16 percent opacity, and
        // adds blur behind the sheet. requireNonNull throws NullPointerException right away if the
        // fragment has no dialog.
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.color_background_athena_grey));
        colorDrawable.setAlpha(42);
        Objects.requireNonNull(getDialog()).getWindow().setBackgroundDrawable(colorDrawable);
        Objects.requireNonNull(getDialog()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        TextViewCustom tvTitulo = v.findViewById(R.id.tv_titulo);
        TextViewCustom tvMensagem = v.findViewById(R.id.tv_mensagem);
        ButtonCustom buttonOk = v.findViewById(R.id.button_ok);
        ButtonCustom buttonOkSwap = v.findViewById(R.id.button_ok_swap);
        TextViewCustom buttonCancelar = v.findViewById(R.id.button_cancelar);

        Bundle arguments = getArguments();
        // Without arguments, the layout's own texts and visibility stay and mTag stays 0.
        if (arguments != null) {
            // The single cancelar flag controls both back-press and outside-touch dismissal.
            getDialog().setCancelable(arguments.getBoolean("cancelar"));
            getDialog().setCanceledOnTouchOutside(arguments.getBoolean("cancelar"));
            mTag = arguments.getInt("tag");
            // Null and empty are treated alike: the view is hidden rather than showing a blank
            // line.
            if (arguments.getString("titulo") != null && !arguments.getString("titulo").isEmpty()) {
                tvTitulo.setText(arguments.getString("titulo"));
            } else {
                tvTitulo.setVisibility(View.GONE);
            }
            // The plain mensagem takes priority, then msgHtml parsed by Html.fromHtml; if neither
            // is set, the view is hidden. For example, mensagem "" with msgHtml "<b>x</b>" shows a
            // bold x.
            if (arguments.getString("mensagem") != null && !arguments.getString("mensagem").isEmpty()) {
                tvMensagem.setText(arguments.getString("mensagem"));
            } else if (arguments.getString("msgHtml") != null && !arguments.getString("msgHtml").isEmpty()) {
                tvMensagem.setText(Html.fromHtml(arguments.getString("msgHtml")));
            } else {
                tvMensagem.setVisibility(View.GONE);
            }
            // An empty or missing buttonOk keeps the label from the layout.
            if (arguments.getString("buttonOk") != null && !arguments.getString("buttonOk").isEmpty()) {
                buttonOk.setText(arguments.getString("buttonOk"));
            }
            // With no decline label, the sheet has a single button and both decline views are
            // hidden.
            if (arguments.getString("buttonCancelar") == null || arguments.getString("buttonCancelar").isEmpty()) {
                buttonOkSwap.setVisibility(View.GONE);
                buttonCancelar.setVisibility(View.GONE);
            } else {
                if (arguments.getBoolean("swapCancel")) {
                    buttonOkSwap.setText(arguments.getString("buttonCancelar"));
                    buttonOkSwap.setVisibility(View.VISIBLE);
                    buttonCancelar.setVisibility(View.GONE);
                } else {
                    buttonCancelar.setText(arguments.getString("buttonCancelar"));
                    buttonCancelar.setVisibility(View.VISIBLE);
                    buttonOkSwap.setVisibility(View.GONE);
                }
            }
        }
        // A parcelable that is not a ColorStateList makes the cast throw; the catch then leaves
        // the layout's tint unchanged.
        if (arguments != null && arguments.getParcelable("colorOk") != null) {
            try {
                buttonOk.setBackgroundTintList((ColorStateList) arguments.getParcelable("colorOk"));
            } catch (Exception ignored) {
            }
        }
        if (arguments != null && arguments.getParcelable("colorCancel") != null) {
            try {
                buttonOkSwap.setBackgroundTintList((ColorStateList) arguments.getParcelable("colorCancel"));
            } catch (Exception ignored) {
            }
        }
        // The caller is null-checked, and dismiss runs whether or not a caller is set.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iCaller != null) {
                    iCaller.respostaOk(mTag);
                }
                dismiss();
            }
        });
        buttonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iCaller != null) {
                    iCaller.respostaCancelar(mTag);
                }
                dismiss();
            }
        });
        // Behaves the same as button_cancelar; swapCancel only changes which view carries the
        // decline label.
        buttonOkSwap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iCaller != null) {
                    iCaller.respostaCancelar(mTag);
                }
                dismiss();
            }
        });
        // Closes any soft keyboard left open by the screen underneath.
        KeyboardHelper.hideKeyboardNew(getActivity());
        return v;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Both methods receive the tag given at creation, or 0 if none was given.
     */
    public interface iBottomSheetDialogCaller {
        void respostaOk(int tag);

        void respostaCancelar(int tag);
    }
}
