/*
 * Shows a beneficiary's authorization requests and offers a button that opens the request form.
 * The list is fetched again on every resume. A progress indicator appears only while the list is
 * empty, and an alert replaces the list when no requests come back. An invalid token refreshes the
 * login and repeats the same load, while other errors show a bottom sheet whose OK closes the
 * screen. Between onCreate and onDestroy the activity listens on the EventBus for BackPressedEB,
 * which it passes on before closing itself, so a chain of screens can close together.
 */
package br.com.ralbenia.cliente;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import br.com.ralbenia.cliente.adapter.AutorizacoesAdapter;
import br.com.ralbenia.cliente.adapter.IAutorizacoesCaller;
import br.com.ralbenia.cliente.dialog.BottomSheetDuplaEscolhaDialog;
import br.com.ralbenia.cliente.domain.BackPressedEB;
import br.com.ralbenia.cliente.entity.AutorizacaoEntity;
import br.com.ralbenia.cliente.entity.BeneficiarioEntity;
import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.fragment.NavigationDrawerFragment;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;
import br.com.ralbenia.cliente.layout.AlertScreenCustom;
import br.com.ralbenia.cliente.layout.TitleCustom;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Receives item clicks from the list adapter and the answers from the error bottom sheets.
 */
public class AutorizacoesActivity extends ProgressAppCompatActivity implements IAutorizacoesCaller,BottomSheetDuplaEscolhaDialog.iBottomSheetDialogCaller {

    private BeneficiarioEntity mBeneficiario;

    private AutorizacoesAdapter mAdapter;
    private ListView mListView;
    private AlertScreenCustom mAlertScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autorizacao, getString(R.string.analytics_autorizacoes));
        TitleCustom.setTitle(this, getString(R.string.minhas_solicitacoes));

        // With an invalid login mBeneficiario stays null, so the load started in onResume does
        // nothing.
        if (!mGlobals.validaLogin()) {
            NavigationDrawerFragment.onClickSair(mGlobals, this, true);
        }else {
            // The check keeps the activity from being registered twice on the default EventBus.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            mBeneficiario = (BeneficiarioEntity) getIntent().getSerializableExtra("beneficiario");

            mAlertScreen = findViewById(R.id.alert_screen);

            mAdapter = new AutorizacoesAdapter(this, new ArrayList<AutorizacaoEntity.Data>(), this);

            mListView = findViewById(R.id.list_autorizacoes);
            mListView.setAdapter(mAdapter);

            Button mBtnSolicitarGuia = findViewById(R.id.btn_solicitar_autorizacao);
            mBtnSolicitarGuia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSolicitarAutorizacao(DrawerLayoutEntity.ID_SOLICITACAO_AUTORIZACAO);
                }
            });

            //Solicitação de autorização, caso tenha definido um código de serviço na tela para chamar a activity
            if (getIntent().hasExtra("servicoID")) {
                // Another screen can ask for the form directly through this extra. Only
                // DrawerLayoutEntity.ID_SOLICITACAO_AUTORIZACAO opens it, and the page-access
                // analytics event is logged only when the extra is absent.
                startSolicitarAutorizacao(getIntent().getIntExtra("servicoID", 0));
            } else {
                Globals.logEventAnalytics(getResources().getString(R.string.access_page),
                        getResources().getString(R.string.page),
                        getResources().getString(R.string.analytics_autorizacoes),
                        false, this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Any service id other than the authorization request one is ignored.
     */
    private void startSolicitarAutorizacao(int servicoId) {
        if (servicoId == DrawerLayoutEntity.ID_SOLICITACAO_AUTORIZACAO) {
            Intent intent = new Intent(AutorizacoesActivity.this, SolicitacaoAutorizacaoActivity.class);
            //Enviando os dados para a activity de solicitação
            intent.putExtra("beneficiario", mBeneficiario);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the list also reflects requests made in the form opened from
        // this screen.
        loadAutorizacoes(3);
    }

    private void loadAutorizacoes(final int tag) {
        if (mBeneficiario != null) {
            // The spinner is shown only when there is nothing to display yet. Later refreshes
            // update the list in place.
            if (mAdapter != null && mAdapter.getCount() == 0) {
                showProgress();
            }
            mGlobals.mSyncService.getAutorizacoesPeriodo(Globals.hashLogin, "",
                    "", mBeneficiario.carteira, new Callback<AutorizacaoEntity>() {
                        @Override
                        public void success(AutorizacaoEntity entity, Response response) {
                            if (entity != null) {
                                if (entity.Result == Globals.RESULT_SUCCESS) {

                                    // A null or empty data list hides the list and shows the
                                    // no-requests message instead.
                                    if (entity.Data != null && entity.Data.size() > 0) {
                                        mAdapter.setData(entity.Data);

                                        mListView.setVisibility(View.VISIBLE);
                                        mAlertScreen.setVisibility(View.GONE);
                                    } else {
                                        mAlertScreen.setText(getString(R.string.nao_existem_solicitacoes_para_este_beneficiario));
                                        mAlertScreen.setVisibility(View.VISIBLE);
                                        mListView.setVisibility(View.GONE);
                                    }
                                } else if (entity.Result == Globals.RESULT_TOKEN_INVALID) {
                                    // Faz a atualização de token
                                    atualizaLogin(true, new IAtualizaLoginCaller() {
                                        @Override
                                        public void success() {
                                            loadAutorizacoes(tag);
                                        }
                                    });
                                } else {
                                    // This sheet has only an OK option, and because this activity
                                    // is its caller, OK leads to respostaOk and closes the screen.
                                    BottomSheetDuplaEscolhaDialog mBottomDifficultListAuth = BottomSheetDuplaEscolhaDialog.newInstance(getString(R.string.dificuldade_listar_guia)
                                            , getString(R.string.estamos_com_dificuldade_em_listar_guia)
                                            , getString(R.string.ok), null, 0, true);
                                    mBottomDifficultListAuth.setCaller(AutorizacoesActivity.this);
                                    mBottomDifficultListAuth.show(getSupportFragmentManager(), "bottomSheetDuplaEscolha");
                                }
                            }

                            // Runs whether or not the spinner was shown, including when the
                            // response entity is null.
                            hideProgress();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            hideProgress();

                            // Network or HTTP failures show the same sheet with a generic HTTP
                            // error message.
                            BottomSheetDuplaEscolhaDialog mBottomDifficultListAuth = BottomSheetDuplaEscolhaDialog.newInstance(getString(R.string.dificuldade_listar_guia)
                                    , getString(R.string.http_error)
                                    , getString(R.string.ok), null, 0, true);
                            mBottomDifficultListAuth.setCaller(AutorizacoesActivity.this);
                            mBottomDifficultListAuth.show(getSupportFragmentManager(), "bottomSheetDuplaEscolha");

                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed(true);
    }

    @Override
    public void onClick(AutorizacaoEntity.Data autorizacao) {
        Intent intent = new Intent(AutorizacoesActivity.this, AutorizacoesDetalhesActivity.class);
        //Enviando os dados para a activity de detalhes
        intent.putExtra("Autorizacao", autorizacao);
        startActivity(intent);
    }

    /**
     * The UI work is moved to the main thread. The activity unregisters before re-posting, so it
     * does not receive its own BackPressedEB again and loop, and then it closes itself.
     */
    public void onEvent(final BackPressedEB backPressedEB) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (backPressedEB != null && backPressedEB.isBack()) {
                    BackPressedEB backPressedEB = new BackPressedEB(true);
                    EventBus.getDefault().unregister(AutorizacoesActivity.this);
                    EventBus.getDefault().post(backPressedEB);
                    onBackPressed();
                }
            }
        });
    }

    @Override
    public void respostaOk(int tag) {
        onBackPressed();
    }

    @Override
    public void respostaCancelar(int tag) {

    }
}
