/*
 * Shows the front of a virtual card inside a CarteiraVirtualActivity and lets the user switch
 * between a horizontal layout and a vertical image. Views are bound in onCreateView, so
 * loadCarteiraFrente must only be called after that. loadCarteiraFrente is the entry point for
 * data: startCarteira picks a background drawable and one of four field containers from the card
 * model and the cooperative ID, then convertCarteira snapshots the card container into a bitmap
 * for both card images. Taps on either image call back into the activity, which flips the card and
 * fixes the screen orientation.
 */
package br.com.ralbenia.cliente.fragment;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.ralbenia.cliente.CarteiraVirtualActivity;
import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.CarteiraEntity;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.IShowWarningMessageCaller;

import java.io.ByteArrayOutputStream;

/**
 * Also handles warning-dialog callbacks through IShowWarningMessageCaller; only the message
 * callback acts, and only for one type code.
 */
public class CarteiraVirtualFrenteFragment extends Fragment implements IShowWarningMessageCaller {

    private static final String CARTEIRA = "carteira";

    private CarteiraVirtualActivity mCarteiraActivity;
    private ImageView mImageCarteira;

    private String mCarteira;
    /**
     * Last entry passed to loadCarteiraFrente, or null before the first call; getModeloCartao and
     * every field-filling branch read from it.
     */
    private CarteiraEntity.Data mCarteiraFrenteEntity;

    /**
     * View whose drawing cache convertCarteira turns into the bitmap shown in both card images.
     */
    private FrameLayout mContainerCarteira;
    private LinearLayout mLlContainerCamposNormal;
    private LinearLayout mLlContainerCamposGama;

    private LinearLayout mContainerCamposUnihosp;
    private TextView mNomeBeneficiarioUnihosp;
    private TextView mSegmentacaoUnihosp;
    private TextView mNumeroCarteiraUnihosp;
    private TextView mCPTUnihosp;
    private TextView mInclusaoUnihosp;
    private TextView mAcomodacaoUnihosp;
    private TextView mDtNascimentoUnihosp;
    private TextView mPlanoUnihosp;
    private TextView mRedeAtendimentoUnihosp;

    private TextView mCNSUnihosp;
    private TextView mNumeroContratoUnihosp;

    private LinearLayout mContainerCamposOdontoUnihosp;
    private TextView mNomeBeneficiarioOdontoUnihosp;
    private TextView mDataNascimentoOdontoUnihosp;
    private TextView mPlanoOdontoUnihosp;
    private TextView mInclusaoOdontoUnihosp;
    private TextView mNumeroCarteiraOdontoUnihosp;
    private TextView mContratoOdontoUnihosp;

    private TextView mNumeroCarteira;
    private TextView mTipoContratacao;
    private TextView mDataNascimento;
    private TextView mNomeBeneficiario;
    private TextView mNomeProduto;
    private TextView mValidade;
    private TextView mAcomodacao;
    private TextView mVigencia;
    private TextView mRedeAtendimento;
    private TextView mAtendimento;
    private TextView mPlano;
    private TextView mAbrangencia;
    private TextView mVia;
    private TextView mCobertura;
    private TextView mContratante;
    private TextView mSegmentacao;

    private TextView mTitularGama;
    private TextView mBeneficiarioGama;
    private TextView mDtNascimentoGama;
    private TextView mSegmentacaoGama;
    private TextView mAcomodacaoGama;
    private TextView mVigenciaGama;
    private TextView mCentralHumanaTeresina;
    private TextView mCentralHumanaNatal;
    private TextView mCentralHumanaDemaisRegioes;
    private TextView mCentralGama;
    private TextView mCentralGamaDemaisRegioes;

    /**
     * The vertical image and the horizontal container are two presentations of the same card;
     * virarCarteira and loadCarteiraFrente keep at most one of them visible.
     */
    private ImageView mImageCarteiraVertial;
    private RelativeLayout mContainerHorizontal;
    private Globals mGlobals;

    /**
     * Stores the string under the "Carteira" argument key, the same key onCreateView reads back,
     * so the value survives fragment recreation through the arguments bundle.
     */
    public static CarteiraVirtualFrenteFragment newInstance(String carteira) {
        CarteiraVirtualFrenteFragment fragment = new CarteiraVirtualFrenteFragment();
        Bundle args = new Bundle();
        args.putString("Carteira", carteira);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_carteira_frente, container, false);

        // The cast assumes the application class is Globals; a different Application subclass
        // would throw ClassCastException here.
        mGlobals = (Globals) getActivity().getApplicationContext();

        mCarteiraActivity = (CarteiraVirtualActivity) getActivity();
        // Reads the key written by newInstance; a fragment created without newInstance has null
        // arguments and fails here.
        mCarteira = getArguments().getString("Carteira");

        mImageCarteira = view.findViewById(R.id.img_carteira);
        mImageCarteiraVertial = view.findViewById(R.id.img_carteira_vertical);
        mContainerHorizontal = view.findViewById(R.id.container_horizontal);
        mContainerCarteira = view.findViewById(R.id.container_carteira);
        mLlContainerCamposNormal = view.findViewById(R.id.container_campos_normal);
        mNomeProduto = view.findViewById(R.id.txt_nome_produto);
        mTipoContratacao = view.findViewById(R.id.txt_tipo_contratacao);
        mNumeroCarteira = view.findViewById(R.id.txt_id_carteira);
        mDataNascimento = view.findViewById(R.id.txt_data_nascimento);
        mNomeBeneficiario = view.findViewById(R.id.txt_nome_beneficiario);
        mAcomodacao = view.findViewById(R.id.txt_acomodacao);
        mVigencia = view.findViewById(R.id.txt_vigencia);
        mValidade = view.findViewById(R.id.txt_validade);
        mRedeAtendimento = view.findViewById(R.id.txt_rede_atendimento);
        mAtendimento = view.findViewById(R.id.txt_atendimento);
        mPlano = view.findViewById(R.id.txt_plano);
        mAbrangencia = view.findViewById(R.id.txt_abrangencia);
        mVia = view.findViewById(R.id.txt_via);
        mCobertura = view.findViewById(R.id.txt_cobertura);
        mContratante = view.findViewById(R.id.txt_contratante);
        mSegmentacao = view.findViewById(R.id.txt_segmentacao);

        mLlContainerCamposGama = view.findViewById(R.id.container_campos_gama);
        mTitularGama = view.findViewById(R.id.tv_titular_gama);
        mBeneficiarioGama = view.findViewById(R.id.tv_beneficiario_gama);
        mDtNascimentoGama = view.findViewById(R.id.tv_data_nasc_gama);
        mSegmentacaoGama = view.findViewById(R.id.tv_segmentacao_gama);
        mAcomodacaoGama = view.findViewById(R.id.tv_acomodacao_gama);
        mVigenciaGama = view.findViewById(R.id.tv_vigencia_gama);

        mCentralHumanaTeresina = view.findViewById(R.id.tv_central_humana_teresina);
        mCentralHumanaNatal = view.findViewById(R.id.tv_central_humana_natal);
        mCentralHumanaDemaisRegioes = view.findViewById(R.id.tv_central_humana_demais_regioes);
        mCentralGama = view.findViewById(R.id.tv_central_gama);
        mCentralGamaDemaisRegioes = view.findViewById(R.id.tv_central_gama_demais_regioes);

        mContainerCamposUnihosp = view.findViewById(R.id.container_campos_unihosp);
        mNomeBeneficiarioUnihosp = view.findViewById(R.id.txt_nome_beneficiario_unihosp);
        mDtNascimentoUnihosp = view.findViewById(R.id.txt_data_nascimento_unihosp);
        mPlanoUnihosp = view.findViewById(R.id.txt_plano_unihosp);
        mRedeAtendimentoUnihosp = view.findViewById(R.id.txt_rede_atendimento_unihosp);
        mCNSUnihosp = view.findViewById(R.id.txt_cns_unihosp);
        mNumeroContratoUnihosp = view.findViewById(R.id.txt_contrato_unihosp);

        mSegmentacaoUnihosp = view.findViewById(R.id.txt_segmentacao_unihosp);
        mNumeroCarteiraUnihosp = view.findViewById(R.id.txt_id_carteira_unihosp);
        mCPTUnihosp = view.findViewById(R.id.txt_cpt_unihosp);
        mInclusaoUnihosp = view.findViewById(R.id.txt_dt_inclusao_unihosp);
        mAcomodacaoUnihosp = view.findViewById(R.id.txt_acomodacao_unihosp);

        mContainerCamposOdontoUnihosp = view.findViewById(R.id.container_campos_odonto_unihosp);
        mNomeBeneficiarioOdontoUnihosp = view.findViewById(R.id.txt_nome_beneficiario_odonto_unihosp);
        mDataNascimentoOdontoUnihosp = view.findViewById(R.id.txt_data_nascimento_odonto_unihosp);
        mPlanoOdontoUnihosp = view.findViewById(R.id.txt_plano_odonto_unihosp);
        mInclusaoOdontoUnihosp = view.findViewById(R.id.txt_dt_inclusao_odonto_unihosp);
        mNumeroCarteiraOdontoUnihosp = view.findViewById(R.id.txt_id_carteira_odonto_unihosp);
        mContratoOdontoUnihosp = view.findViewById(R.id.txt_contrato_odonto_unihosp);

        // Tapping the horizontal image asks the activity to flip the card and then forces
        // landscape orientation.
        mImageCarteira.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCarteiraActivity.virarCarteira();
                mCarteiraActivity.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        // Tapping the vertical image flips the card back and forces portrait orientation.
        mImageCarteiraVertial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCarteiraActivity.virarCarteira();
                mCarteiraActivity.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        return view;
    }

    /**
     * Adds nothing to the bundle, so the loaded entry is not kept across recreation and
     * loadCarteiraFrente has to be called again to refill the views.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // Toggles between the horizontal card container and the vertical card image
    public void virarCarteira(){
        // Only GONE counts as hidden, so a vertical image left INVISIBLE falls into the else
        // branch and is set to GONE.
        if (mImageCarteiraVertial.getVisibility() == View.GONE) {
            mContainerHorizontal.setVisibility(View.GONE);
            // The vertical image fades in over the animation time, while the hiding path below
            // switches visibility at once with no animation.
            startAnimationAlert(View.VISIBLE, R.anim.fade_in, mImageCarteiraVertial);
        } else {
            mImageCarteiraVertial.setVisibility(View.GONE);
            mContainerHorizontal.setVisibility(View.VISIBLE);
        }
    }

    // Renders the card container into a bitmap and shows it in both card images
    private void convertCarteira() {
        // The drawing cache holds the container as currently laid out, so this must run after
        // startCarteira has set texts and container visibility for the snapshot to show them.
        mContainerCarteira.setDrawingCacheEnabled(true);
        mContainerCarteira.buildDrawingCache();
        Bitmap bm = mContainerCarteira.getDrawingCache();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        // The same bitmap object is set in both images, replacing the drawable that startCarteira
        // put into mImageCarteira.
        mImageCarteira.setImageBitmap(bm);
        mImageCarteiraVertial.setImageBitmap(bm);
    }

    // Converts "h:mm:ss" into milliseconds, counting only minutes and seconds
    protected long convertTime(String strTime) {
        long result = 0;
        String parts[] = strTime.split(":");

        // For "1:02:03" this gives (2 * 60 + 3) * 1000 = 123000; fewer than three parts throws
        // ArrayIndexOutOfBoundsException and non-numeric parts throw NumberFormatException. The
        // product is computed in int and only widened to long on assignment.
        result += (Integer.valueOf(parts[1]) * 60 + Integer.valueOf(parts[2])) * 1000;

        return result;
    }

    /**
     * Rotates a bitmap by angle degrees about its origin and returns a new, filtered bitmap sized
     * to the rotated bounds; for 90 degrees a 300x200 source comes back as 200x300.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Picks the card background and exactly one visible field container from the cooperative ID
     * and card model, then fills that container's views. A null entry leaves every view unchanged.
     */
    private void startCarteira(CarteiraEntity.Data data) {
        mCarteiraFrenteEntity = data;

        if(mCarteiraFrenteEntity!=null){
            // Cooperative 8 has its own two layouts, told apart only by the unihosp_odonto model;
            // any other model, including an empty one, takes the medical layout.
            if(Globals.getCooperativaID() == 8){
                if(this.getModeloCartao().equalsIgnoreCase(getString(R.string.unihosp_odonto))){
                    mImageCarteira.setImageDrawable(getResources().getDrawable(R.drawable.carteira_unihosp_frente_odonto));
                } else {
                    mImageCarteira.setImageDrawable(getResources().getDrawable(R.drawable.carteira_unihosp_frente));
                }
                mImageCarteira.setVisibility(View.VISIBLE);

                if(this.getModeloCartao().equalsIgnoreCase(getString(R.string.unihosp_odonto))){
                    // Hidden containers are made INVISIBLE, not GONE, so they still take up layout
                    // space inside the card and the visible one keeps its position.
                    mLlContainerCamposGama.setVisibility(View.INVISIBLE);
                    mLlContainerCamposNormal.setVisibility(View.INVISIBLE);
                    mContainerCamposUnihosp.setVisibility(View.INVISIBLE);
                    mContainerCamposOdontoUnihosp.setVisibility(View.VISIBLE);

                    // These go through the setText helper, which skips missing views and shows an
                    // empty string for null or empty values.
                    setText(mNomeBeneficiarioOdontoUnihosp, mCarteiraFrenteEntity.beneficiario);
                    setText(mDataNascimentoOdontoUnihosp, mCarteiraFrenteEntity.dtNascimento);
                    setText(mNumeroCarteiraOdontoUnihosp, mCarteiraFrenteEntity.carteira);
                    setText(mPlanoOdontoUnihosp, mCarteiraFrenteEntity.nomeProduto);
                    setText(mInclusaoOdontoUnihosp, mCarteiraFrenteEntity.dtContratacao);
                    setText(mContratoOdontoUnihosp, mCarteiraFrenteEntity.numeroContrato);
                } else {
                    mLlContainerCamposGama.setVisibility(View.INVISIBLE);
                    mLlContainerCamposNormal.setVisibility(View.INVISIBLE);
                    mContainerCamposUnihosp.setVisibility(View.VISIBLE);
                    mContainerCamposOdontoUnihosp.setVisibility(View.INVISIBLE);

                    setText(mNomeBeneficiarioUnihosp, mCarteiraFrenteEntity.beneficiario);
                    setText(mSegmentacaoUnihosp, mCarteiraFrenteEntity.segmentacaoAssistencial);
                    setText(mNumeroCarteiraUnihosp, mCarteiraFrenteEntity.carteira);
                    // When there is no final CPT date the field shows the nao_ha string instead of
                    // staying blank.
                    setText(mCPTUnihosp, !TextUtils.isEmpty(mCarteiraFrenteEntity.dtFinalCpt) ? mCarteiraFrenteEntity.dtFinalCpt : getString(R.string.nao_ha));
                    setText(mInclusaoUnihosp, mCarteiraFrenteEntity.dtContratacao);
                    setText(mAcomodacaoUnihosp, mCarteiraFrenteEntity.acomodacao);
                    setText(mDtNascimentoUnihosp, mCarteiraFrenteEntity.dtNascimento);
                    setText(mPlanoUnihosp, mCarteiraFrenteEntity.plano);
                    setText(mRedeAtendimentoUnihosp, mCarteiraFrenteEntity.redeAtendimento);
                    setText(mCNSUnihosp, mCarteiraFrenteEntity.CNS);
                    setText(mNumeroContratoUnihosp, mCarteiraFrenteEntity.numeroContrato);
                }
            } else {
                // Model names are matched case-insensitively against string resources; an empty
                // model goes to the outer else and gets the legacy medical drawable.
                if( mCarteiraFrenteEntity != null && !TextUtils.isEmpty(getModeloCartao())){
                    if(getModeloCartao().equalsIgnoreCase(getString(R.string.odonto))) {
                        mImageCarteira.setImageDrawable(getResources().getDrawable(R.drawable.carteira_frente_odonto));
                    } else if(getModeloCartao().equalsIgnoreCase(getString(R.string.medico_legado))) {
                        mImageCarteira.setImageDrawable(getResources().getDrawable(R.drawable.carteira_frente_medico_legado));
                    } else if(getModeloCartao().equalsIgnoreCase(getString(R.string.gold))) {
                        mImageCarteira.setImageDrawable(getResources().getDrawable(R.drawable.carteira_frente_gold));
                    } else if(getModeloCartao().equalsIgnoreCase(getString(R.string.opcoes))) {
                        mImageCarteira.setImageDrawable(getResources().getDrawable(R.drawable.carteira_frente_opcoes));
                    } else if(getModeloCartao().equalsIgnoreCase(getString(R.string.platinum))) {
                        mImageCarteira.setImageDrawable(getResources().getDrawable(R.drawable.carteira_frente_platinun));
                    } else if(getModeloCartao().equalsIgnoreCase(getString(R.string.premium))) {
                        mImageCarteira.setImageDrawable(getResources().getDrawable(R.drawable.carteira_frente_premium));
                    } else if(getModeloCartao().equalsIgnoreCase(getString(R.string.premium_plus))) {
                        mImageCarteira.setImageDrawable(getResources().getDrawable(R.drawable.carteira_frente_premium_plus));
                    } else if(getModeloCartao().equalsIgnoreCase(getString(R.string.light))) {
                        mImageCarteira.setImageDrawable(getResources().getDrawable(R.drawable.carteira_frente_light));
                    } else if(getModeloCartao().equalsIgnoreCase(getString(R.string.infinity))) {
                        mImageCarteira.setImageDrawable(getResources().getDrawable(R.drawable.carteira_frente_infinity));
                    } else if(getModeloCartao().equalsIgnoreCase(getString(R.string.gama))) {
                        mImageCarteira.setImageDrawable(getResources().getDrawable(R.drawable.carteira_frente_gama));
                    } else {
                        // Any model that matches none of the listed resources also falls back to
                        // the legacy medical background.
                        mImageCarteira.setImageDrawable(getResources().getDrawable(R.drawable.carteira_frente_medico_legado));
                    }
                } else {
                    mImageCarteira.setImageDrawable(getResources().getDrawable(R.drawable.carteira_frente_medico_legado));
                }
                mImageCarteira.setVisibility(View.VISIBLE);

                // Only the gama model gets its own field container; every other model, odonto
                // included, fills the normal container.
                if(getModeloCartao().equalsIgnoreCase(getString(R.string.gama))){
                    mLlContainerCamposGama.setVisibility(View.VISIBLE);
                    mLlContainerCamposNormal.setVisibility(View.INVISIBLE);
                    mContainerCamposUnihosp.setVisibility(View.INVISIBLE);
                    mContainerCamposOdontoUnihosp.setVisibility(View.INVISIBLE);

                    // Unlike the cooperative 8 branches, these call TextView.setText directly,
                    // without the helper's null-view check or empty-value handling.
                    mTitularGama.setText(mCarteiraFrenteEntity.nomeTitular);
                    mBeneficiarioGama.setText(mCarteiraFrenteEntity.beneficiario);
                    mDtNascimentoGama.setText(mCarteiraFrenteEntity.dtNascimento);
                    mSegmentacaoGama.setText(mCarteiraFrenteEntity.segmentacaoAssistencial);
                    mAcomodacaoGama.setText(mCarteiraFrenteEntity.acomodacao);
                    mVigenciaGama.setText(mCarteiraFrenteEntity.dtVigencia);

                    // Phone numbers are looked up on the entry by fixed keys, one per support-line
                    // view.
                    mCentralHumanaTeresina.setText(mCarteiraFrenteEntity.getTelefone("central_humana_teresina"));
                    mCentralHumanaNatal.setText(mCarteiraFrenteEntity.getTelefone("central_humana_natal"));
                    mCentralHumanaDemaisRegioes.setText(mCarteiraFrenteEntity.getTelefone("central_humana_demais_regioes"));
                    mCentralGama.setText(mCarteiraFrenteEntity.getTelefone("central_gama"));
                    mCentralGamaDemaisRegioes.setText(mCarteiraFrenteEntity.getTelefone("central_gama_demais_regioes"));
                } else {
                    mLlContainerCamposGama.setVisibility(View.INVISIBLE);
                    mLlContainerCamposNormal.setVisibility(View.VISIBLE);
                    mContainerCamposUnihosp.setVisibility(View.INVISIBLE);
                    mContainerCamposOdontoUnihosp.setVisibility(View.INVISIBLE);

                    mNomeProduto.setText(mCarteiraFrenteEntity.nomeProduto);
                    mTipoContratacao.setText(mCarteiraFrenteEntity.tipoContratacao);
                    mNumeroCarteira.setText(mCarteiraFrenteEntity.carteira);
                    mNomeBeneficiario.setText(mCarteiraFrenteEntity.beneficiario);
                    mDataNascimento.setText(mCarteiraFrenteEntity.dtNascimento);
                    mAcomodacao.setText(mCarteiraFrenteEntity.acomodacao);
                    mVigencia.setText(mCarteiraFrenteEntity.dtVigencia);
                    mValidade.setText(mCarteiraFrenteEntity.dtValidade);
                    mRedeAtendimento.setText(mCarteiraFrenteEntity.redeAtendimento);
                    mAtendimento.setText(mCarteiraFrenteEntity.atendimento);
                    mPlano.setText(mCarteiraFrenteEntity.plano);
                    mAbrangencia.setText(mCarteiraFrenteEntity.abrangencia);
                    mVia.setText(mCarteiraFrenteEntity.via);
                    mCobertura.setText(mCarteiraFrenteEntity.coberturaParcial);
                    mContratante.setText(mCarteiraFrenteEntity.contratante);
                    mSegmentacao.setText(mCarteiraFrenteEntity.segmentacaoAssistencial);
                }
            }
        }
    }

    /**
     * Writes text to a view that may be absent from the inflated layout; a null view is skipped
     * and null or empty text becomes "".
     */
    private void setText(TextView textView, String text){
        if (textView != null) {
            textView.setText(TextUtils.isEmpty(text) ? "" : text);
        }
    }

    /**
     * Runs the given animation resource on v and sets the visibility before starting, so the view
     * is shown while it animates. A null view or animation returns with nothing changed.
     */
    private void startAnimationAlert(int visibilidade, int recursoAnim, View v) {
        if (v == null) {
            return;
        }

        Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), recursoAnim);
        if (anim == null) {
            return;
        }

        // The duration is always forced to 500 ms, whatever the resource declares.
        anim.setDuration(500);
        v.setAnimation(anim);
        v.setVisibility(visibilidade);
        anim.start();
    }

    /**
     * Only type 99 acts, by logging out through NavigationDrawerFragment.onClickSair with the
     * shared Globals and the host activity; all other types are ignored.
     */
    @Override
    public void onShowWarningMessage(int type, Object object) {
        if (type == 99) {
            NavigationDrawerFragment.onClickSair(mGlobals, mCarteiraActivity, false);
        }
    }

    /**
     * The copy action is not handled by this fragment.
     */
    @Override
    public void onShowWarningCopy(int type, Object object) {
    }

    /**
     * The share action is not handled by this fragment.
     */
    @Override
    public void onShowWarningShare(int type, Object object) {
    }

    /**
     * Public entry point for new card data: fills the fields, takes the bitmap snapshot, then
     * syncs the horizontal container with the vertical image. A null entry is ignored and the
     * previous display stays.
     */
    public void loadCarteiraFrente(CarteiraEntity.Data data) {
        if (data != null) {
            startCarteira(data);
            // Must follow startCarteira so the snapshot is taken from the newly filled fields and
            // visible container.
            convertCarteira();

            // Keeps the current presentation: if the vertical image is showing, the horizontal
            // container stays hidden after the reload.
            if (mImageCarteiraVertial.getVisibility() == View.VISIBLE) {
                mContainerHorizontal.setVisibility(View.GONE);
            } else {
                mContainerHorizontal.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Never returns null: gives "" when no entry is loaded or its model is empty, so callers can
     * call equalsIgnoreCase on the result without a null check.
     */
    private String getModeloCartao(){
        if( mCarteiraFrenteEntity!= null && !TextUtils.isEmpty(mCarteiraFrenteEntity.modeloCartao))
        {
            return mCarteiraFrenteEntity.modeloCartao;
        }else{
            return "";
        }
    }

}
