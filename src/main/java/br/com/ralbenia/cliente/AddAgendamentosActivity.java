/*
 * Runs a five-step appointment booking wizard (filters, providers, available dates, available
 * times, confirmation) in a ViewPager with a matching step indicator. The step fragments share
 * their choices through this activity's getters and setters, so later steps read what earlier
 * steps stored here. moveNextViewPager asks the current page to loadView and then advances one
 * page. Back moves one page back until the first page, then posts a BackPressedEB on the default
 * EventBus and closes. Telemedicine extras from the intent change the analytics label and where
 * onBackAgendamento leads.
 */
package br.com.ralbenia.cliente;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import br.com.ralbenia.cliente.domain.BackPressedEB;
import br.com.ralbenia.cliente.entity.AgendamentoPrestador;
import br.com.ralbenia.cliente.entity.BeneficiarioEntity;
import br.com.ralbenia.cliente.entity.GuiaMedicoEntity;
import br.com.ralbenia.cliente.entity.HorariosConsultaEntity;
import br.com.ralbenia.cliente.fragment.AddAgendamentoConfirmacaoFragment;
import br.com.ralbenia.cliente.fragment.AddAgendamentoDatasFragment;
import br.com.ralbenia.cliente.fragment.AddAgendamentoFiltrosFragment;
import br.com.ralbenia.cliente.fragment.AddAgendamentoHorariosFragment;
import br.com.ralbenia.cliente.fragment.AddAgendamentoPrestadoresFragment;
import br.com.ralbenia.cliente.fragment.NavigationDrawerFragment;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.KeyboardHelper;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;
import br.com.ralbenia.cliente.layout.CustomFragment;
import br.com.ralbenia.cliente.layout.NonSwipeableViewPager;
import br.com.ralbenia.cliente.layout.ViewPagerAdapter;

import com.badoualy.stepperindicator.StepperIndicator;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

/**
 * Esta classe é responsável por agendamentos de consulta
 */
public class AddAgendamentosActivity extends ProgressAppCompatActivity implements Serializable, ViewPager.OnPageChangeListener {
    /**
     * Page indices used by both getItem and getPageTitle. They must stay within 0..4 to match
     * getCount of 5 and the indicator's step count.
     */
    private static final int FRAGMENT_FILTROS = 0;
    private static final int FRAGMENT_PRESTADORES = 1;
    private static final int FRAGMENT_DATAS_DISPONIVEIS = 2;
    private static final int FRAGMENT_HORARIOS_DISPONIVEIS = 3;
    private static final int FRAGMENT_CONFIRMACAO = 4;

    /**
     * When an activity launched from here returns this result code, onActivityResult closes the
     * whole wizard instead of stepping back.
     */
    public static final int RESULT_AGENDA = 5;
    private BeneficiarioEntity mBeneficiarioEntity;

    private NonSwipeableViewPager mViewPager;
    private AddAgendamentoPagerAdapter mPagerAdapter;
    private StepperIndicator mIndicator;

    /**
     * Selections written by the step fragments and read by later steps. Going back a page does not
     * clear them, so a revisited step sees the earlier choice until it is overwritten.
     */
    private GuiaMedicoEntity.Data mLocal;
    private GuiaMedicoEntity.Data mEspecialidade;
    private AgendamentoPrestador.Data mPrestador;
    private GuiaMedicoEntity.Data mServico;
    private HorariosConsultaEntity mHorariosDisponiveis;
    private HorariosConsultaEntity.Data mDataSelecionada;
    private HorariosConsultaEntity.Data.Horarios mHoraSelecionada;
    public List<AgendamentoPrestador.Data> mListaPrestadores;

    /**
     * Once true, onBackPressed skips page-by-page navigation and closes the activity. It is set by
     * onBackAgendamento and by a RESULT_AGENDA result.
     */
    private boolean mSair;

    //Dados necessários na chamada do componente de telemedicina
    private boolean mTelemedicina;
    private boolean mTelemedicinaReagendar;
    private String mTelemedicinaSpecialtyId;
    private long mTelemedicinaDoctorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_agendamentos, getString(R.string.analytics_agendamento_nova_consulta));

        mSair = false;

        // With an invalid login the user is signed out and init never runs, so mViewPager stays
        // null and a back press goes straight to returnEvent.
        if (!mGlobals.validaLogin()) {
            NavigationDrawerFragment.onClickSair(mGlobals, this, true);
        } else {
            // Dados do beneficiário recebido
            mBeneficiarioEntity = (BeneficiarioEntity) getIntent().getSerializableExtra("beneficiario");
            mTelemedicina = getIntent().getBooleanExtra("telemedicina", false);
            mTelemedicinaReagendar = getIntent().getBooleanExtra("telemedicina_reagendar", false);
            mTelemedicinaSpecialtyId = getIntent().getStringExtra("telemedicina_specialty_id");
            // A value of -1 means the intent carried no doctor id.
            mTelemedicinaDoctorId = getIntent().getLongExtra("telemedicina_doctor_id", -1L);
            // The beneficiary must be read before init, because every page the adapter builds
            // dereferences mBeneficiarioEntity. A missing "beneficiario" extra would fail there
            // with a NullPointerException.
            init();

            KeyboardHelper.hideKeyboard(this);

            if (!isTelemedicina()) {
                Globals.logEventAnalytics(getResources().getString(R.string.access_page),
                        getResources().getString(R.string.page),
                        getResources().getString(R.string.analytics_agendamento_nova_consulta),
                        false,
                        this);
            } else {
                Globals.logEventAnalytics(getResources().getString(R.string.access_page),
                        getResources().getString(R.string.page),
                        getResources().getString(R.string.telemedicina_consulta_com_especialista),
                        false,
                        this);
            }
        }
    }

    private void init() {
        mViewPager = findViewById(R.id.view_pager);

        mPagerAdapter = new AddAgendamentoPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // Only the pages next to the current one are kept alive, so steps further away are rebuilt
        // when the user revisits them.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.addOnPageChangeListener(this);

        mIndicator = findViewById(R.id.indicator);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setViewPager(mViewPager, FRAGMENT_FILTROS);
        // Five steps, matching the adapter's getCount.
        mIndicator.setStepCount(5);
        mIndicator.setCurrentStep(FRAGMENT_FILTROS);
    }

    /**
     * Advances the wizard by one step. Before switching, it gives the current page a chance to
     * load through CustomFragment.loadView. For example, on page 2 of 5, page 2 runs loadView and
     * then page 3 is shown.
     */
    public void moveNextViewPager() {
        if (mViewPager != null) {
            int totalPage = mPagerAdapter.getCount();
            int current = mViewPager.getCurrentItem();
            // On the confirmation page (index 4 with a count of 5), nothing happens: loadView is
            // not called and the page does not change.
            if (current != totalPage - 1) {
                //Se o fragment atual possui o método loadView chama ele.
                Fragment fragment = mPagerAdapter.getRegisteredFragment(current);
                if (fragment != null && fragment instanceof CustomFragment)
                    ((CustomFragment) fragment).loadView();

                current += 1;

                if (current >= 0 && current < totalPage) {
                    mViewPager.setCurrentItem(current);
                }
            }
        }
    }

    /**
     * This callback fires repeatedly while a page transition animates, including transitions
     * started by setCurrentItem. The current page's loadView can therefore run many times per
     * move, in addition to the call made by moveNextViewPager.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //Se o fragment atual possui o método loadView chama ele.
        int current = mViewPager.getCurrentItem();
        if (current >= 0 && current < mPagerAdapter.getCount()) {
            Fragment fragment = mPagerAdapter.getRegisteredFragment(current);
            if (fragment != null && fragment instanceof CustomFragment)
                ((CustomFragment) fragment).loadView();
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Leaves the wizard as a whole rather than stepping back. In the telemedicine flow it opens
     * the telemedicine consultations screen with the same beneficiary and finishes without posting
     * BackPressedEB. Otherwise it sets mSair so that onBackPressed closes the activity.
     */
    public void onBackAgendamento() {
        mSair = true;
        if (mTelemedicina) {
            Intent intent = new Intent(this, TelemedicinaMinhasConsultaMKActivity.class);
            intent.putExtra("beneficiario", mBeneficiarioEntity);
            startActivity(intent);
            finish();
        } else
            onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        if (mSair) {
            returnEvent(true);
        } else {

            if (mViewPager != null) {
                // Steps back one page. For example, on page 3 it shows page 2. On page 0 the
                // target is -1, which fails the check, so the activity exits through returnEvent.
                int current = mViewPager.getCurrentItem() - 1;

                if (current >= 0 && current < 4)
                    mViewPager.setCurrentItem(current);
                else
                    returnEvent(true);
            } else {
                returnEvent(true);
            }
        }
    }

    /**
     * Posts BackPressedEB so that subscribers, such as AutorizacoesActivity's onEvent, can react,
     * then calls the superclass back handling. Calling super avoids re-entering this class's
     * onBackPressed.
     */
    private void returnEvent(boolean back) {
        BackPressedEB backPressedEB = new BackPressedEB(back);
        EventBus.getDefault().post(backPressedEB);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mSair is set first, so onBackPressed closes the activity instead of moving to the
        // previous page.
        if(resultCode == RESULT_AGENDA){
            mSair = true;
            onBackPressed();
        }
    }

    /**
     * Builds the wizard's pages from the fixed step indices, handing each step the beneficiary it
     * needs.
     */
    public class AddAgendamentoPagerAdapter extends ViewPagerAdapter {

        public AddAgendamentoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Creates a new fragment on every call. Any position outside 0..4 falls back to the
         * filters step.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case FRAGMENT_FILTROS:
                    return AddAgendamentoFiltrosFragment.newInstance(mBeneficiarioEntity.carteira);
                case FRAGMENT_PRESTADORES:
                    return AddAgendamentoPrestadoresFragment.newInstance(mBeneficiarioEntity);
                case FRAGMENT_DATAS_DISPONIVEIS:
                    return AddAgendamentoDatasFragment.newInstance(mBeneficiarioEntity);
                case FRAGMENT_HORARIOS_DISPONIVEIS:
                    return AddAgendamentoHorariosFragment.newInstance(mBeneficiarioEntity);
                case FRAGMENT_CONFIRMACAO:
                    return AddAgendamentoConfirmacaoFragment.newInstance(mBeneficiarioEntity);
                default:
                    return AddAgendamentoFiltrosFragment.newInstance(mBeneficiarioEntity.carteira);

            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the ViewPager treat every page as changed whenever the
            // adapter is notified, so pages are recreated rather than kept.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case FRAGMENT_FILTROS:
                    return getString(R.string.agendamento);
                case FRAGMENT_PRESTADORES:
                    return getString(R.string.prestadores);
                case FRAGMENT_DATAS_DISPONIVEIS:
                    return getString(R.string.datas_disponiveis);
                case FRAGMENT_HORARIOS_DISPONIVEIS:
                    return getString(R.string.horarios_disponiveis);
            }
            // The confirmation step has no case of its own and gets this default title.
            return getString(R.string.agendamento);
        }
    }

    public void setLocal(GuiaMedicoEntity.Data local) {
        mLocal = local;
    }

    public GuiaMedicoEntity.Data getLocal() {
        return mLocal;
    }

    public void setEspecialidade(GuiaMedicoEntity.Data especialidade) {
        mEspecialidade = especialidade;
    }

    public GuiaMedicoEntity.Data getEspecialidade() {
        return mEspecialidade;
    }

    public void setServico(GuiaMedicoEntity.Data servico) {
        mServico = servico;
    }

    public GuiaMedicoEntity.Data getServico() {
        return mServico;
    }

    public AgendamentoPrestador.Data getPrestador() {
        return mPrestador;
    }

    /**
     * Returns an empty string when no provider has been chosen yet, so callers never get null
     * here.
     */
    public String getPrestadorId() {
        return mPrestador != null ? mPrestador.prestadorId : "";
    }

    public void setPrestador(AgendamentoPrestador.Data prestador) {
        this.mPrestador = prestador;
    }

    public HorariosConsultaEntity getHorariosDisponiveis() {
        return mHorariosDisponiveis;
    }

    public void setHorariosDisponiveis(HorariosConsultaEntity horariosDisponiveis) {
        this.mHorariosDisponiveis = horariosDisponiveis;
    }

    public void setDataSelecionada(HorariosConsultaEntity.Data data) {
        mDataSelecionada = data;
    }

    public HorariosConsultaEntity.Data getDataSelecionada() {
        return mDataSelecionada;
    }

    public HorariosConsultaEntity.Data.Horarios getHoraSelecionada() {
        return mHoraSelecionada;
    }

    public void setHoraSelecionada(HorariosConsultaEntity.Data.Horarios mHoraSelecionada) {
        this.mHoraSelecionada = mHoraSelecionada;
    }

    public boolean isTelemedicina() {
        return mTelemedicina;
    }

    public String getmTelemedicinaSpecialtyId() {
        return mTelemedicinaSpecialtyId;
    }

    public long getmTelemedicinaDoctorId() {
        return mTelemedicinaDoctorId;
    }

    public boolean ismTelemedicinaReagendar() {
        return mTelemedicinaReagendar;
    }

    /**
     * Lets the steps change the reschedule flag that was first read from the
     * "telemedicina_reagendar" extra.
     */
    public void setmTelemedicinaReagendar(boolean mTelemedicinaReagendar) {
        this.mTelemedicinaReagendar = mTelemedicinaReagendar;
    }
}
