/*
 * Lists the providers returned by the server for the search in the extra, loading pages on demand
 * through newPage, which the adapter calls back through IGuiaConsultaResponseCaller. mRequest is
 * shared state: its page field is overwritten with each requested page before being sent. Row taps
 * show a provider's addresses or its full lists, or toggle a favourite on the server, with
 * messages through ShowWarningMessage. An expired session is renewed with atualizaLogin and the
 * same call is repeated.
 */
package br.com.ralbenia.cliente;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import br.com.ralbenia.cliente.adapter.GuiaConsultaResponseAdapter;
import br.com.ralbenia.cliente.adapter.IGuiaConsultaResponseCaller;
import br.com.ralbenia.cliente.entity.DefaultResponseEntity;
import br.com.ralbenia.cliente.entity.GuiaConsultaRequestEntity;
import br.com.ralbenia.cliente.entity.GuiaConsultaResponseEntity;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;
import br.com.ralbenia.cliente.helper.ShowWarningMessage;
import br.com.ralbenia.cliente.layout.AlertScreenCustom;
import br.com.ralbenia.cliente.layout.TitleCustom;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Providers found for the search built by GuiaMedicoFragment (extra "request"), 20 a page.
 */
public class GuiaConsultaActivity extends ProgressAppCompatActivity implements IGuiaConsultaResponseCaller {

    private GuiaConsultaRequestEntity mRequest;
    private GuiaConsultaResponseAdapter mAdapter;
    private ListView mListView;
    private AlertScreenCustom mAlertScreen;
    /**
     * The page asked last; the adapter asks again for it on each bind of the last row.
     */
    private int mPaginaSolicitada = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guia_consulta, getString(R.string.guia_medico_sub_titulo));
        TitleCustom.setTitle(this, getString(R.string.guia_medico_sub_titulo));

        mRequest = (GuiaConsultaRequestEntity) getIntent().getSerializableExtra("request");

        mAlertScreen = findViewById(R.id.alert_screen);
        mListView = findViewById(R.id.list_guia_consulta);
        // The star (favourite toggle) is shown on every row.
        mAdapter = new GuiaConsultaResponseAdapter(this, 0, new ArrayList<GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador>(), true, this);
        mListView.setAdapter(mAdapter);

        // Without a request extra no page is fetched.
        if (mRequest != null) {
            showProgress();
            newPage(mRequest.page);
        }
    }

    @Override
    public void newPage(final int page) {
        // Guards against repeats, since the adapter asks for the last page on each bind. With
        // mPaginaSolicitada at 3, newPage(3) returns at once and only newPage(4) goes out. A null
        // request also returns.
        if (mRequest == null || page <= mPaginaSolicitada) return;
        mPaginaSolicitada = page;
        mRequest.page = page;
        mGlobals.mSyncService.getGuiaConsulta(Globals.hashLogin, mRequest, new Callback<GuiaConsultaResponseEntity>() {
            @Override
            public void success(GuiaConsultaResponseEntity entity, Response response) {
                hideProgress();
                if (entity != null && entity.Result == Globals.RESULT_SUCCESS && entity.Data != null) {
                    mAdapter.setData(entity.Data.page, entity.Data.prestadores);
                    // The alert depends on the adapter's total count after setData, not on this
                    // response alone.
                    boolean vazio = mAdapter.getCount() == 0;
                    mAlertScreen.setText(getString(R.string.nenhum_registro_encontrado));
                    mAlertScreen.setVisibility(vazio ? View.VISIBLE : View.GONE);
                    mListView.setVisibility(vazio ? View.GONE : View.VISIBLE);
                } else if (entity != null && entity.Result == Globals.RESULT_TOKEN_INVALID) {
                    // Lowering the mark lets the retry pass the guard: page 3 sets it back to 2,
                    // so newPage(3) after the new login is sent again.
                    mPaginaSolicitada = page - 1;
                    atualizaLogin(true, new IAtualizaLoginCaller() {
                        @Override
                        public void success() {
                            newPage(page);
                        }
                    });
                } else {
                    // After an error the mark keeps this page, so the same page is not asked for
                    // again; the adapter is flagged final.
                    mAdapter.setFinal(true);
                    new ShowWarningMessage(GuiaConsultaActivity.this, entity != null && !TextUtils.isEmpty(entity.Message) ? entity.Message : getString(R.string.http_error));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                mAdapter.setFinal(true);
                mGlobals.showMessageService(GuiaConsultaActivity.this, error);
            }
        });
    }

    @Override
    public void onClick(GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador p) {
        // Each address becomes bairro, then " - cidade / UF" when a city is present, then its
        // phones on the next line when getTelefones gives any. Addresses are separated by a blank
        // line, so two addresses without phones give two such lines with an empty line between
        // them.
        StringBuilder enderecos = new StringBuilder();
        if (p.prestador.enderecos != null) {
            for (GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador.Prestador.Enderecos endereco : p.prestador.enderecos) {
                if (enderecos.length() > 0) enderecos.append("\n\n");
                enderecos.append(endereco.bairro);
                if (endereco.cidade != null)
                    enderecos.append(" - ").append(endereco.cidade.nmCidade).append(" / ").append(endereco.cidade.sgUF);
                String telefone = GuiaConsultaResponseAdapter.getTelefones(endereco.fonesWhatsApp);
                if (!TextUtils.isEmpty(telefone)) enderecos.append("\n").append(telefone);
            }
        }
        new ShowWarningMessage(this, p.prestador.nomePrestador, enderecos.toString());
    }

    @Override
    public void onClickFavorito(final GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador p, final IGuiaConsultaReturnCaller caller) {
        if (p == null) return;
        // The current favorito value goes to the server. The caller learns the outcome through
        // onReturnFavorito; on an expired token it is not called until the retried request
        // answers.
        mGlobals.mSyncService.postGuiaMedicoFavorito(Globals.hashLogin, p.prestador.codigoPrestador, p.prestador.favorito, new Callback<DefaultResponseEntity>() {
            @Override
            public void success(DefaultResponseEntity entity, Response response) {
                if (entity != null && entity.Result == Globals.RESULT_TOKEN_INVALID) {
                    atualizaLogin(true, new IAtualizaLoginCaller() {
                        @Override
                        public void success() {
                            onClickFavorito(p, caller);
                        }
                    });
                    return;
                }
                boolean sucesso = entity != null && entity.Result == Globals.RESULT_SUCCESS;
                caller.onReturnFavorito(sucesso);
                if (!sucesso)
                    new ShowWarningMessage(GuiaConsultaActivity.this, entity != null && !TextUtils.isEmpty(entity.Message) ? entity.Message : getString(R.string.http_error));
            }

            @Override
            public void failure(RetrofitError error) {
                caller.onReturnFavorito(false);
                mGlobals.showMessageService(GuiaConsultaActivity.this, error);
            }
        });
    }

    @Override
    public void onClickVerTodos(int tipo, GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador p) {
        if (p == null) return;
        // tipo 1 shows the specialties, 2 the practice areas, and any other value the service
        // groups.
        String texto = tipo == 1 ? p.prestador.especialidadesFormatadas
                : tipo == 2 ? p.prestador.areaAtuacaoFormatada
                : p.prestador.gruposServicoFormatados;
        new ShowWarningMessage(this, p.prestador.nomePrestador, texto);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed(true);
    }
}
