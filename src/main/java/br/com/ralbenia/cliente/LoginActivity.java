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
 * Login com CPF/carteira e senha. O resultado chega pelo LoginEB postado por Globals: sucesso
 * devolve RESULT_OK (a ProgressAppCompatActivity abre entao o servico pedido pelo requestCode);
 * nas falhas a mensagem do servidor ja foi mostrada por Globals e a tela continua aberta.
 */
public class LoginActivity extends ProgressAppCompatActivity implements LoginCacheDialog.ILoginCacheDialogCaller {
    private EditText mEdtLogin;
    private EditText mEdtSenha;
    private TextView mTxtLoginsSalvos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login, getString(R.string.analytics_login));

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mEdtLogin = (EditText) findViewById(R.id.edt_login);
        mEdtSenha = (EditText) findViewById(R.id.edt_senha);

        Button btnEntrar = (Button) findViewById(R.id.btn_entrar);
        btnEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entrar();
            }
        });

        mTxtLoginsSalvos = (TextView) findViewById(R.id.txt_logins_salvos);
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
        // O link so aparece quando existe algum login salvo.
        mTxtLoginsSalvos.setVisibility(mGlobals.getLoginsCache().size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Campo vazio nao envia nada: o proprio iniciaLogin verifica e responde com falha.
     */
    private void entrar() {
        KeyboardHelper.hideKeyboardNew(this);
        showProgress();
        mGlobals.iniciaLogin(this, mEdtLogin.getText().toString().trim(), mEdtSenha.getText().toString(), true);
    }

    @Override
    public void onClickLoginCache(LoginEntity.Cache item) {
        // A linha "novo login" devolve login e senha vazios: os campos sao limpos.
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
                // Globals nao mostra mensagem para este resultado: as opcoes do servidor, ou a
                // sua mensagem.
                if (login.NavigationData != null && login.NavigationData.modalData != null)
                    navigationModalData(login.NavigationData.modalData);
                else if (!TextUtils.isEmpty(login.Message))
                    new ShowWarningMessage(this, login.Message);
            } else if (login.Result == Globals.RESULT_NOVA_ATUALIZACAO) {
                // O alerta de atualizacao e mostrado pelo dashboard (MainPortalFragment).
                finish();
            }
        }
    }

    /**
     * Login com mais de um contrato: os contratos ficam salvos para a troca de plano do dashboard
     * e o login e refeito com a carteira escolhida.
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
