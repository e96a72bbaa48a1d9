/*
 * Wraps BiometricPrompt so that screens get one success or error callback through
 * iBiometricAuthentication. A constructor binds the prompt to either an activity or a fragment,
 * and both install the same callback logic. authenticate shows the prompt. A failed match cancels
 * the prompt and shows a retry dialog, which either starts a fresh authenticate or reports a
 * user-cancel error. The activity supplies strings and the fragment manager in both cases.
 */
package br.com.ralbenia.cliente.helper;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.dialog.ErroBiometriaDialog;

import java.io.Serializable;
import java.util.concurrent.Executor;

public class BiometricAuthentication implements Serializable {
    private ProgressAppCompatActivity mActivity;
    private iBiometricAuthentication mCaller;
    private BiometricPrompt mBiometricPrompt;

    public BiometricAuthentication(final ProgressAppCompatActivity activity, iBiometricAuthentication caller) {
        mActivity = activity;
        mCaller = caller;
        // The main executor delivers the prompt callbacks on the UI thread, so they can show
        // dialogs directly.
        Executor executor = ContextCompat.getMainExecutor(activity);
        mBiometricPrompt = new BiometricPrompt(mActivity, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode,
                                              @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);

                // ERROR_CANCELED is dropped without a callback; every other error code reaches the
                // caller.
                if (errorCode != BiometricPrompt.ERROR_CANCELED) {
                    //Tratar erros

                    if(errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON){
                        // The negative button's error is replaced by a localized user-cancel
                        // message; any other error passes on the system's own text.
                        mCaller.authenticationBiometricError(mActivity.getString(R.string.operacao_de_impressao_digital_cancelada_pelo_usuario));
                    } else {
                        mCaller.authenticationBiometricError(errString.toString());
                    }
                }
            }

            @Override
            public void onAuthenticationSucceeded(
                    @NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                mCaller.authenticationBiometricSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // A rejected finger closes the prompt at once and hands the choice to the dialog:
                // yes runs authenticate again and no reports the user-cancel error.
                mBiometricPrompt.cancelAuthentication();

                ErroBiometriaDialog erroBiometria = ErroBiometriaDialog.newInstance(activity.getString(R.string.acesso_biometrico_nao_reconhecido),
                        activity.getString(R.string.deseja_tentar_navamente),
                        activity.getString(R.string.tentar_novamente),
                        activity.getString(R.string.cancelar), null);
                erroBiometria.setCaller(new ErroBiometriaDialog.iResponse() {
                    @Override
                    public void resposta(boolean answer) {
                        if (answer){
                            authenticate();
                        } else {
                            mCaller.authenticationBiometricError(mActivity.getString(R.string.operacao_de_impressao_digital_cancelada_pelo_usuario));
                        }
                    }
                });
                erroBiometria.show(mActivity.getSupportFragmentManager(), "AlertDialog");
            }
        });
    }

    /**
     * Binds the prompt to the fragment instead of the activity; the activity is still used for
     * strings, for its context, and for the fragment manager that shows the retry dialog.
     */
    public BiometricAuthentication(final Fragment fragment, final ProgressAppCompatActivity activity, iBiometricAuthentication caller) {
        mActivity = activity;
        mCaller = caller;
        Executor executor = ContextCompat.getMainExecutor(activity.getContext());
        mBiometricPrompt = new BiometricPrompt(fragment, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode,
                                              @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);

                if (errorCode != BiometricPrompt.ERROR_CANCELED) {
                    //Tratar erros

                    if(errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON){
                        mCaller.authenticationBiometricError(mActivity.getString(R.string.operacao_de_impressao_digital_cancelada_pelo_usuario));
                    } else {
                        mCaller.authenticationBiometricError(errString.toString());
                    }
                }
            }

            @Override
            public void onAuthenticationSucceeded(
                    @NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                mCaller.authenticationBiometricSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // Mirrors the activity variant: cancel the prompt, then offer retry or cancel
                // through the dialog.
                mBiometricPrompt.cancelAuthentication();

                ErroBiometriaDialog erroBiometria = ErroBiometriaDialog.newInstance(activity.getString(R.string.acesso_biometrico_nao_reconhecido),
                        activity.getString(R.string.deseja_tentar_navamente),
                        activity.getString(R.string.tentar_novamente),
                        activity.getString(R.string.cancelar), null);
                erroBiometria.setCaller(new ErroBiometriaDialog.iResponse() {
                    @Override
                    public void resposta(boolean answer) {
                        if (answer){
                            authenticate();
                        } else {
                            mCaller.authenticationBiometricError(mActivity.getString(R.string.operacao_de_impressao_digital_cancelada_pelo_usuario));
                        }
                    }
                });
                erroBiometria.show(mActivity.getSupportFragmentManager(), "AlertDialog");
            }
        });
    }

    /**
     * Builds fresh prompt info on each call, so a retry shows the same title, subtitle and
     * negative button; that negative button is what yields ERROR_NEGATIVE_BUTTON above.
     */
    public void authenticate(){
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(mActivity.getString(R.string.acesso_biometrico))
                .setSubtitle(mActivity.getString(R.string.posicione_seu_dedo_sensor))
                .setNegativeButtonText(mActivity.getString(R.string.cancelar_))
                .build();

        mBiometricPrompt.authenticate(promptInfo);
    }

    /**
     * Exactly one of these fires per outcome reported above; ERROR_CANCELED fires neither.
     */
    public interface iBiometricAuthentication{
        void authenticationBiometricSuccess();
        void authenticationBiometricError(String msg);
    }
}
