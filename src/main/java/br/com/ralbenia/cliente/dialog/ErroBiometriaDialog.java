/*
 * Asks the user whether to retry after a biometric check was not recognized. The answer goes to an
 * iResponse callback: true for the OK button, false for the underlined cancel text or the back
 * key. Each of these dismisses the dialog before calling back. Title, message and both labels come
 * from the arguments, with string-resource defaults when empty. The callback travels in the
 * arguments as a Serializable, or can be set through setCaller. onResume sizes the window to 90%
 * of the visible width.
 */
package br.com.ralbenia.cliente.dialog;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.helper.KeyboardHelper;
import br.com.ralbenia.cliente.layout.ButtonCustom;
import br.com.ralbenia.cliente.layout.TextViewCustom;

import java.io.Serializable;

public class ErroBiometriaDialog extends DialogFragment {
    /**
     * Serializable so an implementation can be stored in the arguments Bundle.
     */
    public interface iResponse extends Serializable {
        public void resposta(boolean ok);
    }
    private iResponse iResponse;

    public static ErroBiometriaDialog newInstance(String title, String msg, String btnPositive, String btnNegative, iResponse iResponse) {
        ErroBiometriaDialog f = new ErroBiometriaDialog();
        Bundle args = new Bundle();
        args.putSerializable("caller", iResponse);
        args.putString("title", title);
        args.putString("msg", msg);
        args.putString("btnPositive", btnPositive);
        args.putString("btnNegative", btnNegative);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Touching outside does not close the dialog; only the two buttons and the back key do,
        // and each of them reports an answer.
        getDialog().setCanceledOnTouchOutside(false);
        // Removing the title bar has to be requested before the dialog's content is set, which is
        // why it happens here before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final View v = inflater.inflate(R.layout.fragment_dialog_erro_biometria, container, false);

        String title = null;
        String msg = null;
        String labelBtnPositive = null;
        String labelBtnNegative = null;

        Bundle args = getArguments();
        if (args != null) {
            // A caller from the arguments replaces one given through setCaller; when the arguments
            // hold none, an earlier setCaller value is kept.
            if (args.getSerializable("caller") != null)
                iResponse = (iResponse) args.getSerializable("caller");
            title = args.getString("title");
            msg = args.getString("msg");
            labelBtnPositive = args.getString("btnPositive");
            labelBtnNegative = args.getString("btnNegative");
        }

        (v.findViewById(R.id.button_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErroBiometriaDialog.this.dismiss();
                if (iResponse != null)
                    iResponse.resposta(true);
            }
        });
        ButtonCustom btOk = v.findViewById(R.id.button_ok);
        // A null or empty label falls back to R.string.ok; the negative label below falls back to
        // R.string.cancelar.
        btOk.setText(TextUtils.isEmpty(labelBtnPositive) ? getString(R.string.ok) : labelBtnPositive);

        // The negative choice is styled as a link by wrapping its label in an HTML underline tag,
        // which Html.fromHtml renders.
        String html = String.format("<u>%s</u>", TextUtils.isEmpty(labelBtnNegative) ? getString(R.string.cancelar) : labelBtnNegative);
        TextViewCustom tvCancelar = v.findViewById(R.id.tv_cancelar);
        tvCancelar.setText(Html.fromHtml(html));
        tvCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErroBiometriaDialog.this.dismiss();
                if (iResponse != null)
                    iResponse.resposta(false);
            }
        });
        TextView tvTitulo = v.findViewById(R.id.tv_titulo);
        tvTitulo.setText(TextUtils.isEmpty(title) ? getString(R.string.acesso_biometrico_nao_reconhecido) : title);
        TextView tvMensagem = v.findViewById(R.id.tv_mensagem);
        tvMensagem.setText(TextUtils.isEmpty(msg) ? getString(R.string.deseja_tentar_navamente) : msg);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so the default cancel does not run and the
                // callback gets false instead. Other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ErroBiometriaDialog.this.dismiss();
                    if (iResponse != null)
                        iResponse.resposta(false);
                    return true;
                } else {
                    return false;
                }
            }
        });

        KeyboardHelper.hideKeyboardNew(getActivity());

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the window's soft-input mode and gives the dialog a rounded-corner background in
        // place of the default one.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getDialog().getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shape_round_corners));
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        Rect bounds = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(bounds);
        // By onResume the window exists and its visible frame is known. With a visible width of
        // 1080 px, the dialog becomes 972 px wide, and its height wraps the content.
        window.setLayout((int) (bounds.width() * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setCaller(iResponse iResponse) {
        this.iResponse = iResponse;
    }
}
