/*
 * Shows the back of a virtual health-plan card and turns the filled-in layout into a picture. Once
 * the view exists, loadCarteiraVerso receives the back and front data, and startCarteira picks one
 * of three field layouts: cooperative 8, the gama card model, or the default. It fills that
 * layout's text views from the front data. convertCarteira then snapshots the drawn container into
 * one bitmap that both the horizontal and the vertical image views show. Taps on either image hand
 * the flip to the hosting CarteiraVirtualActivity, and virarCarteira switches between the
 * horizontal container and the vertical image.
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
import br.com.ralbenia.cliente.entity.CarteiraVersoEntity;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Timer;

public class CarteiraVirtualVersoFragment extends Fragment {

    /**
     * Bundle key under which onSaveInstanceState stores the back data; it differs in case from the
     * "Carteira" argument key used by newInstance and onCreateView.
     */
    private static final String CARTEIRA = "carteira";

    /**
     * Raw card argument read from the fragment arguments in onCreateView.
     */
    private String mCarteira;
    private ImageView mImageCarteira;
    private ImageView mImageCarteiraVertial;
    private TextView mANS;
    private Timer mTimerVersoCarteira;
    private TextView mAreaAtuacao;
    private TextView mSAC;
    private TextView mCNS;
    private TextView mInfoVersaoIndisponivel;
    private TextView mNomeBeneficiario;
    private TextView mMatricula;
    private TextView mDtNascimento;
    private TextView mInclusao;
    private TextView mContrato;
    private TextView mGrupo;
    private TextView mAcomodacao;
    private TextView mTitular;
    private TextView mCobertura;
    private TextView mNomeProduto;
    private TextView mSegmentacao;
    private TextView mNumero;
    private TextView mNomeOperadora;
    private TextView mTeleatendimento;
    private Globals mGlobals;
    /**
     * Set together with mCarteiraFrenteEntity only by loadCarteiraVerso, and only when both are
     * non-null.
     */
    private CarteiraVersoEntity.Data mCarteiraVersoEntity;
    /**
     * Front data that supplies every text and the card model read by startCarteira and
     * getModeloCartao; it is null until the first successful loadCarteiraVerso.
     */
    private CarteiraEntity.Data mCarteiraFrenteEntity;
    /**
     * Reset to false each time the view is created and set to true in onStop, so it tells whether
     * the fragment has stopped since its view was last built.
     */
    protected boolean mStopFragment;
    private FrameLayout mContainerCarteira;
    private FrameLayout mContainerCampos;
    /**
     * Filled in onCreateView with odd-numbered views first, then even-numbered ones, so list
     * positions map to views in that interleaved order.
     */
    private TextView[] mTxtCarencia;
    private TextView[] mTxtCobertura;
    private LinearLayout mLlContainerCamposGama;
    private LinearLayout mLlContainerCamposNormal;
    private LinearLayout mLlContainerCamposUnihosp;
    private TextView mTvNomeProdutoGama;
    private TextView mTvRedeGama;
    private TextView mTvTipoContratacaoGama;
    private TextView mTvConvenioAbrangenciaGama;
    private TextView mTvMatriculaHuana;
    private TextView mTvMatriculaGama;
    private TextView mTvCarenciaConsultaGama;
    private TextView mTvCarenciaInternacaoGama;
    private TextView mTvCarenciaExameGama;
    private TextView mTvCarenciaPartoGama;
    private TextView mTvCarenciaCPTGama;
    private TextView[] mTxtCarenciaUnihosp;
    private TextView[] mTxtCoberturaUnihosp;
    /**
     * The hosting activity, cast once in onCreateView; the click listeners call it, so the
     * fragment must be hosted by CarteiraVirtualActivity.
     */
    private CarteiraVirtualActivity mCarteiraActivity;
    private RelativeLayout mContainerHorizontal;
    private TextView mLblFaleHumanaUnihosp;
    private TextView mTvFaleHumanaUnihosp;


    /**
     * The value is stored under "Carteira", which is the key onCreateView reads. Creating the
     * fragment any other way leaves getArguments null, and onCreateView would then fail.
     */
    public static CarteiraVirtualVersoFragment newInstance(String carteira) {
        CarteiraVirtualVersoFragment fragment = new CarteiraVirtualVersoFragment();
        Bundle args = new Bundle();
        args.putString("Carteira", carteira);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rotates about the origin and lets createBitmap resize the result to the rotated bounds, so a
     * 90-degree turn of a 200x100 bitmap gives 100x200; the final true enables filtering for
     * smoother edges.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_carteira_verso, container, false);
        mStopFragment = false;
        // Assumes the application class is Globals, otherwise this cast throws.
        mGlobals = (Globals) getActivity().getApplicationContext();
        mCarteira = getArguments().getString("Carteira");

        mCarteiraActivity = (CarteiraVirtualActivity) getActivity();
        mImageCarteira = view.findViewById(R.id.img_carteira);
        mImageCarteiraVertial = view.findViewById(R.id.img_carteira_vertical);
        mContainerHorizontal = view.findViewById(R.id.container_horizontal);
        mContainerCarteira = view.findViewById(R.id.container_carteira);
        mContainerCampos = view.findViewById(R.id.container_campos);
        mLlContainerCamposNormal = view.findViewById(R.id.container_campos_normal);
        mAreaAtuacao = view.findViewById(R.id.txt_area_atuacao);
        mSAC = view.findViewById(R.id.txt_sac);
        mANS = view.findViewById(R.id.txt_ans);
        mCNS = view.findViewById(R.id.txt_cns);
        mInfoVersaoIndisponivel = view.findViewById(R.id.txt_verso_indisponivel);

        mNomeBeneficiario = view.findViewById(R.id.txt_beneficiario);
        mMatricula = view.findViewById(R.id.txt_matricula);
        mDtNascimento = view.findViewById(R.id.txt_data_nascimento);
        mInclusao = view.findViewById(R.id.txt_inclusao);
        mContrato = view.findViewById(R.id.txt_numero_contrato);
        mGrupo = view.findViewById(R.id.txt_grupo);
        mAcomodacao = view.findViewById(R.id.txt_acomodacao);
        mTitular = view.findViewById(R.id.txt_titular);
        mCobertura = view.findViewById(R.id.txt_cobertura);
        mNomeProduto = view.findViewById(R.id.txt_nome_produto);
        mSegmentacao = view.findViewById(R.id.txt_segmentacao);
        mNumero = view.findViewById(R.id.txt_numero);
        mNomeOperadora = view.findViewById(R.id.txt_nome_operadora);
        mTeleatendimento = view.findViewById(R.id.txt_teleatendimento);

        // Position i in a list of carencias goes to view txt_carencia_(2i+1) for i 0 to 5, and to
        // txt_carencia_(2(i-5)) for i 6 to 11. For example, item 1 lands in txt_carencia_3 and
        // item 6 in txt_carencia_2.
        mTxtCarencia = new TextView[12];
        mTxtCarencia[0] = view.findViewById(R.id.txt_carencia_1);
        mTxtCarencia[1] = view.findViewById(R.id.txt_carencia_3);
        mTxtCarencia[2] = view.findViewById(R.id.txt_carencia_5);
        mTxtCarencia[3] = view.findViewById(R.id.txt_carencia_7);
        mTxtCarencia[4] = view.findViewById(R.id.txt_carencia_9);
        mTxtCarencia[5] = view.findViewById(R.id.txt_carencia_11);
        mTxtCarencia[6] = view.findViewById(R.id.txt_carencia_2);
        mTxtCarencia[7] = view.findViewById(R.id.txt_carencia_4);
        mTxtCarencia[8] = view.findViewById(R.id.txt_carencia_6);
        mTxtCarencia[9] = view.findViewById(R.id.txt_carencia_8);
        mTxtCarencia[10] = view.findViewById(R.id.txt_carencia_10);
        mTxtCarencia[11] = view.findViewById(R.id.txt_carencia_12);

        // Uses the same interleaved order as mTxtCarencia, so a cobertura and its carencia from
        // the same list item stay paired.
        mTxtCobertura = new TextView[12];
        mTxtCobertura[0] = view.findViewById(R.id.txt_cobertura_1);
        mTxtCobertura[1] = view.findViewById(R.id.txt_cobertura_3);
        mTxtCobertura[2] = view.findViewById(R.id.txt_cobertura_5);
        mTxtCobertura[3] = view.findViewById(R.id.txt_cobertura_7);
        mTxtCobertura[4] = view.findViewById(R.id.txt_cobertura_9);
        mTxtCobertura[5] = view.findViewById(R.id.txt_cobertura_11);
        mTxtCobertura[6] = view.findViewById(R.id.txt_cobertura_2);
        mTxtCobertura[7] = view.findViewById(R.id.txt_cobertura_4);
        mTxtCobertura[8] = view.findViewById(R.id.txt_cobertura_6);
        mTxtCobertura[9] = view.findViewById(R.id.txt_cobertura_8);
        mTxtCobertura[10] = view.findViewById(R.id.txt_cobertura_10);
        mTxtCobertura[11] = view.findViewById(R.id.txt_cobertura_12);

        mLlContainerCamposGama = view.findViewById(R.id.container_campos_gama);
        mTvNomeProdutoGama = view.findViewById(R.id.tv_nome_produto_gama);
        mTvRedeGama = view.findViewById(R.id.tv_rede_gama);
        mTvTipoContratacaoGama = view.findViewById(R.id.tv_tipo_contratacao_gama);
        mTvConvenioAbrangenciaGama = view.findViewById(R.id.tv_convenio_abrangencia_gama);
        mTvMatriculaHuana = view.findViewById(R.id.tv_matricula_humana);
        mTvMatriculaGama = view.findViewById(R.id.tv_matricula_gama);
        mTvCarenciaConsultaGama = view.findViewById(R.id.tv_carencia_consulta_gama);
        mTvCarenciaInternacaoGama = view.findViewById(R.id.tv_carencia_internacao_gama);
        mTvCarenciaExameGama = view.findViewById(R.id.tv_carencia_exame_gama);
        mTvCarenciaPartoGama = view.findViewById(R.id.tv_carencia_parto_gama);
        mTvCarenciaCPTGama = view.findViewById(R.id.tv_carencia_cpt_gama);


        mLlContainerCamposUnihosp = view.findViewById(R.id.container_campos_unihosp);
        // Unlike the default layout, the eight cooperative-8 slots follow list order directly:
        // item i goes to view i+1.
        mTxtCarenciaUnihosp = new TextView[8];
        mTxtCarenciaUnihosp[0] = view.findViewById(R.id.tv_carencia_1_unihosp);
        mTxtCarenciaUnihosp[1] = view.findViewById(R.id.tv_carencia_2_unihosp);
        mTxtCarenciaUnihosp[2] = view.findViewById(R.id.tv_carencia_3_unihosp);
        mTxtCarenciaUnihosp[3] = view.findViewById(R.id.tv_carencia_4_unihosp);
        mTxtCarenciaUnihosp[4] = view.findViewById(R.id.tv_carencia_5_unihosp);
        mTxtCarenciaUnihosp[5] = view.findViewById(R.id.tv_carencia_6_unihosp);
        mTxtCarenciaUnihosp[6] = view.findViewById(R.id.tv_carencia_7_unihosp);
        mTxtCarenciaUnihosp[7] = view.findViewById(R.id.tv_carencia_8_unihosp);

        mTxtCoberturaUnihosp = new TextView[8];
        mTxtCoberturaUnihosp[0] = view.findViewById(R.id.tv_cobertura_1_unihosp);
        mTxtCoberturaUnihosp[1] = view.findViewById(R.id.tv_cobertura_2_unihosp);
        mTxtCoberturaUnihosp[2] = view.findViewById(R.id.tv_cobertura_3_unihosp);
        mTxtCoberturaUnihosp[3] = view.findViewById(R.id.tv_cobertura_4_unihosp);
        mTxtCoberturaUnihosp[4] = view.findViewById(R.id.tv_cobertura_5_unihosp);
        mTxtCoberturaUnihosp[5] = view.findViewById(R.id.tv_cobertura_6_unihosp);
        mTxtCoberturaUnihosp[6] = view.findViewById(R.id.tv_cobertura_7_unihosp);
        mTxtCoberturaUnihosp[7] = view.findViewById(R.id.tv_cobertura_8_unihosp);
        mLblFaleHumanaUnihosp = view.findViewById(R.id.lbl_fale_humana_unihosp);
        mTvFaleHumanaUnihosp = view.findViewById(R.id.tv_fale_humana_unihosp);

        // Both images hand the flip to the activity. The horizontal image asks for landscape and
        // the vertical one for portrait.
        mImageCarteira.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is told to flip first and only then asked for a new orientation.
                mCarteiraActivity.virarCarteira();
                mCarteiraActivity.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        mImageCarteiraVertial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCarteiraActivity.virarCarteira();
                mCarteiraActivity.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the back data so it is kept in the saved state; CarteiraVersoEntity.Data must be
        // Serializable for this call.
        outState.putSerializable(CARTEIRA, mCarteiraVersoEntity);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        mStopFragment = true;
    }

    /**
     * Toggles between the two presentations. Only the change to the vertical image fades in; the
     * return to horizontal is immediate. The vertical image's visibility alone decides the
     * direction.
     */
    public void virarCarteira() {
        if (mImageCarteiraVertial.getVisibility() == View.GONE) {
            mContainerHorizontal.setVisibility(View.GONE);
            startAnimationAlert(View.VISIBLE, R.anim.fade_in, mImageCarteiraVertial);
        } else {
            mImageCarteiraVertial.setVisibility(View.GONE);
            mContainerHorizontal.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This must run after startCarteira, because the snapshot is taken from what the container
     * currently draws. The fields are hidden only after the capture, and the same bitmap then
     * stands in for them in both orientations; each load shows them again for its own capture.
     */
    private void convertCarteira() {
        // The fields must be visible while the cache is built, otherwise the snapshot would show
        // only the card background image.
        mContainerCampos.setVisibility(View.VISIBLE);
        mContainerCarteira.setDrawingCacheEnabled(true);
        mContainerCarteira.buildDrawingCache();
        Bitmap bmap = mContainerCarteira.getDrawingCache();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compression happens at maximum JPEG quality into an in-memory stream; the views then
        // receive the cached bitmap itself rather than the compressed bytes.
        bmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        mImageCarteira.setImageBitmap(bmap);
        mImageCarteiraVertial.setImageBitmap(bmap);
        // After this line, the fields exist on screen only inside the bitmap.
        mContainerCampos.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Preconditions are a created view and a non-null mCarteiraFrenteEntity, which
     * loadCarteiraVerso ensures. Every branch sets its container visible and the other two GONE,
     * so only one field layout is ever drawn into the snapshot.
     */
    private void startCarteira() {
        if (Globals.getCooperativaID() == 8L) {
            mLlContainerCamposGama.setVisibility(View.GONE);
            mLlContainerCamposNormal.setVisibility(View.GONE);
            mLlContainerCamposUnihosp.setVisibility(View.VISIBLE);

            // The odonto variant of cooperative 8 gets only its background image. Its phone and
            // carencia views keep whatever state they already had.
            if (getModeloCartao().equalsIgnoreCase(getString(R.string.unihosp_odonto))) {
                mImageCarteira.setImageDrawable(getResources().getDrawable(R.drawable.carteira_unihosp_verso_odonto));
            } else {
                mImageCarteira.setImageDrawable(getResources().getDrawable(R.drawable.carteira_unihosp_verso));
                setTelefone(mLblFaleHumanaUnihosp, mTvFaleHumanaUnihosp, mCarteiraFrenteEntity.telefones);
                setLayoutCarenciasUnihosp(mCarteiraFrenteEntity.carencias);
            }
            mImageCarteira.setVisibility(View.VISIBLE);
        } else {
            if (getModeloCartao().equalsIgnoreCase(getString(R.string.gama))) {
                mImageCarteira.setImageDrawable(getResources().getDrawable(R.drawable.carteira_verso_gama));
            } else {
                mImageCarteira.setImageDrawable(getResources().getDrawable(R.drawable.carteira_verso));
            }
            mImageCarteira.setVisibility(View.VISIBLE);

            // getModeloCartao never returns null, so comparing its result here and above cannot
            // throw even if the model is missing.
            if (getModeloCartao().equalsIgnoreCase(getString(R.string.gama))) {
                mLlContainerCamposGama.setVisibility(View.VISIBLE);
                mLlContainerCamposNormal.setVisibility(View.GONE);
                mLlContainerCamposUnihosp.setVisibility(View.GONE);

                setText(mTvNomeProdutoGama, mCarteiraFrenteEntity.nomeProduto);
                setText(mTvRedeGama, mCarteiraFrenteEntity.redeAtendimento);
                setText(mTvTipoContratacaoGama, mCarteiraFrenteEntity.tipoContratacao);
                setText(mTvConvenioAbrangenciaGama, mCarteiraFrenteEntity.abrangencia);
                setText(mTvMatriculaHuana, mCarteiraFrenteEntity.carteira);
                setText(mTvMatriculaGama, mCarteiraFrenteEntity.matriculaGama);

                // The group codes are not in view order: consulta reads GRUPO 1, exame GRUPO 2,
                // internacao GRUPO 3 and parto GRUPO 4.
                setText(mTvCarenciaConsultaGama, mCarteiraFrenteEntity.getCarencia(getContext(), "GRUPO 1"));
                setText(mTvCarenciaInternacaoGama, mCarteiraFrenteEntity.getCarencia(getContext(), "GRUPO 3"));
                setText(mTvCarenciaExameGama, mCarteiraFrenteEntity.getCarencia(getContext(), "GRUPO 2"));
                setText(mTvCarenciaPartoGama, mCarteiraFrenteEntity.getCarencia(getContext(), "GRUPO 4"));
                // An empty or missing CPT end date is shown as the localized "nao_ha" text instead
                // of a blank.
                setText(mTvCarenciaCPTGama,
                        !TextUtils.isEmpty(mCarteiraFrenteEntity.dtFinalCpt) ? mCarteiraFrenteEntity.dtFinalCpt : getString(R.string.nao_ha));
            } else {
                mLlContainerCamposGama.setVisibility(View.GONE);
                mLlContainerCamposUnihosp.setVisibility(View.GONE);
                mLlContainerCamposNormal.setVisibility(View.VISIBLE);

                setText(mNomeBeneficiario, mCarteiraFrenteEntity.beneficiario);
                setText(mMatricula, mCarteiraFrenteEntity.carteira);
                setText(mDtNascimento, mCarteiraFrenteEntity.dtNascimento);
                setText(mInclusao, mCarteiraFrenteEntity.dtVigencia);
                setText(mContrato, mCarteiraFrenteEntity.contratoEmpresaContratante);
                setText(mGrupo, mCarteiraFrenteEntity.tipoContratacao);
                setText(mAcomodacao, mCarteiraFrenteEntity.acomodacao);
                setText(mCNS, mCarteiraFrenteEntity.CNS);
                setText(mTitular, mCarteiraFrenteEntity.nomeTitular);
                setText(mCobertura, mCarteiraFrenteEntity.coberturaParcial);
                setText(mNomeProduto, mCarteiraFrenteEntity.nomeProduto);
                setText(mSegmentacao, mCarteiraFrenteEntity.segmentacaoAssistencial);

                // A missing teleatendimento falls back to a fixed phone number, so the field is
                // never blank in this layout.
                if (TextUtils.isEmpty(mCarteiraFrenteEntity.teleatendimento))
                    setText(mTeleatendimento, "4020-4220");
                else
                    setText(mTeleatendimento, mCarteiraFrenteEntity.teleatendimento);

                if (mCarteiraFrenteEntity.ans != null && !TextUtils.isEmpty(mCarteiraFrenteEntity.ans.operadora)) {
                    // Only values without any '.', '/' or '-' are treated as raw digits and
                    // reformatted. A value that already has a separator is shown as received, so
                    // it is never formatted twice.
                    if (!mCarteiraFrenteEntity.ans.operadora.contains(".") &&
                            !mCarteiraFrenteEntity.ans.operadora.contains("/") &&
                            !mCarteiraFrenteEntity.ans.operadora.contains("-"))
                        setText(mNumero, formatOperadora(mCarteiraFrenteEntity.ans.operadora));
                    else
                        setText(mNumero, mCarteiraFrenteEntity.ans.operadora);
                } else {
                    // INVISIBLE rather than GONE keeps the number's space in the layout. The view
                    // is never made visible again in this class, so a later load with a number
                    // still leaves it hidden.
                    mNumero.setVisibility(View.INVISIBLE);
                }

                setText(mNomeOperadora, (!TextUtils.isEmpty(mCarteiraFrenteEntity.nomeOperadora) ? mCarteiraFrenteEntity.nomeOperadora : getString(R.string.humana_)));
            }
        }
    }

    /**
     * Preenche o telefone "fale_com_humana", quando existir, e mostra ou esconde
     * o rótulo e o valor conforme o telefone foi encontrado
     *
     * @param labelTextView TextView do rótulo
     * @param valueTextView TextView do valor
     * @param telefones     lista de telefones
     */
    private void setTelefone(TextView labelTextView, TextView valueTextView,
                             List<CarteiraEntity.Data.Telefone> telefones) {

        // The loop does not stop at the first match, so when several entries share the key, the
        // last one's valor wins. A null or empty list hides both label and value.
        boolean telPreenchido = false;
        if (valueTextView != null) {
            if (telefones != null && telefones.size() > 0) {
                for (CarteiraEntity.Data.Telefone telefone : telefones) {
                    if ((!TextUtils.isEmpty(telefone.chave))) {
                        if (telefone.chave.equals("fale_com_humana")) {
                            valueTextView.setText(telefone.valor);
                            telPreenchido = true;
                        }
                    }
                }
            }
        }
        labelTextView.setVisibility(telPreenchido ? View.VISIBLE : View.GONE);
        valueTextView.setVisibility(telPreenchido ? View.VISIBLE : View.GONE);
    }

    private void setLayoutCarenciasUnihosp(List<CarteiraVersoEntity.Data.Carencias> carencias) {
        // A null or empty list changes nothing, so the slots keep their previous texts and
        // visibility. Otherwise at most eight items are shown, and unused slots become INVISIBLE
        // so the grid keeps its shape. For example, three items fill slots 0 to 2 and hide slots 3
        // to 7.
        if (carencias != null && carencias.size() > 0) {
            for (int i = 0; i < 8; i++) {
                if (i < carencias.size()) {
                    CarteiraVersoEntity.Data.Carencias carencia = carencias.get(i);
                    mTxtCoberturaUnihosp[i].setVisibility(View.VISIBLE);
                    mTxtCarenciaUnihosp[i].setVisibility(View.VISIBLE);
                    setText(mTxtCoberturaUnihosp[i], carencia.cobertura);
                    setText(mTxtCarenciaUnihosp[i], carencia.carencia);
                } else {
                    mTxtCoberturaUnihosp[i].setVisibility(View.INVISIBLE);
                    mTxtCarenciaUnihosp[i].setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    // Formata o registro da operadora no padrão 000.000/00-0; valores curtos ficam como estão
    private String formatOperadora(String operadora) {
        // Null or empty input returns an empty string, and input under nine characters is returned
        // unchanged.
        String formatedOperadora = "";
        if (!TextUtils.isEmpty(operadora)) {
            formatedOperadora = operadora;

            // Nine or more characters are split 3, 3, 2 and the rest. For example, "123456789"
            // becomes "123.456/78-9", and "1234567890" becomes "123.456/78-90", with the extra
            // characters kept in the last group.
            if (operadora.length() >= 9) {
                formatedOperadora = operadora.substring(0, 3) +
                        "." + operadora.substring(3, 6) +
                        "/" + operadora.substring(6, 8) +
                        "-" + operadora.substring(8, operadora.length());
            }

        }
        return formatedOperadora;
    }

    /**
     * Null and empty values both clear the view, so a text from an earlier load never lingers when
     * the new value is missing.
     */
    private void setText(TextView txtview, String value) {
        if (TextUtils.isEmpty(value)) {
            txtview.setText("");
        } else {
            txtview.setText(value);
        }
    }

    /**
     * If either the view or the animation is null, the method returns before changing visibility,
     * so the requested state is not applied at all.
     */
    private void startAnimationAlert(final int visibily, final int idAnimation, final View mContainerAlert) {
        if (mContainerAlert == null) {
            return;
        }

        Animation animAlert = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), idAnimation);

        if (animAlert == null) {
            return;
        }

        // This fixed 500 ms overrides whatever duration the animation resource declares.
        animAlert.setDuration(500);
        mContainerAlert.setAnimation(animAlert);
        // The animation is attached before the visibility change so the view animates as it
        // appears.
        mContainerAlert.setVisibility(visibily);
        animAlert.start();
    }

    /**
     * Fills up to twelve slots in the interleaved order of mTxtCarencia and mTxtCobertura, and
     * ignores any extra items. Slots past the list size keep their earlier text and are not
     * hidden. Null fields are passed straight to setText instead of going through the local
     * setText helper.
     */
    public void loadCarencias(List<CarteiraVersoEntity.Data.Carencias> carencias) {
        if (carencias != null && carencias.size() > 0) {
            for (int i = 0; (i < carencias.size()) && (i < 12); i++) {
                CarteiraVersoEntity.Data.Carencias carencia = carencias.get(i);
                mTxtCobertura[i].setText(carencia.cobertura);
                mTxtCarencia[i].setText(carencia.carencia);
            }
        }
    }

    /**
     * Does nothing when detached, and otherwise assumes the host extends
     * ProgressAppCompatActivity.
     */
    protected void showProgress() {
        if (getActivity() != null) {
            ((ProgressAppCompatActivity) getActivity()).showProgress();
        }
    }

    /**
     * Same detachment check and host-type assumption as showProgress.
     */
    protected void hideProgress() {
        if (getActivity() != null) {
            ((ProgressAppCompatActivity) getActivity()).hideProgress();
        }
    }

    /**
     * Must run after onCreateView, since it touches the views. If either argument is null, the
     * call is ignored, and the old data and images stay.
     */
    public void loadCarteiraVerso(CarteiraVersoEntity.Data carteiraVerso, CarteiraEntity.Data carteiraEntity) {
        if (carteiraEntity != null && carteiraVerso != null) {
            mCarteiraVersoEntity = carteiraVerso;
            mCarteiraFrenteEntity = carteiraEntity;
            // The layout must be filled before convertCarteira captures it, otherwise the bitmap
            // would show the previous or empty fields.
            startCarteira();
            convertCarteira();

            // Makes the horizontal container the opposite of the vertical image, so whichever
            // orientation was showing before the reload stays in place.
            if (mImageCarteiraVertial.getVisibility() == View.VISIBLE)
                mContainerHorizontal.setVisibility(View.GONE);
            else
                mContainerHorizontal.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns an empty string when there is no front data or no model, which matches no card model
     * and so leads to the default branches in startCarteira.
     */
    private String getModeloCartao() {
        if (mCarteiraFrenteEntity != null && !TextUtils.isEmpty(mCarteiraFrenteEntity.modeloCartao)) {
            return mCarteiraFrenteEntity.modeloCartao;
        }

        return "";
    }

}
