/*
 * Lets the user pick a beneficiary card, then opens the screen chosen by the "idTela" extra for
 * that card. It has two modes. Telemedicine screen ids load a card list from the sync service and
 * route each pick to a telemedicine activity, closing this screen afterwards. Every other id lists
 * the logged-in user's beneficiaries and routes each pick by screen id, sending authorization
 * flows through a registration-confirmation dialog first. The share action renders the front and
 * back card fragments into offscreen containers, asks for consent, records the acceptance on the
 * server, and then draws four view snapshots into one PNG to share or save.
 */
package br.com.ralbenia.cliente;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import br.com.ralbenia.cliente.adapter.ISelecaoCarteiraCaller;
import br.com.ralbenia.cliente.adapter.ISelecaoCarteiraTelemedicinaCaller;
import br.com.ralbenia.cliente.adapter.SelecaoCarteiraAdapter;
import br.com.ralbenia.cliente.adapter.SelecaoCarteiraAdapterTelemedicina;
import br.com.ralbenia.cliente.dialog.CompartilharBaixarDialog;
import br.com.ralbenia.cliente.dialog.DadosCadastraisDialogFragment;
import br.com.ralbenia.cliente.dialog.IDadosCadastraisDialogCaller;
import br.com.ralbenia.cliente.dialog.MaisInformacoesPopup;
import br.com.ralbenia.cliente.dialog.NewDuplaEscolhasDialog;
import br.com.ralbenia.cliente.dialog.TermoCompartilhamentoDialog;
import br.com.ralbenia.cliente.domain.BackPressedEB;
import br.com.ralbenia.cliente.entity.AceiteEntity;
import br.com.ralbenia.cliente.entity.BeneficiarioEntity;
import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.entity.SelecaoDependenteResponseEntity;
import br.com.ralbenia.cliente.fragment.CarteiraVirtualFrenteUnimedFragment;
import br.com.ralbenia.cliente.fragment.CarteiraVirtualVersoUnimedFragment;
import br.com.ralbenia.cliente.fragment.NavigationDrawerFragment;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.LoadCarteira;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;
import br.com.ralbenia.cliente.helper.ShareHelper;
import br.com.ralbenia.cliente.helper.ShowWarningMessage;
import br.com.ralbenia.cliente.layout.TitleCustom;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SelecaoCarteiraActivity extends CarteiraActivity implements ISelecaoCarteiraCaller, ISelecaoCarteiraTelemedicinaCaller, IDadosCadastraisDialogCaller {

    /**
     * Regular-mode adapter. onCreate creates only one of the two adapters, so this stays null in
     * telemedicine mode, and loadDependentes checks for that.
     */
    private SelecaoCarteiraAdapter mAdapter;
    /**
     * Telemedicine-mode adapter, filled asynchronously by getListaCarteirasTelemedicina.
     */
    private SelecaoCarteiraAdapterTelemedicina mAdapterTelemedicina;
    private ListView mListView;

    /**
     * Field containers for the shared front and back images, bound only in regular mode. The
     * LoadCarteira callbacks in compartilhaImage fill them.
     */
    private LinearLayout mLlCampos;
    private LinearLayout mLlCamposVerso;
    private LinearLayout ll_mais_informacoes;
    private LinearLayout ll_mais_informacoes_verso;

    private CarteiraVirtualFrenteUnimedFragment mCarteiraFrente;
    private CarteiraVirtualVersoUnimedFragment mCarteiraVerso;
    private CarteiraVirtualFrenteUnimedFragment mFragmentCarteiraFrente;

    /**
     * Beneficiary held while the registration form is open, so onActivityResult can replay the
     * selection when the form returns with RESULT_OK.
     */
    private BeneficiarioEntity mOnReturnBeneficiario;
    /**
     * MediaStore entry created for sharing. It is deleted and cleared on the share result or in
     * the next onResume, whichever runs first with it set.
     */
    private Uri bitmapUri;

    /**
     * Request codes that onActivityResult uses to tell the share chooser, the registration form
     * and the document picker apart.
     */
    private final int SHARE_REQUEST_CODE = 321;
    private final int RETURN_CADASTRO = 1;

    /**
     * Telemedicine extras read in onCreate and passed on unchanged to the scheduling screen in
     * openTelemedicina.
     */
    public String mIdEspecialidade;

    public long mIdMedico;
    public boolean mReagendar;

    public int mTipoAtendimento;

    public boolean mAgendado;

    private BeneficiarioEntity mBeneficiario;
    private int mTelaId;

    private final int WRITE_REQUEST_CODE = 123;

    /**
     * Last composite card image. The share dialog builds it and saveFilePNG writes it after the
     * document picker returns, so it must outlive that round trip.
     */
    private Bitmap result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecao_carteira, getString(R.string.analytics_selecao_carteira));
        Intent intent = getIntent();
        if (intent != null) {
            // With no "idTela" extra the id is 0, and getTextoBotao and onClick fall through to
            // their default branches.
            mTelaId = intent.getIntExtra("idTela", 0);

            mBeneficiario = (BeneficiarioEntity) intent.getSerializableExtra("beneficiario");//Pego o dependente para já abrir no caso de ser dependente
        }

        TitleCustom.setTitle(this, getTitulo());

        // Stops setup before any adapter or view is bound when the login is not valid.
        if (!mGlobals.validaLogin()) {
            NavigationDrawerFragment.onClickSair(mGlobals, this, true);
            return;
        }

        // Telemedicine mode: these three ids take the server-driven list instead of the local
        // beneficiaries.
        if (mTelaId == DrawerLayoutEntity.ID_TELEMEDICINA_MINHAS_CONSULTAS ||
                mTelaId == DrawerLayoutEntity.ID_TELEMEDICINA_PRONTO_ATENDIMENTO ||
                mTelaId == DrawerLayoutEntity.ID_TELEMEDICINA
        ) {

            mTipoAtendimento = intent.getIntExtra("tipoAtendimento", 0);
            mAgendado = intent.getBooleanExtra("agendado", false);
            mReagendar = intent.getBooleanExtra("telemedicina_reagendar", false);
            mIdEspecialidade = intent.getStringExtra("telemedicina_specialty_id");
            mIdMedico = intent.getLongExtra("telemedicina_doctor_id", 0);

            // Starts with an empty list. The service callback replaces it, so the screen is
            // briefly empty while the progress wheel shows.
            mAdapterTelemedicina = new SelecaoCarteiraAdapterTelemedicina(this, new ArrayList<SelecaoDependenteResponseEntity.Data>(), mTelaId, this);
            mListView = findViewById(R.id.list_extrato);
            mListView.setAdapter(mAdapterTelemedicina);
            getListaCarteirasTelemedicina();

        } else {
            // The adapter receives the button caption for this screen id. Unlisted ids get an
            // empty caption.
            mAdapter = new SelecaoCarteiraAdapter(this, new ArrayList<BeneficiarioEntity>(), getTextoBotao(), mTelaId, this);
            mListView = findViewById(R.id.list_extrato);
            mListView.setAdapter(mAdapter);

            mLlCampos = findViewById(R.id.ll_campos);
            mLlCamposVerso = findViewById(R.id.ll_campos_verso);
            ll_mais_informacoes = findViewById(R.id.ll_mais_informacoes);
            ll_mais_informacoes_verso = findViewById(R.id.ll_mais_informacoes_verso);
            // Must run after the views above are bound, because it can route straight into a
            // beneficiary screen.
            startActivityBeneficiario();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers only once, since onStart runs again each time the activity comes back into
        // view.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, which is guarded against double registration.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads beneficiaries on every resume so the list reflects any change made in screens
        // opened from here. It does nothing in telemedicine mode, where mAdapter is null.
        loadDependentes();

        // Removes the temporary gallery image once the user is back from the share chooser. This
        // covers the case where onActivityResult returned early because the result was not
        // RESULT_OK.
        if (bitmapUri != null) {
            getContentResolver().delete(bitmapUri, null, null);
            bitmapUri = null;
        }
    }

    private void loadDependentes() {
        if (Globals.mLogin != null && Globals.mLogin.Data != null && mAdapter != null)
            mAdapter.setData(Globals.getListaBeneficiarios(mTelaId));
    }

    private String getTitulo() {
        String titulo = "";
        // This screen id uses a fixed title. The others ask Globals for the service description,
        // and an empty result falls back to the generic "select card" string.
        if (mTelaId == DrawerLayoutEntity.ID_TOKEN_NPS_ODONTO) {
            titulo = getString(R.string.atendimentos);
        } else {
            titulo = Globals.getDescricaoServico(mGlobals, mTelaId);
        }
        return TextUtils.isEmpty(titulo) ? getString(R.string.selecione_carteira) : titulo;
    }

    private String getTextoBotao() {
        // Maps the screen id to the list button caption. Both request-style ids share one caption,
        // and the two card ids share another.
        switch (mTelaId) {
            case DrawerLayoutEntity.ID_EXTRATO_UTILIZACAO:
                return getString(R.string.exibir_extrato);
            case DrawerLayoutEntity.ID_COPARTICIPACAO:
                return getString(R.string.exibir_fator_moderador);
            case DrawerLayoutEntity.ID_SOLICITACAO_SEGUNDA_VIA_CARTAO:
                return getString(R.string.solicitar);
            case DrawerLayoutEntity.ID_SOLICITACAO_AUTORIZACAO:
                return getString(R.string.solicitar);
            case DrawerLayoutEntity.ID_AUTORIZACOES_E_SOLICITACAO:
                return getString(R.string.minhas_autorizacoes);
            case DrawerLayoutEntity.ID_CARTEIRA_DENTAL:
            case DrawerLayoutEntity.ID_CARTEIRA_VIRTUAL:
                return getString(R.string.exibir_carteira);
            case DrawerLayoutEntity.ID_AGENDAMENTO:
                return getString(R.string.minhas_consultas);
            case DrawerLayoutEntity.ID_RESULTADO_EXAMES:
                return getString(R.string.exibir_resultado_exames);
            case DrawerLayoutEntity.ID_AUTORIZACAO:
            case DrawerLayoutEntity.ID_CHECKIN_AGENDAMENTO:
                return getString(R.string.exibir);
            case DrawerLayoutEntity.ID_TELEMEDICINA:
                return getString(R.string.acessar);
            case DrawerLayoutEntity.ID_TOKEN_NPS_ODONTO:
                return getString(R.string.meus_atendimentos);
            default:
                return "";
        }
    }

    @Override
    public void onBackPressed() {
        // Delegates to a CarteiraActivity overload with true. Its meaning is defined there.
        super.onBackPressed(true);
    }

    /**
     * Regular-mode selection handler. The screen id picks the target activity, and any id not
     * listed opens the virtual card. The three authorization ids go through
     * startSolicitacaoAutorizacao, which returns null when it shows the registration dialog
     * instead. In that case nothing is started here, and the dialog's caller methods below retry
     * this method later. numero and senha are not used in this body.
     */
    @Override
    public void onClick(BeneficiarioEntity beneficiario, String numero, String senha) {
        Intent intent = null;
        if (mTelaId == DrawerLayoutEntity.ID_EXTRATO_UTILIZACAO) {
            intent = new Intent(this, ExtratoActivity.class);
        } else if (mTelaId == DrawerLayoutEntity.ID_AGENDAMENTO) {
            intent = new Intent(this, AgendamentosActivity.class);
        } else if (mTelaId == DrawerLayoutEntity.ID_TOKEN_NPS_ODONTO) {
            intent = new Intent(this, NpsAtendimentosActivity.class);
        } else if (mTelaId == DrawerLayoutEntity.ID_COPARTICIPACAO) {
            intent = new Intent(this, DemonstrativoCoparticipacaoActivity.class);
        } else if (mTelaId == DrawerLayoutEntity.ID_RESULTADO_EXAMES) {
            intent = new Intent(this, ResultadoExamesActivity.class);
        } else if (mTelaId == DrawerLayoutEntity.ID_SOLICITACAO_SEGUNDA_VIA_CARTAO) {
            intent = new Intent(this, SegundaViaMotivosActivity.class);
        } else if (mTelaId == DrawerLayoutEntity.ID_AUTORIZACAO) {
            intent = startSolicitacaoAutorizacao(beneficiario, DrawerLayoutEntity.ID_AUTORIZACAO);
        } else if (mTelaId == DrawerLayoutEntity.ID_SOLICITACAO_AUTORIZACAO) {
            intent = startSolicitacaoAutorizacao(beneficiario, DrawerLayoutEntity.ID_SOLICITACAO_AUTORIZACAO);
        } else if (mTelaId == DrawerLayoutEntity.ID_CARTEIRA_DENTAL) {
            intent = new Intent(this, CarteiraDentalActivity.class);
        } else if (mTelaId == DrawerLayoutEntity.ID_CHECKIN_AGENDAMENTO) {
            intent = new Intent(this, CheckinAgendamentoActivity.class);
        } else if (mTelaId == DrawerLayoutEntity.ID_AUTORIZACOES_E_SOLICITACAO) {
            intent = startSolicitacaoAutorizacao(beneficiario, DrawerLayoutEntity.ID_AUTORIZACOES_E_SOLICITACAO);
        } else {
            intent = new Intent(this, CarteiraVirtualActivity.class);
        }
        if (intent != null) {
            // Every target receives the chosen beneficiary under the same "beneficiario" key.
            intent.putExtra("beneficiario", beneficiario);

            startActivity(intent);
        }
    }

    /**
     * Telemedicine selection handler. The server can attach a modal to a card. When it does, the
     * user must confirm it before the card opens, and cancelling leaves the user on this screen.
     */
    @Override
    public void onClick(final SelecaoDependenteResponseEntity.Data carteira) {
        if (carteira.modal == null) {
            openTelemedicina(carteira);
            return;
        }

        // Title, description and both button captions all come from the server response. The final
        // false is passed to the dialog as given.
        NewDuplaEscolhasDialog dialog = NewDuplaEscolhasDialog.newInstance(carteira.modal.titulo, carteira.modal.descricao, carteira.modal.botaoNao.descricao, carteira.modal.botaoSim.descricao, false);
        dialog.setCaller(new NewDuplaEscolhasDialog.iResponse() {

            @Override
            public void respostaOk() {
                openTelemedicina(carteira);
            }

            @Override
            public void respostaCancelar() {
            }
        });

        dialog.show(getSupportFragmentManager(), "modalSelecaoDependentes");
    }

    /**
     * Builds the telemedicine intent from the screen id and mTipoAtendimento. Type 3 under
     * ID_TELEMEDICINA goes to the consultations list, type 1 goes to scheduling with the
     * reschedule, specialty and doctor extras, and any other type goes to the consultation screen.
     * The consultation screen gets a beneficiary only when the card has a non-empty
     * id_responsavel.
     */
    private void openTelemedicina(SelecaoDependenteResponseEntity.Data carteira) {
        Intent intent = null;
        if (mTelaId == DrawerLayoutEntity.ID_TELEMEDICINA_MINHAS_CONSULTAS) {
            intent = new Intent(this, TelemedicinaMinhasConsultaMKActivity.class);
            // Each beneficiary built here takes card number and name from the server card, plus
            // the logged-in plan type, with both flags false.
            intent.putExtra("beneficiario", new BeneficiarioEntity(carteira.carteira, carteira.nome, Globals.getTipoPlanoLogado(), false, false));
        } else if (mTelaId == DrawerLayoutEntity.ID_TELEMEDICINA_PRONTO_ATENDIMENTO) {
            intent = new Intent(this, TelemedicinaConsultaActivity.class);
            intent.putExtra("tipoAtendimento", mTipoAtendimento);
            intent.putExtra("agendado", mAgendado);
            if (!TextUtils.isEmpty(carteira.id_responsavel)) {
                intent.putExtra("beneficiario", new BeneficiarioEntity(carteira.carteira, carteira.nome, Globals.getTipoPlanoLogado(), false, false));
            }
        } else if (mTelaId == DrawerLayoutEntity.ID_TELEMEDICINA) {
            if (mTipoAtendimento == 3) {
                intent = new Intent(this, TelemedicinaMinhasConsultaMKActivity.class);
                intent.putExtra("beneficiario", new BeneficiarioEntity(carteira.carteira, carteira.nome, Globals.getTipoPlanoLogado(), false, false));
            } else {
                if (mTipoAtendimento == 1) {
                    intent = new Intent(this, AddAgendamentosActivity.class);
                    intent.putExtra("telemedicina", true);
                    intent.putExtra("beneficiario", new BeneficiarioEntity(carteira.carteira, carteira.nome, Globals.getTipoPlanoLogado(), false, false));
                    intent.putExtra("telemedicina_reagendar", mReagendar);
                    intent.putExtra("telemedicina_specialty_id", mIdEspecialidade);
                    intent.putExtra("telemedicina_doctor_id", mIdMedico);
                } else {
                    intent = new Intent(this, TelemedicinaConsultaActivity.class);
                    intent.putExtra("tipoAtendimento", mTipoAtendimento);
                    intent.putExtra("agendado", mAgendado);

                    if (!TextUtils.isEmpty(carteira.id_responsavel)) {
                        intent.putExtra("beneficiario", new BeneficiarioEntity(carteira.carteira, carteira.nome, Globals.getTipoPlanoLogado(), false, false));
                    }
                }
            }
        }

        startActivity(intent);
        // Closes the selection screen, so going back from the telemedicine screen skips it.
        finish();
    }

    /**
     * When the branch check is true and registration data is not yet confirmed, shows the
     * registration dialog with this activity as caller and returns null. Otherwise returns an
     * authorization intent carrying the given service id. Callers must handle the null.
     */
    private Intent startSolicitacaoAutorizacao(BeneficiarioEntity beneficiario, int servicoID) {
        Intent intent = null;
        if (mGlobals.isFilialFatima() && !mGlobals.getDadosCadastraisConfirm())
            DadosCadastraisDialogFragment.newInstance(this, beneficiario).show(getSupportFragmentManager(), "ConsultaFragment");
        else {
            intent = new Intent(this, AutorizacoesActivity.class);
            intent.putExtra("servicoID", servicoID);
            intent.putExtra("beneficiario", beneficiario);
        }
        return intent;
    }

    @Override
    public void onClickCompartilhar(BeneficiarioEntity beneficiario) {
        // The secondary button's action also depends on the screen id. It opens a new appointment,
        // or a new authorization request (note the request service id, not the screen id). For any
        // other screen it starts the share flow.
        if (mTelaId == DrawerLayoutEntity.ID_AGENDAMENTO) {
            Intent intent = new Intent(this, AddAgendamentosActivity.class);
            intent.putExtra("beneficiario", beneficiario);
            startActivity(intent);
        } else if (mTelaId == DrawerLayoutEntity.ID_AUTORIZACOES_E_SOLICITACAO) {
            Intent intent = startSolicitacaoAutorizacao(beneficiario, DrawerLayoutEntity.ID_SOLICITACAO_AUTORIZACAO);
            if (intent != null)
                startActivity(intent);
        } else
            compartilhaImage(beneficiario);
    }

    /**
     * Puts fresh front and back card fragments into the share containers, replacing any from an
     * earlier share. Each fragment reports its detail rows through LoadCarteira.
     */
    private void compartilhaImage(BeneficiarioEntity beneficiario) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        mCarteiraFrente = CarteiraVirtualFrenteUnimedFragment.newInstance(beneficiario.carteira, true);
        fragmentManager.beginTransaction().replace(R.id.fl_compartilhar_frente, mCarteiraFrente).commit();
        mCarteiraFrente.setLoadCarteira(new LoadCarteira() {
            @Override
            public void onLoadCarteira(List<MaisInformacoesPopup.ViewHolder> viewHolders) {
                // Clears rows from an earlier share first. A row gets two columns only when both
                // values are non-empty, gets one column when only valor1 has text, and is dropped
                // otherwise.
                mLlCampos.removeAllViews();
                if (viewHolders != null && viewHolders.size() > 0) {
                    for (MaisInformacoesPopup.ViewHolder viewHolder : viewHolders) {
                        if (!TextUtils.isEmpty(viewHolder.valor1) && !TextUtils.isEmpty(viewHolder.valor2)) {
                            fillLayoutDuasColunas(mLlCampos, viewHolder.valor1, viewHolder.lbl1, viewHolder.valor2, viewHolder.lbl2);
                        } else {
                            if (viewHolder.valor1 != null && viewHolder.valor1.length() > 0) {
                                fillLayoutUmaColuna(mLlCampos, viewHolder.valor1, viewHolder.lbl1);
                            }
                        }

                    }
                }
                // INVISIBLE rather than GONE, so the block keeps its size for the snapshot taken
                // later.
                ll_mais_informacoes.setVisibility(View.INVISIBLE);

                //Para a altura do verso ficar igual ao tamanho do frente
                int height = mCarteiraFrente.getHeight();
                // The back is set to twice the front height. For example, a front of 300 px gives
                // the back 600 px.
                height *= 2;
                mCarteiraVerso.setHeight(height);
            }
        });

        // Back card. Its load callback is what moves the flow on to the consent dialog.
        mCarteiraVerso = CarteiraVirtualVersoUnimedFragment.newInstance(beneficiario.carteira, true);
        fragmentManager.beginTransaction().replace(R.id.fl_compartilhar_verso, mCarteiraVerso).commit();
        mCarteiraVerso.setLoadCarteira(new LoadCarteira() {
            @Override
            public void onLoadCarteira(List<MaisInformacoesPopup.ViewHolder> viewHolders) {
                mLlCamposVerso.removeAllViews();
                if (viewHolders != null && viewHolders.size() > 0) {
                    for (MaisInformacoesPopup.ViewHolder viewHolder : viewHolders) {

                        if (!TextUtils.isEmpty(viewHolder.valor1) && !TextUtils.isEmpty(viewHolder.valor2)) {
                            fillLayoutDuasColunas(mLlCamposVerso, viewHolder.valor1, viewHolder.lbl1, viewHolder.valor2, viewHolder.lbl2);
                        } else {
                            if (viewHolder.valor1 != null && viewHolder.valor1.length() > 0) {
                                fillLayoutUmaColuna(mLlCamposVerso, viewHolder.valor1, viewHolder.lbl1);
                            }
                        }

                    }
                    // Consent is requested only when the back produced at least one row. An empty
                    // or null list shows the share error instead.
                    termoConsentimento();
                } else
                    new ShowWarningMessage(SelecaoCarteiraActivity.this, getResources().getString(R.string.erro_compartilhamento));
                ll_mais_informacoes_verso.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * On acceptance, records a consent of type 2 for the first login entry (its pessoaId and
     * card), with the current time as the date. A successful result then offers share or download.
     * Declining does nothing.
     */
    private void termoConsentimento() {
        TermoCompartilhamentoDialog dialog = TermoCompartilhamentoDialog.newInstance();
        dialog.setCaller(new TermoCompartilhamentoDialog.iResponse() {
            @Override
            public void resposta(boolean aceito) {
                if (aceito) {
                    showProgressWheel();
                    int tipo = 2;
                    AceiteEntity.AceiteRequest request = new AceiteEntity().new AceiteRequest();
                    request.tipo = tipo;
                    request.pessoaId = Globals.mLogin.Data.get(0).pessoaId;
                    request.detalhe = Globals.mLogin.Data.get(0).carteira;

                    // The timestamp is formatted as day/month/year hours:minutes:seconds. Parsing
                    // it back drops the milliseconds, and a parse failure leaves the unmodified
                    // current date in place.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    Date data = new Date();

                    try {
                        data = dateFormat.parse(dateFormat.format(data));

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    request.data = dateFormat.format(data);

                    mGlobals.mSyncService.postAceiteTermo(Globals.hashLogin, request, new Callback<AceiteEntity>() {
                        @Override
                        public void success(AceiteEntity aceiteEntity, Response response) {

                            hideProgress();
                            // Only RESULT_SUCCESS continues. Any other result shows the server
                            // message, or null when the body is missing.
                            if (aceiteEntity != null && aceiteEntity.Result == Globals.RESULT_SUCCESS) {
                                CompartilharBaixarDialog dialog = CompartilharBaixarDialog.newInstance();
                                dialog.setCaller(new CompartilharBaixarDialog.iResponse() {
                                    @Override
                                    public void resposta(boolean compartilhar) {
                                        // Snapshots the front card, the front extra-info block,
                                        // the back card and the back extra-info block, in that
                                        // order.
                                        Bitmap[] bitmap = new Bitmap[4];
                                        View v = getWindow().getDecorView().findViewById(R.id.fl_compartilhar_frente);
                                        bitmap[0] = ShareHelper.getBitmapFromView(v);

                                        View v1 = getWindow().getDecorView().findViewById(R.id.fl_compartilhar_mais_informacoes_frente);
                                        bitmap[1] = ShareHelper.getBitmapFromView(v1);

                                        View v2 = getWindow().getDecorView().findViewById(R.id.fl_compartilhar_verso);
                                        bitmap[2] = ShareHelper.getBitmapFromView(v2);

                                        View v3 = getWindow().getDecorView().findViewById(R.id.cl_mais_informacoes_verso);
                                        bitmap[3] = ShareHelper.getBitmapFromView(v3);

                                        // Two columns: front and its info on the left, back and
                                        // its info on the right. Width is front width plus back
                                        // width, and height is the taller column. For example, a
                                        // 600x300 front with 200 of info and a 600x350 back with
                                        // 100 of info give 1200 by max(500, 450) = 500. Only the
                                        // card widths set the offsets, so a wider info block
                                        // spills into the next column or past the edge.
                                        result = Bitmap.createBitmap(bitmap[0].getWidth()+bitmap[2].getWidth(),
                                                Math.max(bitmap[0].getHeight()+bitmap[1].getHeight(), bitmap[2].getHeight()+bitmap[3].getHeight()),
                                                Bitmap.Config.ARGB_8888);

                                        Canvas canvas = new Canvas(result);
                                        // White fill shows below the shorter column.
                                        canvas.drawColor(Color.WHITE);
                                        canvas.drawBitmap(bitmap[0], 0f, 0f, null);
                                        canvas.drawBitmap(bitmap[1], 0f, bitmap[0].getHeight(), null);
                                        canvas.drawBitmap(bitmap[2], bitmap[0].getWidth(), 0f, null);
                                        canvas.drawBitmap(bitmap[3], bitmap[0].getWidth(), bitmap[2].getHeight(), null);

                                        if(compartilhar) {
                                            // Inserts the composite into the shared image store
                                            // and keeps its Uri, so the entry can be deleted once
                                            // sharing returns.
                                            String stringUri = MediaStore.Images.Media.insertImage(getContentResolver(), result, "/Carteirinha" + Calendar.getInstance().getTime() + ".png", null);
                                            bitmapUri = Uri.parse(stringUri);
                                            compartilhar();
                                        } else {
                                            saveFile();
                                        }
                                    }
                                });
                                dialog.show(getSupportFragmentManager(), "AlertDialog");
                            } else {
                                new ShowWarningMessage(SelecaoCarteiraActivity.this, SelecaoCarteiraActivity.this.getString(R.string.alerta), SelecaoCarteiraActivity.this.getString(R.string.ok), R.mipmap.ic_action_alert, aceiteEntity != null ? aceiteEntity.Message : null);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            hideProgress();
                            mGlobals.showMessageService(SelecaoCarteiraActivity.this, error);
                        }
                    });
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "AlertDialog");
    }

    /**
     * Below Android 11 (API 30), writing needs WRITE_EXTERNAL_STORAGE. When it is missing, this
     * call only requests it, with code 98, and does not open the picker. From Android 11 on, no
     * permission is asked and the user picks the destination in the system document creator.
     */
    private void saveFile() {

        String[] permissoes = null;
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
            permissoes = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        if(permissoes != null && !Globals.checkPermission(this, permissoes))
            Globals.requestPermissions(this, permissoes, 98);
        else {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_TITLE, "Carteirinha.png");
            startActivityForResult(intent, WRITE_REQUEST_CODE);
        }
    }

    /**
     * Sends the MediaStore Uri through a chooser. The result comes back under SHARE_REQUEST_CODE,
     * where the temporary entry is deleted.
     */
    private void compartilhar() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
        Intent shareIntent = Intent.createChooser(intent, "Compartilhar");
        startActivityForResult(shareIntent, SHARE_REQUEST_CODE);
    }

    @Override
    public void fillLayoutDuasColunas(LinearLayout linearLayout, String valor1, String label1, String valor2, String label2) {
        // Delegates unchanged to CarteiraActivity, which builds the two-column row.
        super.fillLayoutDuasColunas(linearLayout, valor1, label1, valor2, label2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored for every request code. For sharing, onResume
        // still deletes the temporary image.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case RETURN_CADASTRO:
                // Marks registration confirmed before replaying the stored selection, so the retry
                // can build the authorization intent.
                mGlobals.setDadosCadastraisConfirm(true);
                onClick(mOnReturnBeneficiario, null, null);
                break;
            case WRITE_REQUEST_CODE:
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null)
                        saveFilePNG(uri);
                }
                break;
            case SHARE_REQUEST_CODE:
                if (bitmapUri != null) {
                    getContentResolver().delete(bitmapUri, null, null);
                    bitmapUri = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes the composite from the share dialog into the document the user created. An
     * IOException shows an error toast and skips the success toast.
     */
    private void saveFilePNG(Uri uri) {
        OutputStream fileOutputStream = null;
        try {
            fileOutputStream = getContentResolver().openOutputStream(uri);
            // Writes the last composite built in the share dialog. PNG is lossless, so the quality
            // argument has no effect. Closing the stream completes the document.
            result.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Globals.toastError(this, getString(R.string.falha_ao_gerar_arquivo));
            return;
        }
        Toast.makeText(this, getString(R.string.dowload_sucesso), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setHeight(int height) { //para manter a altura do verso igual ao tamanho de frente
        if (mCarteiraVerso != null) {
            mCarteiraVerso.setHeight(height);

        }
    }

    @Override
    public int getHeight() {
        // Reads mFragmentCarteiraFrente, a separate field from mCarteiraFrente, which
        // compartilhaImage sets.
        return mFragmentCarteiraFrente.getHeight();
    }


    /**
     * When a beneficiary came in the launch intent, skips the choice and goes straight to that
     * beneficiary's screen.
     */
    private void startActivityBeneficiario() {
        if (mBeneficiario == null)
            return;

        onClick(mBeneficiario, null, null);
    }

    @Override
    public void onClickAlterar(Object onReturnObject) {
        Intent intent = new Intent(this, FormularioDinamicoActivity.class);
        intent.putExtra("idTela", DrawerLayoutEntity.ID_ATUALIZACAO_CADASTRAL);
        if (intent.getExtras() != null) {
            startActivityForResult(intent, RETURN_CADASTRO);
            setOnReturnParam(onReturnObject);
        }
    }

    @Override
    public void onClickContinuar(Object onReturnObject) {
        mGlobals.setDadosCadastraisConfirm(true);
        BeneficiarioEntity beneficiario = (BeneficiarioEntity) onReturnObject;
        if (beneficiario != null) {
            onClick(beneficiario, null, null);
        }
    }

    @Override
    public void setOnReturnParam(Object onReturnObject) {
        // The cast throws ClassCastException when the stored object is not a BeneficiarioEntity.
        mOnReturnBeneficiario = (BeneficiarioEntity) onReturnObject;
    }

    @Override
    public Object getOnReturnParam() {
        return mOnReturnBeneficiario;
    }

    @Override
    public int describeContents() {
        // No file descriptors are reported in the parcel contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Fetches the telemedicine card list. The boolean sent is true only for attendance type 1. The
     * progress wheel is hidden on every outcome, and a network failure shows no message.
     */
    private void getListaCarteirasTelemedicina() {

        showProgressWheel();

        mGlobals.mSyncService.getTelemedicinaSelecaoDependente(Globals.hashLogin, mTipoAtendimento == 1, new Callback<SelecaoDependenteResponseEntity>() {
            @Override
            public void success(SelecaoDependenteResponseEntity selecaoDependenteResponseEntity, Response response) {
                hideProgressWheel();
                // Data is set only when it is present. A successful result with null data leaves
                // the list empty.
                if (selecaoDependenteResponseEntity.Result == Globals.RESULT_SUCCESS) {
                    if (selecaoDependenteResponseEntity.Data != null) {
                        mAdapterTelemedicina.setData(selecaoDependenteResponseEntity.Data);
                    }

                } else if (selecaoDependenteResponseEntity.Result == Globals.RESULT_TOKEN_INVALID) {

                    // An invalid token refreshes the login, then fills the list with the data
                    // already in this response rather than fetching again.
                    atualizaLogin(true, new ProgressAppCompatActivity.IAtualizaLoginCaller() {

                        @Override
                        public void success() {
                            if (selecaoDependenteResponseEntity.Data != null) {
                                mAdapterTelemedicina.setData(selecaoDependenteResponseEntity.Data);
                            }
                        }

                    });

                } else {
                    // Any other result shows the server message.
                    new ShowWarningMessage(SelecaoCarteiraActivity.this, selecaoDependenteResponseEntity.Message);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressWheel();
            }
        });

    }

    /**
     * EventBus calls this for each posted BackPressedEB, possibly on the posting thread. Moving to
     * the UI thread makes the back navigation safe to run, and a null event or isBack() false is
     * ignored.
     */
    public void onEvent(final BackPressedEB back) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (back != null && back.isBack())
                    onBackPressed();
            }
        });
    }
}
