/*
 * Shows a full-screen, non-cancelable prompt that offers biometric login. It picks its texts and
 * icon from the biometric type stored in Globals. The constructor builds the dialog and shows it
 * at once. "sim" starts a BiometricAuthentication run; the success or error callback writes a
 * Biometria value back to Globals, and success also swaps the accept panel for the accepted one.
 * "nao" records a refusal and "ok" leaves the stored value alone; both close the dialog and notify
 * the caller, so the caller must not be null.
 */
package br.com.ralbenia.cliente.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.Biometria;
import br.com.ralbenia.cliente.entity.BiometriaTipo;
import br.com.ralbenia.cliente.helper.BiometricAuthentication;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;

public class AutorizarBiometriaDialog {
    private Dialog mAlert;
    private ProgressAppCompatActivity mActivity;
    private Globals mGlobals;
    private BiometricAuthentication mBiometriaAutentication;
    private ConstraintLayout mClAceito;
    private ConstraintLayout mClAceitar;
    /**
     * Receives onAutorizarBiometria only from the "nao" and "ok" buttons, never from the
     * authentication callbacks.
     */
    private IAutorizarBiometriaCaller mCaller = null;

    public AutorizarBiometriaDialog(ProgressAppCompatActivity activity, boolean autorizado, IAutorizarBiometriaCaller caller) {
        createWarningMessage(activity, autorizado, caller);
    }

    private void createWarningMessage(final ProgressAppCompatActivity activity, boolean autorizado, IAutorizarBiometriaCaller caller) {
        mCaller = caller;
        mGlobals = ((Globals) activity.getApplicationContext());
        mActivity = activity;
        // Uses a plain activity theme rather than a dialog theme, and the title feature is removed
        // before setContentView, as Dialog requires.
        mAlert = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar);
        // Removes the title bar
        mAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAlert.setContentView(R.layout.dialog_autorizar_biometria);
        // Back presses and outside touches do not close it, so the "nao" and "ok" buttons are the
        // only ways out.
        mAlert.setCancelable(false);

        mClAceitar = mAlert.findViewById(R.id.cl_aceitar);
        mClAceito = mAlert.findViewById(R.id.cl_aceito);
        // When autorizado is false, the dialog opens on the accepted panel and hides the accept
        // panel. When it is true, both panels keep the visibility set in the layout.
        if (!autorizado) {
            mClAceito.setVisibility(View.VISIBLE);
            mClAceitar.setVisibility(View.GONE);
        }
        BiometriaTipo tipoBiometriaLiberada = mGlobals.getTipoBiometria();
        TextView titulo = mAlert.findViewById(R.id.tv_title);
        TextView informacoes = mAlert.findViewById(R.id.tv_informacoes);
        ImageView imBiometria = mAlert.findViewById(R.id.iv_biometria);
        // fingerprint_face and face share the "mais praticidade" title. face alone gets the Face
        // ID icon and text; fingerprint_face gets the generic icon with the combined text. Any
        // other type, including null, falls to the fingerprint-only title and text.
        if (tipoBiometriaLiberada == BiometriaTipo.fingerprint_face || tipoBiometriaLiberada == BiometriaTipo.face) {
            titulo.setText(mGlobals.getString(R.string.quer_acessar_seu_app_com_mais_praticidade));
            if (tipoBiometriaLiberada == BiometriaTipo.face) {
                imBiometria.setImageResource(R.drawable.vd_face_id);
                informacoes.setText(mGlobals.getString(R.string.agora_voce_pode_utilizar_face_id_para_fazer_login_forma_mais_rapida));
            } else {
                imBiometria.setImageResource(R.drawable.ic_biometria);
                informacoes.setText(mGlobals.getString(R.string.agora_voce_pode_utilizar_sua_digital_face_id_para_fazer_login_forma_mais_rapida));
            }
        } else {
            imBiometria.setImageResource(R.drawable.ic_biometria);
            titulo.setText(mGlobals.getString(R.string.quer_acessar_seu_app_apenas_com_um_toque));
            informacoes.setText(mGlobals.getString(R.string.agora_voce_pode_utilizar_sua_digital_para_fazer_login_com_mais_praticidade));
        }

        // Both callbacks run only after authenticate() is triggered by "sim". Neither one closes
        // the dialog or notifies the caller.
        mBiometriaAutentication = new BiometricAuthentication(mActivity, new BiometricAuthentication.iBiometricAuthentication() {
            @Override
            public void authenticationBiometricError(String strMessage) {
                Toast.makeText(mActivity, strMessage, Toast.LENGTH_LONG).show();
                // On error, the panels stay as they were and the stored value becomes autorizar,
                // not nao_autorizado.
                mGlobals.setAcessoBiometrico(String.valueOf(Biometria.autorizar));
            }

            @Override
            public void authenticationBiometricSuccess() {
                mClAceito.setVisibility(View.VISIBLE);
                mClAceitar.setVisibility(View.GONE);
                // On success, the view switches to the accepted panel and autorizado is recorded.
                mGlobals.setAcessoBiometrico(String.valueOf(Biometria.autorizado));
            }
        });

        View nao = mAlert.findViewById(R.id.button_nao);
        nao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mGlobals.setAcessoBiometrico(String.valueOf(Biometria.nao_autorizado));
                mAlert.dismiss();
                mCaller.onAutorizarBiometria();
            }
        });

        View ok = mAlert.findViewById(R.id.button_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "ok" does not touch the stored value, so whatever the callbacks wrote stays in
                // place.
                mAlert.dismiss();
                mCaller.onAutorizarBiometria();
            }
        });

        View sim = mAlert.findViewById(R.id.button_sim);
        sim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays open here; the outcome arrives through the callbacks registered
                // above.
                mBiometriaAutentication.authenticate();
            }
        });

        mAlert.show();
    }

    public interface IAutorizarBiometriaCaller {
        void onAutorizarBiometria();
    }
}
