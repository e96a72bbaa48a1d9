package br.com.ralbenia.cliente;

import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.ralbenia.cliente.dialog.LoginCacheDialog;
import br.com.ralbenia.cliente.dialog.SelecaoCarteiraDialogFragment;
import br.com.ralbenia.cliente.domain.LoginEB;
import br.com.ralbenia.cliente.entity.LoginEntity;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.KeyboardHelper;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;
import br.com.ralbenia.cliente.helper.ShowWarningMessage;

import de.greenrobot.event.EventBus;

/**
 * Login with CPF/card number and password. The result comes in the LoginEB posted by Globals:
 * success returns RESULT_OK (ProgressAppCompatActivity then opens the service of the
 * requestCode); on failures Globals has already shown the server's message and the screen stays
 * open.
 */
public class LoginActivity extends ProgressAppCompatActivity implements LoginCacheDialog.ILoginCacheDialogCaller {
    private EditText mEdtLogin;
    private EditText mEdtSenha;
    private TextView mTxtLoginsSalvos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login, getString(R.string.analytics_login));
        // The user icon of a logged-in member opens this screen with "sair": log out as the
        // router's ID_SAIR does, and stay open for a new login.
        if (getIntent().getBooleanExtra("sair", false))
            mGlobals.logout(true);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mEdtLogin = findViewById(R.id.edt_login);
        mEdtSenha = findViewById(R.id.edt_senha);

        Button btnEntrar = findViewById(R.id.btn_entrar);
        btnEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entrar();
            }
        });

        mTxtLoginsSalvos = findViewById(R.id.txt_logins_salvos);
        mTxtLoginsSalvos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginCacheDialog dialog = LoginCacheDialog.newInstance();
                dialog.setCaller(LoginActivity.this);
                dialog.showDialog(getSupportFragmentManager(), "LoginCacheDialog");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The link shows only when some login is saved.
        mTxtLoginsSalvos.setVisibility(mGlobals.getLoginsCache().size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * An empty field sends nothing: iniciaLogin itself checks it and answers with a failure.
     */
    private void entrar() {
        KeyboardHelper.hideKeyboardNew(this);
        showProgress();
        mGlobals.iniciaLogin(this, mEdtLogin.getText().toString().trim(), mEdtSenha.getText().toString(), true);
    }

    @Override
    public void onClickLoginCache(LoginEntity.Cache item) {
        // The "new login" row returns an empty login and password: the fields are cleared.
        mEdtLogin.setText(item.login);
        mEdtSenha.setText(item.senha);
        if (!TextUtils.isEmpty(item.login) && !TextUtils.isEmpty(item.senha)) {
            entrar();
        }
    }

    public void onEvent(final LoginEB event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finalizaLogin(event);
            }
        });
    }

    private void finalizaLogin(LoginEB event) {
        hideProgress();
        if (isFinishing() || event == null)
            return;

        if (event.getSucesso()) {
            setResult(RESULT_OK);
            finish();
        } else if (event.getLogin() != null) {
            LoginEntity login = event.getLogin();
            if (login.Result == Globals.RESULT_TROCA_PLANO) {
                selecionaContrato(login);
            } else if (login.Result == Globals.RESULT_NAVIGATION) {
                // Globals shows no message for this result: the server's options, or its
                // message.
                if (login.NavigationData != null && login.NavigationData.modalData != null)
                    navigationModalData(login.NavigationData.modalData);
                else if (!TextUtils.isEmpty(login.Message))
                    new ShowWarningMessage(this, login.Message);
            } else if (login.Result == Globals.RESULT_NOVA_ATUALIZACAO) {
                // The update alert is shown by the dashboard (MainPortalFragment).
                finish();
            }
        }
    }

    /**
     * Login with more than one contract: the contracts are saved for the dashboard's plan switch
     * and the login is done again with the chosen card.
     */
    private void selecionaContrato(LoginEntity login) {
        final String matricula = mEdtLogin.getText().toString().trim();
        mGlobals.saveContratos(login, matricula);
        SelecaoCarteiraDialogFragment.newInstance(login, new SelecaoCarteiraDialogFragment.iCarteiraDialogCaller() {
            @Override
            public void onClick(LoginEntity.Contratos carteiraEntity, boolean desmarcarTodas) {
                if (carteiraEntity != null && !TextUtils.isEmpty(carteiraEntity.carteira)) {
                    Globals.currentCarteira = carteiraEntity.carteira;
                    entrar();
                }
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }

            @Override
            public int describeContents() {
                return 0;
            }
        }).show(getSupportFragmentManager(), "SelecaoCarteiraFragment");
    }
}
