/*
 * Runs a four-page wizard that builds one authorization request and sends it to the server. The
 * pages are fragments in a non-swipeable ViewPager. They call back into the activity to fill the
 * shared mSolicitacao request and the mListFiles attachment list, and the activity moves between
 * pages with moveNextViewPager, moveViewPager and the back key. The beneficiary, the request and
 * the attachments survive recreation through the saved-state bundle; attachments are stored there
 * as JSON. Send results and the optional server alert appear in bottom sheets, whose button
 * choices come back through respostaOk and respostaCancelar.
 */
package br.com.ralbenia.cliente;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import br.com.ralbenia.cliente.adapter.AnexoProgressRecyclerViewAdapter;
import br.com.ralbenia.cliente.dialog.BottomSheetDuplaEscolhaDialog;
import br.com.ralbenia.cliente.entity.AlertaSolicitacaoEntity;
import br.com.ralbenia.cliente.entity.BeneficiarioEntity;
import br.com.ralbenia.cliente.entity.SolicitacaoAutorizacaoEntity;
import br.com.ralbenia.cliente.fragment.SolicitacaoDadosPessoaisFragment;
import br.com.ralbenia.cliente.fragment.SolicitacaoInfoMedicasFragment;
import br.com.ralbenia.cliente.fragment.SolicitacaoLocalizacaoFragment;
import br.com.ralbenia.cliente.fragment.SolicitacaoRevisaoFragment;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;
import br.com.ralbenia.cliente.layout.LoadFragment;
import br.com.ralbenia.cliente.layout.NonSwipeableViewPager;
import br.com.ralbenia.cliente.layout.TitleCustom;
import br.com.ralbenia.cliente.layout.ViewPagerAdapter;

import com.badoualy.stepperindicator.StepperIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SolicitacaoAutorizacaoActivity extends ProgressAppCompatActivity
        implements ViewPager.OnPageChangeListener,
        BottomSheetDuplaEscolhaDialog.iBottomSheetDialogCaller {

    /**
     * Page ids, also used as ViewPager positions: init stores them in this order and onBackPressed
     * compares the current position with FRAGMENT_REVISAO, so list order and values must stay
     * equal.
     */
    public static final int FRAGMENT_DADOS_PESSOAIS = 0;
    public static final int FRAGMENT_LOCALIZACAO = 1;
    public static final int FRAGMENT_INFORMACOES_MEDICAS = 2;
    public static final int FRAGMENT_REVISAO = 3;

    /**
     * validaLimiteAnexos compares the attachment count against this limit.
     */
    private static final int ATTACHMENT_MAX = 5;
    private static final int ATTACHMENT_MAX_SAMP = 10;

    /**
     * Read from the "beneficiario" intent extra and overwritten on restore; it can be null when
     * the extra is absent, and then no alert is fetched and enviarSolicitacao refuses to send.
     */
    public BeneficiarioEntity mBeneficiario;
    private NonSwipeableViewPager mViewPager;
    private SolicitacaoAutorizacaoPagerAdapter mPagerAdapter;
    private StepperIndicator mIndicator;
    /**
     * Ordered page ids; its size is the page count for the adapter, the move methods and the back
     * key.
     */
    private ArrayList<Integer> mListFragments;
    /**
     * Saved as JSON under "listFiles"; getListFiles hands out this same list, so changes made by
     * callers act on it directly.
     */
    private List<AnexoProgressRecyclerViewAdapter.Holder> mListFiles; // Lista que poderá ser anexada a solicitação
    /**
     * Created lazily by whichever update method runs first, so it stays null until a page stores
     * data.
     */
    private SolicitacaoAutorizacaoEntity.Request mSolicitacao;

    /**
     * When true, onBackPressed skips the page-by-page return and closes the screen.
     */
    private boolean mSair;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_solicitacao_autorizacao, getString(R.string.analytics_solicitacao_autorizacao));
        TitleCustom.setTitle(this, getString(R.string.nova_solicitacao));

        // getSerializableExtra returns null when the extra is missing, which leaves mBeneficiario
        // null.
        mBeneficiario = (BeneficiarioEntity) getIntent().getSerializableExtra("beneficiario");

        this.mSair = false;

        // init must run here, because onRestoreInstanceState runs after onCreate and calls
        // mPagerAdapter, which init creates.
        init();

        // The alert is fetched only on a fresh start, so it is not shown again when the activity
        // is recreated, and only for a beneficiary, whose card it asks about.
        if (savedInstanceState == null && mBeneficiario != null) {
            getAlertaSolicitacao();
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restored values replace whatever the intent supplied in onCreate.
        mBeneficiario = (BeneficiarioEntity) savedInstanceState.getSerializable("beneficiario");
        mSolicitacao = (SolicitacaoAutorizacaoEntity.Request) savedInstanceState.getSerializable("solicitacao");

        String json = savedInstanceState.getString("listFiles");
        if (!TextUtils.isEmpty(json)) {
            AnexoProgressRecyclerViewAdapter.Holder []array;
            array = mGlobals.gson.fromJson(json, AnexoProgressRecyclerViewAdapter.Holder[].class);

            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList; add and
            // remove in addListaFiles and excluirAnexo need that.
            mListFiles = new ArrayList<>(Arrays.asList(array));
        } else {
            mListFiles = new ArrayList<>();
        }

        // With an invalid login, pages are rebuilt only after the login is renewed. Because
        // getItemPosition returns POSITION_NONE, notifyDataSetChanged recreates every page so it
        // reads the restored request.
        if (!mGlobals.validaLogin()) {
            atualizaLogin(false, new IAtualizaLoginCaller() {
                @Override
                public void success() {
                    // Notifica o adapter para recriar as páginas
                    mPagerAdapter.notifyDataSetChanged();
                }
            });
        } else {
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putSerializable("beneficiario", mBeneficiario);
        outState.putSerializable("solicitacao", mSolicitacao);

        // A null list is saved as an empty JSON array, which restores to an empty list instead of
        // null.
        if (mListFiles == null)
            mListFiles = new ArrayList<>();

        AnexoProgressRecyclerViewAdapter.Holder []array;
        array = mListFiles.toArray(new AnexoProgressRecyclerViewAdapter.Holder[mListFiles.size()]);

        String json = mGlobals.gson.toJson(array);

        outState.putString("listFiles", json);

        super.onSaveInstanceState(outState);
    }

    private void init() {
        mListFragments = new ArrayList<>();
        mListFragments.add(FRAGMENT_DADOS_PESSOAIS);
        mListFragments.add(FRAGMENT_LOCALIZACAO);
        mListFragments.add(FRAGMENT_INFORMACOES_MEDICAS);
        mListFragments.add(FRAGMENT_REVISAO);

        mViewPager = findViewById(R.id.view_pager);
        mPagerAdapter = new SolicitacaoAutorizacaoPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // Only neighbouring pages are kept alive, so getRegisteredFragment may yield null for
        // other pages; the move methods check for that.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.addOnPageChangeListener(this);

        mIndicator = findViewById(R.id.indicator);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setViewPager(mViewPager, 0);
        mIndicator.setStepCount(3);
        mIndicator.setCurrentStep(0);
    }

    /**
     * Appends one attachment entry without checking duplicates or the count limit;
     * validaLimiteAnexos is a separate check.
     */
    public void addListaFiles(String inputName, String filePath, String mimeType,
                              int mimeTipo, int sizeFile, boolean deletavel) {
        // An empty name adds nothing.
        if (!TextUtils.isEmpty(inputName)) {
            if (mListFiles == null)
                mListFiles = new ArrayList<>();

            mListFiles.add(
                new AnexoProgressRecyclerViewAdapter.Holder(
                        inputName,
                        filePath,
                        mimeType,
                        mimeTipo,
                        sizeFile,
                        deletavel));
        }
    }

    /**
     * True when at least one attachment is held.
     */
    public boolean isAnexos() {
        if (mListFiles != null && mListFiles.size() > 0)
            return true;
        else
            return false;
    }

    /**
     * Null counts as zero attachments. Example: with 4 entries 4 < 5 gives true; with 5 entries it
     * gives false.
     */
    public boolean validaLimiteAnexos() {
            boolean retorno = false;

            if ((mListFiles == null) || (mListFiles.size() < ATTACHMENT_MAX))
                retorno = true;

            return retorno;
    }

    /**
     * Stores the encoded file on the request, creating it if needed; an empty string leaves any
     * earlier value in place.
     */
    public void atualizaArquivoBase64(String base64str) {
        if (!TextUtils.isEmpty(base64str)) {
            if (this.mSolicitacao == null)
                this.mSolicitacao = new SolicitacaoAutorizacaoEntity.Request();

            this.mSolicitacao.fileStr64 = base64str;
        }
    }

    /*
    *  Move o viewPager 1 para frente
    */
    public void moveNextViewPager() {
        // Does nothing on the last page. Example with four pages: from position 1 it goes to 2,
        // reloads that page's view if it exists, then shows it.
        if (this.mViewPager != null) {
            int size;
            if (this.mListFragments != null)
                size = this.mListFragments.size();
            else
                size = 1;

            int position = this.mViewPager.getCurrentItem();

            if (position != (size - 1)) {
                position++;

                if ((position >= 0) && (position < size)) {
                    Fragment fragment = mPagerAdapter.getRegisteredFragment(position);
                    if (fragment != null) {

                        Log.i("DebugSaveInstance", "Activity - fragment.loadView");

                        ((LoadFragment) fragment).loadView();
                    }

                    this.mViewPager.setCurrentItem(position);
                }
            }
        }
    }

    /**
     * Positions outside 0..size-1 are ignored; otherwise the target page is reloaded before it
     * becomes current.
     */
    public void moveViewPager(int position) {
        if (this.mViewPager != null) {
            int size;

            if (this.mListFragments != null)
                size = this.mListFragments.size();
            else
                size = 1;

            if ((position >= 0) && (position < size)) {

                Fragment fragment = mPagerAdapter.getRegisteredFragment(position);
                if (fragment != null) {

                    Log.i("DebugSaveInstance", "Activity - fragment.loadView");

                    ((LoadFragment) fragment).loadView();
                }

                this.mViewPager.setCurrentItem(position);
            }
        }
    }

    //
    //  Volta para a página anterior do viewPager; na primeira página, ou ao sair, fecha a tela
    //
    @Override
    public void onBackPressed() {
        if ((mViewPager != null) &&
            (mListFragments != null) &&
            (!mSair)) {

            int size = mListFragments.size();

            int position = mViewPager.getCurrentItem();

            // On the review page, its isSair result decides whether back closes the screen right
            // away instead of returning to the previous page.
            if (position == FRAGMENT_REVISAO) {

                Fragment fragment = mPagerAdapter.getRegisteredFragment(position);
                if ((fragment != null) && (fragment instanceof SolicitacaoRevisaoFragment)) {
                    if (((SolicitacaoRevisaoFragment) fragment).isSair()) {
                        super.onBackPressed();
                        return;
                    }
                }
            }

            // Example: from position 2 this moves to 1; from position 0 it becomes -1, fails the
            // range check and falls through to close the screen.
            position--;

            if ((position >= 0) && (position < size)) {
                moveViewPager(position);
                return;
            }
        }

        super.onBackPressed();
    }

    public void atualizaDadosPessoais(String email, String telefone, SolicitacaoDadosPessoaisFragment.IAtualizarDadosPessoais response) {
        // Both email and phone are required. Name and card number are copied from mBeneficiario
        // when there is one; without it enviarSolicitacao later refuses to send.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(telefone)) {

            if (this.mSolicitacao == null)
                this.mSolicitacao = new SolicitacaoAutorizacaoEntity.Request();

            if (this.mBeneficiario != null) {
                this.mSolicitacao.nome = this.mBeneficiario.nome;
                this.mSolicitacao.carteira = this.mBeneficiario.carteira;
            }
            this.mSolicitacao.email = email;
            this.mSolicitacao.telefone = telefone;

            // The callback gets true only after the fields are stored; on false nothing in the
            // request changes.
            if (response != null)
                response.onResponse(true);

        } else {
            if (response != null)
                response.onResponse(false);
        }
    }

    /**
     * Returns the same object as getSolicitacao; it is null until an update method has run.
     */
    public SolicitacaoAutorizacaoEntity.Request getSolicitacaoAutorizacao() {
        return this.mSolicitacao;
    }

    /**
     * State and city are required and local is optional; an empty local is stored as "" so
     * enviarSolicitacao can append to it.
     */
    public void atualizaLocalizacao(String local, String estado, String cidade, SolicitacaoLocalizacaoFragment.IAtualizarLocalizacao response) {
        if (!TextUtils.isEmpty(estado) && !TextUtils.isEmpty(cidade)) {
            if (this.mSolicitacao == null)
                this.mSolicitacao = new SolicitacaoAutorizacaoEntity.Request();

            this.mSolicitacao.local = (TextUtils.isEmpty(local) ? "":local);

            if (!TextUtils.isEmpty(estado))
                this.mSolicitacao.setEstado(estado);

            if (!TextUtils.isEmpty(cidade))
                this.mSolicitacao.setCidade(cidade);

            if (response != null)
                response.onResponse(true);

        } else {
            if (response != null)
                response.onResponse(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When the field is null, a new empty list is returned and not kept in the field, so additions
     * to it are not retained.
     */
    public List<AnexoProgressRecyclerViewAdapter.Holder> getListFiles() {

        Log.i("DebugSaveInstance", "mListFiles = " +
                ((mListFiles != null && mListFiles.size() > 0) ?
                        "size " + mListFiles.size() : ""));

        return mListFiles == null ? new ArrayList<AnexoProgressRecyclerViewAdapter.Holder>() : mListFiles;
    }

    /**
     * The medical fields are accepted only when at least one attachment exists; the doctor,
     * specialty and notes themselves may be empty.
     */
    public void atualizaInformacoesMedicas(String medico, String especialidade, String observacoes, SolicitacaoInfoMedicasFragment.IAtualizarInformacoesMedicas response) {
        if (mListFiles != null && mListFiles.size() > 0) {

            if (this.mSolicitacao == null)
                this.mSolicitacao = new SolicitacaoAutorizacaoEntity.Request();

            this.mSolicitacao.medico = medico;
            this.mSolicitacao.especialidade = especialidade;
            this.mSolicitacao.observacao = observacoes;

            if (response != null)
                response.onResponse(true);

        } else {
            if (response != null)
                response.onResponse(false);
        }
    }

    public SolicitacaoAutorizacaoEntity.Request getSolicitacao() {
        return this.mSolicitacao;
    }

    /**
     * Deletes the file at holder.pathAnexo, then drops every list entry with that path even when
     * the file could not be deleted; in that case a toast reports the failure. The updated list is
     * returned.
     */
    public List<AnexoProgressRecyclerViewAdapter.Holder> excluirAnexo(AnexoProgressRecyclerViewAdapter.Holder holder) {
        List<AnexoProgressRecyclerViewAdapter.Holder> list = getListFiles();

        if (holder != null && list != null && list.size() > 0) {
            File file = new File(holder.pathAnexo);
            boolean deleted = file.delete();

            // Scanning from the end means a removal never shifts an index that is still to be
            // visited, so repeated entries for the same path are all removed.
            for (int i = list.size()-1; i >= 0 && i != -1; i--) {
                if (i >= 0 && i < list.size()) {
                    if (list.get(i).pathAnexo.equals(holder.pathAnexo))
                        list.remove(i);
                }
            }

            if (!deleted)
                Globals.toastError(this, getString(R.string.falha_deletar_arquivo));
        }

        return list;
    }

    public void enviarSolicitacao(SolicitacaoRevisaoFragment.IEnviarSolicitacao caller) {

        // mSolicitacao is read directly below, so a request must already have been built by the
        // update methods before this is called.
        if (mBeneficiario == null) {
            Globals.toastError(this, getString(R.string.beneficiario_nao_encotrado));

            if (caller != null)
                caller.onResponse(false);

            return;
        }

        String local;
        // The state and city are appended to local only for sending. Example: "Hospital", "SP",
        // "Campinas" become "Hospital / SP / Campinas", and an empty local gives "SP / Campinas".
        // Both callbacks restore the saved text, so a retry does not append them twice.
        final String localInformado = mSolicitacao.local;

        local = mSolicitacao.getEstado();
        if (!TextUtils.isEmpty(local)) {
            mSolicitacao.local += (!TextUtils.isEmpty(mSolicitacao.local) ? (" / " + local) : local);
        }

        local = mSolicitacao.getCidade();
        if (!TextUtils.isEmpty(local)) {
            mSolicitacao.local += (!TextUtils.isEmpty(mSolicitacao.local) ? (" / " + local) : local);
        }

        showProgressWheel();

        mGlobals.mSyncService.postSolicitacaoAutorizacao(Globals.hashLogin, mSolicitacao,
                new Callback<SolicitacaoAutorizacaoEntity.Response>() {
                    @Override
                    public void success(SolicitacaoAutorizacaoEntity.Response response, Response response2) {
                        mSolicitacao.local = localInformado;
                        hideProgressWheel();

                        // There are three outcomes: success shows the protocol, an invalid token
                        // renews the login and sends again, and anything else offers a retry.
                        if (response.Result == Globals.RESULT_SUCCESS) {
                            Globals.logEventAnalyticsSucess(getString(R.string.analytics_solicitacao_autorizacao_enviou_solicitacao), true, SolicitacaoAutorizacaoActivity.this);

                            // A missing protocol is shown as a single space, so the message layout
                            // stays intact.
                            String mensagem = String.format("%s <b>%s</b>.<br><br>%s <b>%s</b>.",
                                    getString(R.string.protocolo_dois_pontos),
                                    response.Data != null && !TextUtils.isEmpty(response.Data.protocolo) ? response.Data.protocolo : " ",
                                    getString(R.string.consulte_andamento_solicitacao_em),
                                    getString(R.string._minhas_solicitacoes)
                            );

                            openBottomSheet(
                                    getString(R.string.solicitacao_enviada_sucesso),
                                    null,
                                    mensagem,
                                    getString(R.string.ver_solicitacoes),
                                    null,
                                    1,
                                    false);

                            if (caller != null)
                                caller.onResponse(true);


                        } else if (response.Result == Globals.RESULT_TOKEN_INVALID) {

                            // The caller gets no answer here; it is passed on to the retried send,
                            // which answers it.
                            atualizaLogin(true, new IAtualizaLoginCaller() {
                                @Override
                                public void success() {
                                    enviarSolicitacao(caller);
                                }
                            });
                        } else {
                            Globals.logEventAnalyticsError(getString(R.string.analytics_solicitacao_autorizacao_enviou_solicitacao), SolicitacaoAutorizacaoActivity.this);

                            // The error sheet offers a retry or a return to editing; respostaOk
                            // and respostaCancelar handle those choices.
                            openBottomSheet(
                                    getString(R.string.desculpe_mas_estamos_dificuldade_enviar_solicitacao),
                                    getString(R.string.por_favor_aguarde_alguns_instantes_tente_enviar_solicitacao_novamente),
                                    null,
                                    getString(R.string.tentar_novamente),
                                    getString(R.string.editar_informacoes),
                                    0,
                                    true);

                            if (caller != null)
                                caller.onResponse(false);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mSolicitacao.local = localInformado;
                        Globals.logEventAnalyticsError(getString(R.string.analytics_solicitacao_autorizacao_enviou_solicitacao), SolicitacaoAutorizacaoActivity.this);

                        hideProgressWheel();

                        openBottomSheet(
                                getString(R.string.desculpe_mas_estamos_dificuldade_enviar_solicitacao),
                                getString(R.string.por_favor_aguarde_alguns_instantes_tente_enviar_solicitacao_novamente),
                                null,
                                getString(R.string.tentar_novamente),
                                getString(R.string.editar_informacoes),
                                0,
                                true);

                        if (caller != null)
                            caller.onResponse(false);
                    }
                });
    }

    /**
     * The activity itself receives the button choices, through respostaOk and respostaCancelar.
     */
    private void openBottomSheet(String title, String subtitle, String message, String positive, String negative, int msgDisplay, boolean dissmis) {
        BottomSheetDuplaEscolhaDialog bottomSheet;
        bottomSheet = BottomSheetDuplaEscolhaDialog.newInstance(title, subtitle, message, positive, negative, msgDisplay, dissmis);

        bottomSheet.setCaller(this);
        bottomSheet.show(getSupportFragmentManager(), "bottomSheetDuplaEscolha");
    }

    @Override
    public void respostaCancelar(int escolha) {
        moveViewPager(FRAGMENT_DADOS_PESSOAIS);
    }

    @Override
    public void respostaOk(int escolha) {
        // Choice 1 closes the screen at once, because mSair makes onBackPressed skip the pages.
        // Choice 0 sends again with no caller, so no page is told the result. Other values are
        // ignored.
        if (escolha == 1) {
            this.mSair = true;

            onBackPressed();
        } else if (escolha == 0) {
            enviarSolicitacao(null);
        }
    }

    /**
     * Requests the server alert for the beneficiary's card. A sheet is shown only when the result
     * is a success with data, and a failure is ignored without any message.
     */
    private void getAlertaSolicitacao() {
        mGlobals.mSyncService.getAlertaSolicitacao(Globals.hashLogin, mBeneficiario.carteira, new Callback<AlertaSolicitacaoEntity>() {
            @Override
            public void success(AlertaSolicitacaoEntity entity, Response response) {
                if (entity.Result == Globals.RESULT_SUCCESS) {
                    if (entity.Data != null) {
                        showAlertaSolicitacao(entity.Data.title,
                                entity.Data.messageLine1,
                                entity.Data.messageLine2,
                                entity.Data.primaryButton,
                                entity.Data.secondaryButton);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * The two message lines are joined with a blank line; String.format writes "null" for a
     * missing line. This sheet has its own caller, so it does not reach the activity's respostaOk.
     */
    private void showAlertaSolicitacao(String title, String line1, String line2, String primary, String secondary) {
        BottomSheetDuplaEscolhaDialog bottomSheet;
        bottomSheet = BottomSheetDuplaEscolhaDialog.newInstance(
                title,
                String.format("%s\n\n%s", line1, line2),
                primary,
                secondary,
                true);

        bottomSheet.setCaller(new BottomSheetDuplaEscolhaDialog.iBottomSheetDialogCaller() {
            @Override
            public void respostaOk(int escolha) {
                mSair = true;

                // Sai da tela sem voltar pelas páginas do viewPager
                onBackPressed();
            }

            @Override
            public void respostaCancelar(int escolha) {
            }
        });
        bottomSheet.show(getSupportFragmentManager(), "bottomSheetDuplaEscolha");
    }

    /**
     * Page changes are driven only by the move methods and the back key, so these listener hooks
     * stay empty.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Builds pages by mapping each position through mListFragments to a page id.
     */
    public class SolicitacaoAutorizacaoPagerAdapter extends ViewPagerAdapter {

        public SolicitacaoAutorizacaoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Example: position 2 maps to FRAGMENT_INFORMACOES_MEDICAS and yields the medical info
            // page; an unknown id falls back to the personal data page.
            if (mListFragments != null)
                position = mListFragments.get(position);

            if (position == FRAGMENT_DADOS_PESSOAIS) {
                return SolicitacaoDadosPessoaisFragment.newInstance("", "");
            } else if (position == FRAGMENT_LOCALIZACAO) {
                return SolicitacaoLocalizacaoFragment.newInstance("", "");
            } else if (position == FRAGMENT_INFORMACOES_MEDICAS) {
                return SolicitacaoInfoMedicasFragment.newInstance("", "");
            } else if (position == FRAGMENT_REVISAO) {
                return SolicitacaoRevisaoFragment.newInstance("", "");
            }

            return SolicitacaoDadosPessoaisFragment.newInstance("", "");
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages, which
            // the restore path relies on.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getCount() {
            // Falls back to one page when the list is null, the same value the move methods use.
            return (mListFragments != null) ? mListFragments.size() : 1;
        }
    }
}
