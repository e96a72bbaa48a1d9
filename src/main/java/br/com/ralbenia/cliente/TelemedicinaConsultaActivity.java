/*
 * Runs the telemedicine consultation flow as a step-by-step wizard. onCreate reads the intent
 * extras, picks the service type and builds mListPassos, the ordered list of step ids that
 * ConsultaOnlinePagerAdapter turns into one fragment per page. The fragments drive the flow: they
 * call moveNextViewPager to advance and store their choices in the public fields and setters, and
 * those choices decide whether the specialty page is skipped. The back key walks the same list
 * backwards, and every exit goes through returnEvent, which posts a BackPressedEB on the EventBus.
 * A floating support button opens either the support dialog or WhatsApp, and it sits lower while
 * the attendance page is showing.
 */
package br.com.ralbenia.cliente;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import br.com.ralbenia.cliente.dialog.TelemedicinaSuporteDialog;
import br.com.ralbenia.cliente.domain.BackPressedEB;
import br.com.ralbenia.cliente.entity.BeneficiarioEntity;
import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.entity.LoginEntity;
import br.com.ralbenia.cliente.entity.TelemedicinaPrestadorEntity;
import br.com.ralbenia.cliente.entity.TelemedicinaPrestadorHorariosEntity;
import br.com.ralbenia.cliente.fragment.TelemedicinaAtendimentoFragment;
import br.com.ralbenia.cliente.fragment.TelemedicinaDatasFragment;
import br.com.ralbenia.cliente.fragment.TelemedicinaEspecialidadesFragment;
import br.com.ralbenia.cliente.fragment.TelemedicinaHorariosFragment;
import br.com.ralbenia.cliente.fragment.TelemedicinaPrestadoresFragment;
import br.com.ralbenia.cliente.fragment.TelemedicinaProfissoesFragment;
import br.com.ralbenia.cliente.fragment.TelemedicinaSintomasFragment;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.Phone;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;
import br.com.ralbenia.cliente.layout.CustomFragment;
import br.com.ralbenia.cliente.layout.NonSwipeableViewPager;
import br.com.ralbenia.cliente.layout.ViewPagerAdapter;

import com.badoualy.stepperindicator.StepperIndicator;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TelemedicinaConsultaActivity extends ProgressAppCompatActivity implements ViewPager.OnPageChangeListener {

    /**
     * Step ids stored in mListPassos and matched in the adapter. They are identifiers, not page
     * positions, so the page index of a step depends on which steps the service type added.
     */
    private static final int VIEW_SINTOMAS = 0;
    private static final int VIEW_ATENDIMENTO = 1;
    private static final int VIEW_PROFISSIONAL = 10;
    private static final int VIEW_ESPECIALIDADE = 4;
    private static final int VIEW_PRESTADOR = 5;
    private static final int VIEW_DATAS = 6;
    private static final int VIEW_HORARIOS = 7;
    /**
     * Profession value compared with mNomeProfissao. Any other non-empty profession skips the
     * specialty page.
     */
    private static final String PROFISSAO_MEDICO = "DOCTOR";

    /**
     * Service type. Types 0 and 1 get their own analytics labels and step lists, and type 2 is
     * forced when the intent carries an action.
     */
    public int mTipoAtendimento;
    private Globals mGlobals;
    private String mCarteira;
    private NonSwipeableViewPager mViewPager;
    public boolean mAcessoPush;
    public long mAppointmentId;
    public String mClinicaId;
    private List<Integer> mListPassos;
    private String mEspecialidade;
    private String mNomePrestador;
    private String mNomeProfissao;
    public boolean mAgendado;
    private StepperIndicator mIndicator;
    private FloatingActionButton btnWhatsapp;
    /**
     * Bottom margins in dp for the support button. The low one is used while the attendance page
     * is shown and the high one on every other page.
     */
    private static final int WPP_MARGIN_HIGH = 80;
    private static final int WPP_MARGIN_LOW = 25;
    public String mNomeEspecialidade;
    public TelemedicinaPrestadorEntity.Data mPrestador;
    public String mDataSelecionada;
    public TelemedicinaPrestadorHorariosEntity mPrestadorHorarios;
    public int mProvider;
    public int mProviderElective;
    public boolean mSair;
    public List<String> mSintomas;
    public boolean mRedirectWebview;
    private ConsultaOnlinePagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on each creation. Once a fragment sets it to true, onBackPressed leaves the screen
        // instead of stepping back.
        mSair = false;
        mGlobals = ((Globals) getApplicationContext());
        mTipoAtendimento = getIntent().getIntExtra("tipoAtendimento", 0);
        mAcessoPush = getIntent().getBooleanExtra("acessoPush", false);
        mAppointmentId = getIntent().getLongExtra("appointmentId", 0);
        mClinicaId = getIntent().getStringExtra("clinicaId");
        mNomeEspecialidade = getIntent().getStringExtra("nomeEspecialidade");
        mAgendado = getIntent().getBooleanExtra("agendado", false);
        mRedirectWebview = getIntent().getBooleanExtra("redirect_webview", false);
        BeneficiarioEntity beneficiario = (BeneficiarioEntity) getIntent().getSerializableExtra("beneficiario");
        // aberta por uma action: continua um atendimento
        if (getIntent().getAction() != null)
            mTipoAtendimento = 2;
        // When the screen is opened from a push, it asks the system to dismiss the lock screen.
        // requestDismissKeyguard exists only from Android O, so older versions keep the keyguard.
        if (mAcessoPush) {
            KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                myKM.requestDismissKeyguard(this, null);
            }
        }

        // This runs after mTipoAtendimento is final because getTextoAnalytics reads it; type 2
        // gets no label text.
        setContentView(R.layout.activity_consulta_online, getTextoAnalytics());

        // The member number comes from the beneficiary passed in the intent. If that is absent or
        // empty, it falls back to the first entry of the logged-in data. Without a valid login it
        // stays null, and every page fragment receives null.
        if (mGlobals.validaLogin()) {
            if (beneficiario != null)
                mCarteira = beneficiario.carteira;
            if (TextUtils.isEmpty(mCarteira))
                mCarteira = Globals.mLogin.Data.get(0).carteira;
        }

        // Provider settings are read once here. For type 0, mProvider == 1 adds the symptoms page
        // before the attendance page.
        mProvider = Globals.getTelemedicinaProvider();
        mProviderElective = Globals.getTelemedicinaProviderElective();

        // Builds the ordered step list. Example: type 1 with no specialty name in the intent gives
        // professions, specialties, providers, dates and times, which is five pages. Type 0 with
        // provider 1 gives two pages, otherwise one. Any other type leaves the list empty, so the
        // pager has no pages.
        mListPassos = new ArrayList<>();
        if (mTipoAtendimento == 0) {
            if(mProvider == 1) {
                mListPassos.add(VIEW_SINTOMAS);
            }
            mListPassos.add(VIEW_ATENDIMENTO);
        } else if (mTipoAtendimento == 1) {
            if (TextUtils.isEmpty(mNomeEspecialidade))
                mListPassos.add(VIEW_PROFISSIONAL);
            mListPassos.add(VIEW_ESPECIALIDADE);
            mListPassos.add(VIEW_PRESTADOR);
            mListPassos.add(VIEW_DATAS);
            mListPassos.add(VIEW_HORARIOS);
        } else if (mTipoAtendimento == 2) {
            mListPassos.add(VIEW_ATENDIMENTO);
        }
        // init needs mListPassos filled, since the adapter count and the stepper take their size
        // from it.
        init();
        Globals.logEventAnalytics(getResources().getString(R.string.access_page), getResources().getString(R.string.page), getTextoAnalytics(), false, this);
    }

    private String getTextoAnalytics() {
        if (mTipoAtendimento == 0)
            return getString(R.string.analytics_telemedicina_atendimento_imediato);
        if (mTipoAtendimento == 1)
            return getString(R.string.analytics_telemedicina_atendimento_agendado);
        return "";
    }

    private void init() {
        mViewPager = findViewById(R.id.view_pager);
        mPagerAdapter = new ConsultaOnlinePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // With at most five steps, a limit of 4 keeps every page in range of the current one.
        // ViewPager therefore keeps all step fragments created while the user moves back and
        // forth.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.addOnPageChangeListener(this);

        btnWhatsapp = findViewById(R.id.btn_whatsapp);
        // Type 2 starts directly on the attendance page, so the button starts at the low margin.
        if(mTipoAtendimento == 2)
            changeWppMarginBottom(WPP_MARGIN_LOW);

        // If a webchat support value is configured, the button opens the support dialog and uses
        // the secondary custom color. Otherwise it opens WhatsApp with the configured number and
        // message.
        if(!TextUtils.isEmpty(Globals.getValorConfigServico(DrawerLayoutEntity.ID_TELEMEDICINA, "webchat_suporte"))){
            btnWhatsapp.setImageDrawable(getResources().getDrawable(R.drawable.ic_telemedicina_suporte));
            btnWhatsapp.setBackgroundTintList(ColorStateList.valueOf(mGlobals.getCorCustomizada(LoginEntity.COR_SECUNDARIA)));
            btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TelemedicinaSuporteDialog dialog = TelemedicinaSuporteDialog.newInstance();
                    dialog.setCaller(new TelemedicinaSuporteDialog.iResponseSuporteTelemedicina() {
                        @Override
                        public void respostaSuporteTelemedicina() {
                            Globals.iniciarSuporteTelemedicina(TelemedicinaConsultaActivity.this);
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "TelemedicinaSuporteDialog");
                }
            });
        } else {
            btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Phone.iniciarWhatsAppWithMessage(TelemedicinaConsultaActivity.this, Globals.getValorConfigServico(DrawerLayoutEntity.ID_TELEMEDICINA, "whatsapp"),
                            Globals.getValorConfigServico(DrawerLayoutEntity.ID_TELEMEDICINA, "whatsapp_mensagem"));
                }
            });
        }

        mIndicator = findViewById(R.id.indicator);
        // The stepper is shown only when there is more than one step, with one step per entry of
        // mListPassos.
        if (mListPassos.size() > 1) {
            mIndicator.setViewPager(mViewPager);
            mIndicator.setViewPager(mViewPager, 0);
            mIndicator.setStepCount(mListPassos.size());
            mIndicator.setCurrentStep(0);
        } else {
            mIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The argument is replaced by the pager's current item and checked against the adapter
        // count before the fragment on that page loads its view.
        position = mViewPager.getCurrentItem();
        if (0 <= position && position < mPagerAdapter.getCount()) {
            Fragment fragment = mPagerAdapter.getRegisteredFragment(position);
            if (fragment != null && fragment instanceof CustomFragment)
                ((CustomFragment) fragment).loadView();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Maps each page index to the fragment for the step id at that index. Every fragment receives
     * the member number mCarteira.
     */
    public class ConsultaOnlinePagerAdapter extends ViewPagerAdapter {

        public ConsultaOnlinePagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {

            int pagePosition = mListPassos.get(position);

            if (pagePosition == VIEW_SINTOMAS)
                return TelemedicinaSintomasFragment.newInstance(mCarteira);
            if (pagePosition == VIEW_ATENDIMENTO)
                return TelemedicinaAtendimentoFragment.newInstance(mCarteira);
            if (pagePosition == VIEW_PROFISSIONAL)
                return TelemedicinaProfissoesFragment.newInstance(mCarteira);
            if (pagePosition == VIEW_ESPECIALIDADE)
                return TelemedicinaEspecialidadesFragment.newInstance(mCarteira);
            if (pagePosition == VIEW_PRESTADOR)
                return TelemedicinaPrestadoresFragment.newInstance(mCarteira);
            if (pagePosition == VIEW_DATAS)
                return TelemedicinaDatasFragment.newInstance(mCarteira);
            if (pagePosition == VIEW_HORARIOS)
                return TelemedicinaHorariosFragment.newInstance(mCarteira);

            return TelemedicinaSintomasFragment.newInstance(mCarteira);
        }

        @Override
        public int getCount() {
            return (mListPassos != null) ? mListPassos.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            int pagePosition = mListPassos.get(position);

            if (pagePosition == VIEW_SINTOMAS)
                return getString(R.string.quais_sintomas_vc_esta_sentindo);
            if (pagePosition == VIEW_ATENDIMENTO)
                return getString(R.string.aguarde_inicio_atendimento);
            if (pagePosition == VIEW_PROFISSIONAL)
                return getString(R.string.selecione_o_tipo_de_profissional);
            if (pagePosition == VIEW_ESPECIALIDADE)
                return getString(R.string.selecione_uma_especialidade_ou_busque_pelo_nome_do_medico);
            if (pagePosition == VIEW_PRESTADOR)
                return "";
            if (pagePosition == VIEW_DATAS)
                return getString(R.string.selecionar);
            if (pagePosition == VIEW_HORARIOS)
                return getString(R.string.selecionar);

            return getString(R.string.quais_sintomas_vc_esta_sentindo);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every page as changed, so the fragments are
            // rebuilt whenever the adapter reports a data change.
            return POSITION_NONE;
        }
    }

    @Override
    public void onBackPressed() {
        // Type 0 and a set mSair leave at once. Otherwise the current fragment's pularTela runs
        // and the pager moves one page back; it leaves the screen when the target would fall
        // before page 0.
        if (mTipoAtendimento == 0) {
            returnEvent(true);
        } else if(mSair) {
            returnEvent(true);
        } else if (mViewPager != null) {
            int size = mIndicator.getStepCount();
            int position = mViewPager.getCurrentItem();
            Fragment fragment = mPagerAdapter.getRegisteredFragment(position);
            ((CustomFragment) fragment).pularTela();
            position--;
            // ao voltar da tela de prestadores, pula especialidades quando o profissional nao e medico
            if (mPagerAdapter.getRegisteredFragment(position + 1) instanceof TelemedicinaPrestadoresFragment && !TextUtils.isEmpty(mNomeProfissao)) {
                // Example: in the five-page flow, going back from providers (page 2) with a
                // non-doctor profession lands on page 0 and skips specialties (page 1). Choosing a
                // specialty clears mNomeProfissao through setmEspecialidade, so in that case the
                // step back stops at page 1.
                if (!mNomeProfissao.equals(getProfissaoMedico()))
                    position--;
            }
            // The button drops to the low margin only when the user lands on the attendance page.
            if (0 <= position && position < size) {
                mViewPager.setCurrentItem(position);
                if (mPagerAdapter.getRegisteredFragment(position) instanceof TelemedicinaAtendimentoFragment)
                    changeWppMarginBottom(WPP_MARGIN_LOW);
                else
                    changeWppMarginBottom(WPP_MARGIN_HIGH);
            } else {
                returnEvent(true);
            }
        } else {
            returnEvent(true);
        }
    }

    /**
     * Posts the exit flag to EventBus subscribers before the default back handling finishes the
     * activity. Each caller in this file passes true.
     */
    private void returnEvent(boolean sair) {
        BackPressedEB backPressedEB = new BackPressedEB(sair);
        EventBus.getDefault().post(backPressedEB);
        super.onBackPressed();
    }

    /**
     * Fragments call this to advance one step. It does nothing on the last page or before the
     * pager exists.
     */
    public void moveNextViewPager() {
        if (mViewPager != null) {
            int size = mListPassos != null ? mListPassos.size() : 0;
            int position = mViewPager.getCurrentItem();
            if (position != size - 1) {
                Fragment fragment = mPagerAdapter.getRegisteredFragment(position);
                if (fragment != null && fragment instanceof TelemedicinaSintomasFragment) {
                    ((CustomFragment) fragment).loadView();
                }
                position++;
                // profissional que nao e medico pula a tela de especialidades
                if (mTipoAtendimento == 1) {
                    // Example: in the five-page flow, on page 0 (professions) with a non-doctor
                    // profession, position goes to 1 and then 2, so the providers page opens and
                    // specialties are skipped. mNomeProfissao must be set by this point, because
                    // equals is called on it.
                    if (mPagerAdapter.getRegisteredFragment(position - 1) instanceof TelemedicinaProfissoesFragment) {
                        if (!mNomeProfissao.equals(getProfissaoMedico()))
                            position++;
                    }
                }
                if (0 <= position && position < size) {
                    mViewPager.setCurrentItem(position);
                }
                if(mPagerAdapter.getRegisteredFragment(position) instanceof TelemedicinaAtendimentoFragment)
                    changeWppMarginBottom(WPP_MARGIN_LOW);
                else
                    changeWppMarginBottom(WPP_MARGIN_HIGH);
            }
        }
    }

    /**
     * Replaces the button's layout params with new ones aligned to the bottom right. The button
     * sits 15 dp from the right edge and the given number of dp from the bottom, and other rules
     * from the layout file are not kept.
     */
    private void changeWppMarginBottom(int bottom) {
        int marginBottom = dpToPixel(bottom);
        int marginRight = dpToPixel(15);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, marginRight, marginBottom);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnWhatsapp.setLayoutParams(layoutParams);
    }

    /**
     * Converts dp to pixels using the screen density and truncates the result. At density 2.0, 80
     * dp becomes 160 px and 25 dp becomes 50 px.
     */
    private int dpToPixel(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public String getmEspecialidade() {
        return mEspecialidade;
    }

    /**
     * The three choices exclude one another: each setter stores its value and clears the other two
     * to empty strings. As a result, the skip checks in moveNextViewPager and onBackPressed see a
     * profession only when it was the last choice made.
     */
    public void setmEspecialidade(String mEspecialidade) {
        this.mEspecialidade = mEspecialidade;
        this.mNomePrestador = "";
        this.mNomeProfissao = "";
    }

    public String getmNomePrestador() {
        return mNomePrestador;
    }

    public void setmNomePrestador(String mNomePrestador) {
        this.mNomePrestador = mNomePrestador;
        this.mNomeProfissao = "";
        this.mEspecialidade = "";
    }

    public String getmNomeProfissao() {
        return mNomeProfissao;
    }

    public void setmNomeProfissao(String mNomeProfissao) {
        this.mNomeProfissao = mNomeProfissao;
        this.mEspecialidade = "";
        this.mNomePrestador = "";
    }

    public void setDataSelecionada(String data) {
        this.mDataSelecionada = data;
    }

    public String getProfissaoMedico() {
        return PROFISSAO_MEDICO;
    }
}
