/*
 * Review step of an authorization request: it shows the request data and attachments held by the
 * host SolicitacaoAutorizacaoActivity, and on send it encodes the attached files to Base64 and
 * then asks the activity to submit. The host activity is cast once in onCreateView, and every
 * action goes through it: reading the request, deleting attachments, moving the pager and sending.
 * The send button has two modes, chosen by its text. Before a successful send it sends; after one
 * it reads ver_solicitacoes and hands control back to the activity. isSair reports which mode the
 * button is in.
 */
package br.com.ralbenia.cliente.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.SolicitacaoAutorizacaoActivity;
import br.com.ralbenia.cliente.adapter.AnexoProgressRecyclerViewAdapter;
import br.com.ralbenia.cliente.entity.SolicitacaoAutorizacaoEntity;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.layout.ButtonCustom;
import br.com.ralbenia.cliente.layout.LoadFragment;
import br.com.ralbenia.cliente.thread.GeraBase64Thread;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's caller interface so that a delete tap on an attachment row arrives in
 * onClickExcluir.
 */
public class SolicitacaoRevisaoFragment extends LoadFragment implements AnexoProgressRecyclerViewAdapter.IAnexoProgressCaller {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private TextView mTvNome;
    private TextView mTvCategoria;
    private TextView mTvTelefone;
    private TextView mTvEmail;
    private TextView mTvEstado;
    private TextView mTvCidade;
    private TextView mTvLocal;
    private TextView mTvMedico;
    private TextView mTvEspecialidade;
    private ButtonCustom mBtnEnviar;
    private SolicitacaoAutorizacaoActivity mActivity;
    private RecyclerView mRvAnexo;
    private AnexoProgressRecyclerViewAdapter mAdapterAnexo;
    private ButtonCustom mBtnEditar;
    private LinearLayout mLlEditar;

    public SolicitacaoRevisaoFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the two strings into the argument bundle so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static SolicitacaoRevisaoFragment newInstance(String param1, String param2) {
        SolicitacaoRevisaoFragment fragment = new SolicitacaoRevisaoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_solicitacao_revisao, container, false);

        // Throws ClassCastException if the host is any other activity; getActivity can be null
        // when detached, and then init leaves every view field null.
        mActivity = (SolicitacaoAutorizacaoActivity) getActivity();

        init(view);

        return view;
    }

    private void init(View view) {
        // With no host activity nothing is bound, so the text view fields stay null, which the
        // per-field checks in loadView tolerate.
        if(mActivity != null){
            mTvNome = view.findViewById(R.id.tv_nome_beneficiario);
            mTvCategoria = view.findViewById(R.id.tv_categoria);
            mTvTelefone = view.findViewById(R.id.tv_telefone_contato);
            mTvEmail = view.findViewById(R.id.tv_email);
            mTvEstado = view.findViewById(R.id.tv_estado);
            mTvCidade = view.findViewById(R.id.tv_cidade);
            mTvLocal = view.findViewById(R.id.tv_local);
            mTvMedico = view.findViewById(R.id.tv_nome_medico);
            mTvEspecialidade = view.findViewById(R.id.tv_especialidade);

            mBtnEnviar = view.findViewById(R.id.btn_enviar);
            // getEnableButton always returns true, so the button starts enabled.
            mBtnEnviar.setEnabled(getEnableButton());
            mBtnEnviar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mActivity != null){
                        // Disabling the button and hiding the edit link before any work stops a
                        // second tap from starting another send while this one runs.
                        mBtnEnviar.setEnabled(false);
                        mLlEditar.setVisibility(View.GONE);

                        // The text decides the mode: once a send has succeeded, the button reads
                        // ver_solicitacoes and a tap calls respostaOk(1) instead of sending again.
                        if(mBtnEnviar.getText().equals(getString(R.string.ver_solicitacoes))){
                            if(mActivity != null)
                                mActivity.respostaOk(1);
                        } else if(mActivity != null) {
                            // Progress is shown before encoding; the empty-result branch below
                            // hides it again.
                            mActivity.showProgress();

                            // Encodes the activity's current file list; a null or empty result
                            // counts as an encoding failure.
                            new GeraBase64Thread().geraBase64(getContext(), mActivity.getListFiles(), new GeraBase64Thread.IGeraBase64() {
                                @Override
                                public void sucesso(String s) {
                                    if(!TextUtils.isEmpty(s)) {
                                        // The encoded string is handed to the activity before
                                        // enviarSolicitacao is started.
                                        mActivity.atualizaArquivoBase64(s);
                                        mActivity.enviarSolicitacao(new IEnviarSolicitacao() {
                                            @Override
                                            public void onResponse(boolean enviado) {
                                                // On success the button switches to ver_solicitacoes
                                                // mode and editing stays hidden; on failure the send
                                                // text and edit link come back so the user can
                                                // correct the data and retry.
                                                if(enviado){
                                                    mBtnEnviar.setText(getString(R.string.ver_solicitacoes));
                                                    mBtnEnviar.setEnabled(true);
                                                    mLlEditar.setVisibility(View.GONE);
                                                } else {
                                                    mBtnEnviar.setText(getString(R.string.enviar_solicitacao));
                                                    mBtnEnviar.setEnabled(true);
                                                    mLlEditar.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });
                                    } else {
                                        // Encoding failed: hide progress, restore the button and
                                        // edit link, and show an error toast.
                                        mActivity.hideProgress();
                                        mBtnEnviar.setText(getString(R.string.enviar_solicitacao));
                                        mBtnEnviar.setEnabled(true);
                                        mLlEditar.setVisibility(View.VISIBLE);

                                        Globals.toastError(mActivity, getString(R.string.falha_ao_gerar_arquivo));
                                    }
                                }
                            });
                        }
                    }
                }
            });
            // The edit button and its container both jump the pager back to the personal-data
            // page.
            mBtnEditar = view.findViewById(R.id.btn_editar);
            mBtnEditar.setEnabled(true);
            mBtnEditar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.moveViewPager(SolicitacaoAutorizacaoActivity.FRAGMENT_DADOS_PESSOAIS);
                }
            });

            mLlEditar = view.findViewById(R.id.ll_editar);
            mLlEditar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.moveViewPager(SolicitacaoAutorizacaoActivity.FRAGMENT_DADOS_PESSOAIS);
                }
            });

            mRvAnexo = view.findViewById(R.id.rv_anexos_enviar);
            LinearLayoutManager llm = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
            mRvAnexo.setLayoutManager(llm);

            // The adapter starts with an empty list and is filled by loadView; this fragment is
            // passed as its delete callback.
            mAdapterAnexo = new AnexoProgressRecyclerViewAdapter(mActivity, new ArrayList<AnexoProgressRecyclerViewAdapter.Holder>(), false, this);
            mRvAnexo.setAdapter(mAdapterAnexo);

            mRvAnexo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the bound views from the activity's current request each time it is called, skipping
     * any view that was never bound, and reloads the attachment list.
     */
    @Override
    public void loadView() {
        SolicitacaoAutorizacaoEntity.Request r = mActivity.getSolicitacao();

        if(r != null && mActivity != null){
            if(mTvNome != null){
                mTvNome.setText(r.nome);
            }

            if(mTvCategoria != null && mActivity.mBeneficiario != null){
                // The beneficiary's titular flag picks the label: true shows titular, false shows
                // dependente.
                mTvCategoria.setText(getString(mActivity.mBeneficiario.titular ? R.string.titular : R.string.dependente));
            }

            if(mTvTelefone != null){
                mTvTelefone.setText(r.telefone);
            }

            if(mTvEmail != null){
                mTvEmail.setText(r.email);
            }

            if(mTvEstado != null){
                mTvEstado.setText(r.getEstado());
            }

            if(mTvCidade != null){
                mTvCidade.setText(r.getCidade());
            }

            if(mTvLocal != null){
                mTvLocal.setText(r.local);
            }

            if(mTvMedico != null){
                mTvMedico.setText(r.medico);
            }

            if(mTvEspecialidade != null){
                mTvEspecialidade.setText(r.especialidade);
            }

            // The attachment list is re-read from the activity on every load, so deletions made
            // elsewhere show up here.
            mAdapterAnexo.setData(mActivity.getListFiles());
        }
    }

    @Override
    public void onClickExcluir(AnexoProgressRecyclerViewAdapter.Holder holder) {
        if(mActivity != null){
            // The activity removes the attachment and returns the remaining list, which replaces
            // the adapter's data.
            List<AnexoProgressRecyclerViewAdapter.Holder> lHolder = mActivity.excluirAnexo(holder);
            if(mAdapterAnexo != null){
                mAdapterAnexo.setData(lHolder);
            }
        }
    }

    private boolean getEnableButton() {
        return true;
    }

    public boolean isSair(){
        // True only when the button is bound and already shows ver_solicitacoes, that is after a
        // successful send.
        return mBtnEnviar != null && mBtnEnviar.getText().equals(getString(R.string.ver_solicitacoes));
    }

    /**
     * The activity uses this to report whether the send succeeded; true switches the button to
     * ver_solicitacoes mode.
     */
    public interface IEnviarSolicitacao{
        void onResponse(boolean response);
    }
}
