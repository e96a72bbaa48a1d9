/*
 * Runs the location step of an authorization request: state and city come from an embedded guide
 * fragment and a free-text place from its own field. Next is enabled while both state and city
 * hold text. Tapping it marks each empty selector with an error and stops if the city is empty.
 * Otherwise it sends the three values to the activity and advances the pager on success. loadView
 * restores saved values, and onClickErro flags a missing state when the city is tapped too early.
 */
package br.com.ralbenia.cliente.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.SolicitacaoAutorizacaoActivity;
import br.com.ralbenia.cliente.entity.GuiaMedicoEntity;
import br.com.ralbenia.cliente.entity.SolicitacaoAutorizacaoEntity;
import br.com.ralbenia.cliente.helper.KeyboardHelper;
import br.com.ralbenia.cliente.layout.ButtonCustom;
import br.com.ralbenia.cliente.layout.EditTextCustom;
import br.com.ralbenia.cliente.layout.LoadFragment;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SolicitacaoLocalizacaoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SolicitacaoLocalizacaoFragment extends LoadFragment implements GuiaMedicoFragment.IGuiaMedicoFragment {
    private SolicitacaoAutorizacaoActivity mActivity;

    private ButtonCustom mBtnProximo;
    private EditTextCustom mEdtLocal;
    /**
     * Holds the state and city fields; every read of those values and every error on them goes
     * through it.
     */
    private GuiaMedicoFragment mGuiaFragment;

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    public SolicitacaoLocalizacaoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SolicitacaoLocalizacaoFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static SolicitacaoLocalizacaoFragment newInstance(String param1, String param2) {
        SolicitacaoLocalizacaoFragment fragment = new SolicitacaoLocalizacaoFragment();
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
        View view = inflater.inflate(R.layout.fragment_solicitacao_localizacao, container, false);
        mActivity = (SolicitacaoAutorizacaoActivity) getActivity();
        init(view);
        return view;
    }

    private void init(View view) {
        // It is added through the activity's fragment manager with an asynchronous commit, so its
        // labels and values are set in loadView, not here.
        mGuiaFragment = GuiaMedicoFragment.newInstance(false, true, false);
        final FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.ll_guia_medico, mGuiaFragment);
        fragmentTransaction.commitAllowingStateLoss();
        mEdtLocal = view.findViewById(R.id.edt_local);

        mBtnProximo = view.findViewById(R.id.btn_proximo);
        // mGuiaFragment is assigned above, so this first check can already read its state and city
        // text.
        mBtnProximo.setEnabled(getEnableButton());
        mBtnProximo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mActivity != null) {
                    KeyboardHelper.hideKeyboardNew(mActivity, mEdtLocal);
                    // Each empty field gets its error message, and a filled field has its error
                    // cleared.
                    final boolean estadoPreenchido = !TextUtils.isEmpty(mGuiaFragment.getEstadoText());
                    mGuiaFragment.setEstadoError(estadoPreenchido ? null : getString(R.string.selecione_estado));
                    final boolean cidadePreenchida = !TextUtils.isEmpty(mGuiaFragment.getCidadeText());
                    mGuiaFragment.setCidadeError(cidadePreenchida ? null : getString(R.string.selecione_cidade));

                    // Only an empty city stops the submission; an empty state shows its error but
                    // does not halt the call by itself.
                    if(!cidadePreenchida){
                        return;
                    }

                    // Disabled while the activity saves the location so the step cannot be sent
                    // twice.
                    mBtnProximo.setEnabled(false);
                    mEdtLocal.setEnableDown(false);

                    mActivity.atualizaLocalizacao(mEdtLocal.getText(), mGuiaFragment.getEstadoText(),
                            mGuiaFragment.getCidadeText(), new IAtualizarLocalizacao() {
                        @Override
                        public void onResponse(boolean sucess) {
                            if(sucess) {
                                //Next View Pager
                                mActivity.moveNextViewPager();
                            }
                            // Re-enabled after both outcomes, so the button is usable again after
                            // a failure or when the user returns to this step.
                            mBtnProximo.setEnabled(true);
                            mEdtLocal.setEnableDown(true);
                        }
                    });
                }
            }
        });
    }

    private boolean getEnableButton() {
        // Both fields must be non-empty: a filled state with an empty city gives false.
        return !TextUtils.isEmpty(mGuiaFragment.getEstadoText())
                && !TextUtils.isEmpty(mGuiaFragment.getCidadeText());
    }

    @Override
    public void loadView() {
        mGuiaFragment.setGuiaMedicoCaller(this);
        mGuiaFragment.setEstadoLabel(getString(R.string.estado), null);
        mGuiaFragment.setEstadoHint(getString(R.string.selecione_seu_estado));
        mGuiaFragment.setCidadeLabel(getString(R.string.cidade), null);

        SolicitacaoAutorizacaoEntity.Request solicitacao = mActivity.getSolicitacaoAutorizacao();
        if(solicitacao != null){
            mGuiaFragment.getEditText(GuiaMedicoFragment.TAG_ESTADOS).setText(solicitacao.getEstado());
            mGuiaFragment.getEditText(GuiaMedicoFragment.TAG_CIDADES).setText(solicitacao.getCidade());
            mEdtLocal.setText(solicitacao.local);
        }

        if(mBtnProximo != null) {
            mBtnProximo.setEnabled(getEnableButton());
        }
    }

    @Override
    public void onCreatedView() {

    }

    @Override
    public void onClick(GuiaMedicoEntity.Data opcao, String nome, int tipo) {
        // Each state or city pick in the guide fragment re-checks whether Next can be enabled.
        mBtnProximo.setEnabled(getEnableButton());
    }

    @Override
    public void onClickErro(int opcao) {
        // Reported when the city field is tapped before a state is chosen
        if(opcao == GuiaMedicoFragment.TAG_CIDADES
                && TextUtils.isEmpty(mGuiaFragment.getEstadoText())){
            // This only sets the state error; the next Next tap clears it when a state is present.
            mGuiaFragment.setEstadoError(getString(R.string.selecione_estado));
        }
    }

    /**
     * Passed to atualizaLocalizacao; onResponse reports whether the activity accepted the
     * location.
     */
    public interface IAtualizarLocalizacao{
        void onResponse(boolean sucess);
    }
}
