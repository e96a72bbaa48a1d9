/*
 * Collects the e-mail and contact phone for an authorization request, prefilling them from the
 * host activity's request object. When dynamic login validation is on and a beneficiary exists, it
 * also fills name, card and category as read-only and overrides e-mail and phone from the first
 * login entry. Text changes on either field re-evaluate whether the next button is enabled, and
 * losing focus shows validation errors. A click validates, locks the inputs, hands the values to
 * the activity's update call and moves the pager forward only on success. The fields are set in
 * onCreateView, so loadView and the listeners guard against their being null.
 */
package br.com.ralbenia.cliente.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.SolicitacaoAutorizacaoActivity;
import br.com.ralbenia.cliente.entity.SolicitacaoAutorizacaoEntity;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.KeyboardHelper;
import br.com.ralbenia.cliente.helper.Validacao;
import br.com.ralbenia.cliente.layout.AbsEditTextCustom;
import br.com.ralbenia.cliente.layout.ButtonCustom;
import br.com.ralbenia.cliente.layout.CarteiraEditTextCustom;
import br.com.ralbenia.cliente.layout.EditTextCustom;
import br.com.ralbenia.cliente.layout.FoneEditTextCustom;
import br.com.ralbenia.cliente.layout.LoadFragment;

/**
 * One instance serves as the text watcher and focus listener for both the e-mail and phone fields,
 * so each callback must tell the fields apart or treat them alike.
 */
public class SolicitacaoDadosPessoaisFragment extends LoadFragment implements TextWatcher, AbsEditTextCustom.IFocusChangeListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private EditTextCustom mEdtEmail;
    private FoneEditTextCustom mEdtTelefone;

    private ButtonCustom mBtnProximo;

    /**
     * Holds the host activity, which supplies the request being edited, the beneficiary and the
     * update and navigation calls.
     */
    private SolicitacaoAutorizacaoActivity mActivity;

    public SolicitacaoDadosPessoaisFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SolicitacaoDadosPessoaisFragment.
     */
    public static SolicitacaoDadosPessoaisFragment newInstance(String param1, String param2) {
        SolicitacaoDadosPessoaisFragment fragment = new SolicitacaoDadosPessoaisFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_solicitacao_dados_pessoais, container, false);

        // The cast throws ClassCastException if the host is another activity type; when
        // getActivity() returns null, init does nothing and every field stays null.
        mActivity = (SolicitacaoAutorizacaoActivity) getActivity();
        init(view);
        return view;
    }

    private void init(View view) {
        if (mActivity != null) {
            SolicitacaoAutorizacaoEntity.Request solicitacaoAutorizacao = mActivity.getSolicitacaoAutorizacao();

            mEdtEmail = view.findViewById(R.id.edt_email);
            // Only non-empty stored values are copied, so an empty e-mail in the request leaves
            // the field as the layout defines it.
            if (solicitacaoAutorizacao != null && !TextUtils.isEmpty(solicitacaoAutorizacao.email)) {
                mEdtEmail.setText(solicitacaoAutorizacao.email);
            }
            // The watcher is added after the prefill, so the setText above does not trigger
            // onTextChanged.
            mEdtEmail.getEditText().addTextChangedListener(this);
            mEdtEmail.setOnFocusListener(this);

            mEdtTelefone = view.findViewById(R.id.edt_telefone_contato);
            if (solicitacaoAutorizacao != null && !TextUtils.isEmpty(solicitacaoAutorizacao.telefone)) {
                mEdtTelefone.setText(solicitacaoAutorizacao.telefone);
            }
            mEdtTelefone.getEditText().addTextChangedListener(this);
            mEdtTelefone.setOnFocusListener(this);

            // SE FOR VALIDO O LOGIN DINAMICO, ACERTA OS CAMPOS
            if (Globals.isValidaLogin() && mActivity.mBeneficiario != null) {

                EditTextCustom edtNome = view.findViewById(R.id.edt_nome_beneficiario);
                edtNome.setText(mActivity.mBeneficiario.nome);
                edtNome.setEnable(false);

                CarteiraEditTextCustom edtCarteira = view.findViewById(R.id.edt_carteira);
                edtCarteira.setText(mActivity.mBeneficiario.carteira);
                edtCarteira.setEnable(false);

                EditTextCustom edtCategoria = view.findViewById(R.id.edt_categoria);
                edtCategoria.setText(getString(mActivity.mBeneficiario.titular ? R.string.titular : R.string.dependente));
                edtCategoria.setEnable(false);

                // This runs after the watchers are attached, so onTextChanged fires while
                // mBtnProximo is still null, which that method tolerates; the login values replace
                // anything prefilled from the request.
                mEdtEmail.setText(TextUtils.isEmpty(Globals.mLogin.Data.get(0).email) ? "" : Globals.mLogin.Data.get(0).email);

                mEdtTelefone.setText(TextUtils.isEmpty(Globals.mLogin.Data.get(0).celular) ? "" : Globals.mLogin.Data.get(0).celular);
            }

            //BOTAO PROXIMO
            mBtnProximo = view.findViewById(R.id.btn_proximo);
            // Evaluated only after all prefilling, so a screen opened with both values already
            // present starts with the button enabled.
            mBtnProximo.setEnabled(getEnableButton());
            mBtnProximo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActivity != null) {
                        KeyboardHelper.hideKeyboardNew(mActivity, mEdtEmail);

                        // telefone invalido apenas exibe o erro, sem bloquear o envio
                        if (!Validacao.validaTelefoneDDD(mEdtTelefone.getText())) {
                            mEdtTelefone.setError(getString(R.string.precisamos_numero_telefone_valido));
                        } else {
                            mEdtTelefone.setError(null);
                        }

                        if (!Validacao.isValidaEmail(mEdtEmail.getText())) {
                            mEdtEmail.setError(getString(R.string.por_favor_verifique_endereco_email_digitado));
                            return;
                        } else {
                            mEdtEmail.setError(null);
                        }

                        // The button and both fields stay locked until the activity calls back,
                        // which blocks a second submission of the same data.
                        mBtnProximo.setEnabled(false);
                        mEdtTelefone.setEnableDown(false);
                        mEdtEmail.setEnableDown(false);
                        mActivity.atualizaDadosPessoais(mEdtEmail.getText(), mEdtTelefone.getText(), new IAtualizarDadosPessoais() {
                            @Override
                            public void onResponse(boolean success) {
                                // On failure the page does not change, but the controls are
                                // unlocked either way so the user can retry.
                                if (success) {
                                    mActivity.moveNextViewPager();
                                }

                                mBtnProximo.setEnabled(true);
                                mEdtTelefone.setEnableDown(true);
                                mEdtEmail.setEnableDown(true);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Refreshes the fields from the activity's current request; like init, it overwrites only with
     * non-empty values, so text the user typed survives when the request holds blanks.
     */
    @Override
    public void loadView() {
        if (mActivity != null && mEdtEmail != null && mEdtTelefone != null) {
            SolicitacaoAutorizacaoEntity.Request solicitacaoAutorizacao = mActivity.getSolicitacaoAutorizacao();
            if (solicitacaoAutorizacao != null && !TextUtils.isEmpty(solicitacaoAutorizacao.email)) {
                mEdtEmail.setText(solicitacaoAutorizacao.email);
            }

            if (solicitacaoAutorizacao != null && !TextUtils.isEmpty(solicitacaoAutorizacao.telefone)) {
                mEdtTelefone.setText(solicitacaoAutorizacao.telefone);
            }

            if (mBtnProximo != null) {
                mBtnProximo.setEnabled(getEnableButton());
            }
        }
    }

    private boolean getEnableButton() {
        return !(TextUtils.isEmpty(mEdtEmail.getText()) || TextUtils.isEmpty(mEdtTelefone.getText()));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * The changed text is ignored; the button state is recomputed from both fields so that edits
     * to either one are handled the same way.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mBtnProximo != null) {
            mBtnProximo.setEnabled(getEnableButton());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Validates only when a field loses focus, comparing the view against each wrapper's inner
     * EditText; views that match neither field are ignored.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            if (v == mEdtEmail.getEditText()) {
                mEdtEmail.setError(!Validacao.isValidaEmail(mEdtEmail.getText()) ? getString(R.string.por_favor_verifique_endereco_email_digitado) : null);
            } else if (v == mEdtTelefone.getEditText()) {
                mEdtTelefone.setError(!Validacao.validaTelefoneDDD(mEdtTelefone.getText()) ? getString(R.string.precisamos_numero_telefone_valido) : null);
            }
        }
    }

    /**
     * Callback the activity uses to report whether saving the personal data succeeded, which
     * decides whether the pager advances.
     */
    public interface IAtualizarDadosPessoais {
        void onResponse(boolean success);
    }
}
