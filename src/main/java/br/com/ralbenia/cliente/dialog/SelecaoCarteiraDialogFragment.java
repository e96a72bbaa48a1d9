/*
 * Presents the login's contracts in a bottom sheet for choosing the active card. newInstance
 * stores the login and a Parcelable caller in the arguments; onCreate applies the bottom-sheet
 * theme, and onCreateView reads both back and inflates one row per contract into ll_contratos. The
 * close icon only dismisses, while a row tap dismisses and passes that row's contract to the
 * caller.
 */
package br.com.ralbenia.cliente.dialog;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.LoginEntity;
import br.com.ralbenia.cliente.helper.Globals;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Lists the login's contracts (Data[0].contratos) with the current one (Globals.currentCarteira)
 * checked. Tapping a contract hands it to the caller and closes.
 */
public class SelecaoCarteiraDialogFragment extends BottomSheetDialogFragment {
    private iCarteiraDialogCaller mCaller;
    private LoginEntity mLogin;

    public interface iCarteiraDialogCaller extends Parcelable {
        /**
         * This dialog passes false for desmarcarTodas on every call.
         */
        void onClick(LoginEntity.Contratos carteiraEntity, boolean desmarcarTodas);
    }

    public static SelecaoCarteiraDialogFragment newInstance(LoginEntity login, iCarteiraDialogCaller caller) {
        SelecaoCarteiraDialogFragment f = new SelecaoCarteiraDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("login", login);
        args.putParcelable("caller", caller);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is built, for the theme to take
        // effect.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_selecao_contrato, container, false);

        // Missing arguments leave mLogin and mCaller null, and the sheet then opens with only the
        // close icon and an empty list.
        Bundle args = getArguments();
        if (args != null) {
            mLogin = (LoginEntity) args.getSerializable("login");
            mCaller = (iCarteiraDialogCaller) args.getParcelable("caller");
        }

        v.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout llContratos = v.findViewById(R.id.ll_contratos);
        // Each guard keeps an empty or partial login from throwing; only the first Data entry's
        // contracts are listed.
        if (mLogin != null && mLogin.Data != null && mLogin.Data.size() > 0 && mLogin.Data.get(0).contratos != null) {
            for (final LoginEntity.Contratos contrato : mLogin.Data.get(0).contratos) {
                // Rows are inflated against ll_contratos for its layout params but added by hand;
                // the radio is checked when carteira matches Globals.currentCarteira ignoring
                // case, and a null carteira is never checked.
                View linha = inflater.inflate(R.layout.layout_list_contrato, llContratos, false);
                ((TextView) linha.findViewById(R.id.txt_contratante)).setText(contrato.contratante);
                ((TextView) linha.findViewById(R.id.txt_plano)).setText(contrato.plano);
                ((TextView) linha.findViewById(R.id.txt_carteira)).setText(contrato.carteira);
                ((RadioButton) linha.findViewById(R.id.rb_selecionado)).setChecked(contrato.carteira != null && contrato.carteira.equalsIgnoreCase(Globals.currentCarteira));
                linha.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses before the callback; the final contrato captured by each
                        // listener is that row's own contract.
                        dismiss();
                        if (mCaller != null)
                            mCaller.onClick(contrato, false);
                    }
                });
                llContratos.addView(linha);
            }
        }
        return v;
    }
}
