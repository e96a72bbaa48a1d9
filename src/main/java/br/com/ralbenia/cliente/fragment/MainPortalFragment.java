/*
 * Runs the home dashboard screen. On first view creation it registers with the EventBus and, when
 * Globals.loggedIn is false, opens the login screen, starts a login (possibly behind biometric
 * prompts) or fetches the public dashboard. Login results arrive as LoginEB events, and
 * finalizaLogin turns them into a refreshed greeting, bottom button grid and card list. When login
 * fails, no dashboard is held and the device is offline, it falls back to cached wallet cards.
 * Cards flagged for loading are fetched per service and patched into the adapter. While the screen
 * is resumed, a timer polls unread notifications, and a telemedicine queue check shows or hides a
 * waiting card, with most state held in static Globals fields.
 */
package br.com.ralbenia.cliente.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import br.com.ralbenia.cliente.LoginActivity;
import br.com.ralbenia.cliente.MainActivity;
import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.TelemedicinaConsultaActivity;
import br.com.ralbenia.cliente.TermoUsoActivity;
import br.com.ralbenia.cliente.adapter.ButtonMainRecyclerViewAdapter;
import br.com.ralbenia.cliente.adapter.CardsDashboardRecyclerViewAdapter;
import br.com.ralbenia.cliente.adapter.DashboardRecyclerViewAdapter;
import br.com.ralbenia.cliente.dialog.AutorizarBiometriaDialog;
import br.com.ralbenia.cliente.dialog.SelecaoCarteiraDialogFragment;
import br.com.ralbenia.cliente.dialog.UnimedNaoIntegradaFragment;
import br.com.ralbenia.cliente.domain.LoginEB;
import br.com.ralbenia.cliente.domain.TermoEventBus;
import br.com.ralbenia.cliente.entity.BeneficiarioEntity;
import br.com.ralbenia.cliente.entity.Biometria;
import br.com.ralbenia.cliente.entity.CardEntity;
import br.com.ralbenia.cliente.entity.CarteiraEntity;
import br.com.ralbenia.cliente.entity.DashboardEntity;
import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.entity.LoginEntity;
import br.com.ralbenia.cliente.entity.NotificacoesEntity;
import br.com.ralbenia.cliente.entity.TelemedicinaFilaOuSalaAtendimentoEntity;
import br.com.ralbenia.cliente.helper.BiometricAuthentication;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.KeyboardHelper;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;
import br.com.ralbenia.cliente.layout.LogoDashboardCustom;
import br.com.ralbenia.cliente.layout.PesquisaGuiaCustom;

import com.google.android.material.snackbar.Snackbar;
import com.mikelau.views.shimmer.ShimmerRecyclerViewX;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Serves as the callback target for the bottom button adapter, the dashboard adapters, the
 * not-integrated notice dialog's close action and card taps, so each interface method below is
 * invoked from those components.
 */
public class MainPortalFragment extends Fragment
        implements ButtonMainRecyclerViewAdapter.IButonMainCaller
        , DashboardRecyclerViewAdapter.IDashboardCaller
        , UnimedNaoIntegradaFragment.IUnimedNaoIntegradaCaller
        , CardsDashboardRecyclerViewAdapter.ICardsDashboardRecyclerViewCaller {
    public ShimmerRecyclerViewX mRecyclerViewButton;
    public ImageView mImgFundo, mImgFundoMaior;
    public Guideline mGuideLine;
    private ConstraintLayout clOffline;
    private ShimmerRecyclerViewX mRvCardsDashboard;
    private ButtonMainRecyclerViewAdapter mAdapterButton;
    private CardsDashboardRecyclerViewAdapter mAdapterCardsDashboard;
    private Globals mGlobals;
    private ImageView mImgUsuario;
    private TextView mTxtSaudacao;
    /**
     * Static cache read by newInstance; onDestroy clears it only while it still points at the
     * instance being destroyed.
     */
    private static MainPortalFragment uniqueInstace;
    private MainActivity mActivity;
    private LogoDashboardCustom mLogoCustom;
    private TextView mTvTrocaPlano;
    private UnimedNaoIntegradaFragment mUnimedFragment;
    private LinearLayout llGuiaMedico;
    private PesquisaGuiaCustom mPesquisaGuiaCustom;

    private ImageView mImgNotificacoes;
    private TextView mTxtQtdeNotificacoes;
    /**
     * Created in onResume and cancelled and nulled in onPause, so notification polling runs only
     * while the fragment is resumed.
     */
    private Timer mTimerNotificacoes;
    /**
     * Built once in initFragment and shown from onStart only when Globals.cadastro is set.
     */
    private Snackbar snackbar;
    /**
     * CoordinatorLayout the snackbar attaches to; Snackbar.make needs a parent view in the
     * hierarchy to find its container.
     */
    private View view;

    /**
     * Every call after the first returns the same cached object, so its fields and the event
     * registration carry over between uses, until it is destroyed with its screen.
     */
    public static MainPortalFragment newInstance() {
        if (uniqueInstace == null) {
            uniqueInstace = new MainPortalFragment()
            ;
        }
        return uniqueInstace;
    }

    /**
     * Set by finalizaLogin; while logged out, the guide search block is shown only after at least
     * one login attempt has finished.
     */
    private boolean tentouLogin = false;
private CardView mCvAguardandoAtendimento;
/**
 * Last queue response that carried a call or an estimated time; its carteira goes to the
 * consultation screen when the waiting card is tapped.
 */
private TelemedicinaFilaOuSalaAtendimentoEntity mSalaTelemedicina;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_portal, container, false);
        view = (CoordinatorLayout) v.findViewById(R.id.relative_layout);


        // mGlobals comes from the host activity, and every later method dereferences it without a
        // null check.
        mActivity = (MainActivity) getActivity();
        if (mActivity instanceof MainActivity) {
            mGlobals  = mActivity.mGlobals;
        }
        initFragment(v, inflater);

        // Because newInstance can return a cached instance that is still registered, this check
        // also works as a first-creation guard: a recreated view skips re-registration and does
        // not restart login or the dashboard load.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            if (!Globals.loggedIn)
                startLoginOrLoadDashboard();
        }
        KeyboardHelper.hideKeyboardNew(mActivity);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        // The identity check keeps a newer instance in the cache if one was created before this
        // one is destroyed.
        if (uniqueInstace == this)
            uniqueInstace = null;
    }

    private void initFragment(View v, LayoutInflater inflater) {
        mTxtSaudacao = v.findViewById(R.id.txt_seja_bem_vindo);
        clOffline = v.findViewById(R.id.cl_offline);

        llGuiaMedico = v.findViewById(R.id.ll_guia_medico);
        mImgFundo = v.findViewById(R.id.img_fundo_laranja);
        mImgFundoMaior = v.findViewById(R.id.img_fundo_laranja_maior);
        mGuideLine = v.findViewById(R.id.guide_line_fundo_laranja);

        mImgUsuario = v.findViewById(R.id.img_usuario);
        mImgUsuario.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickUserLogin();
                    }
                });
        mLogoCustom = v.findViewById(R.id.logo_custom_unimed);
        mLogoCustom.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

        mImgNotificacoes = v.findViewById(R.id.img_actionbar_notification);
        mTxtQtdeNotificacoes = v.findViewById(R.id.actionbar_notifcation_textview);
        updateAlertIcon();
        mImgNotificacoes.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NavigationDrawerFragment.onClickNavigation(DrawerLayoutEntity.ID_NOTIFICACAO, mGlobals, mActivity, "", null, 1, -1);
                    }
                });

        mRecyclerViewButton =  v.findViewById(R.id.rv_bottom);
        // Starts as a 5-column grid for the shimmer placeholders; updateNavigationBottom later
        // replaces it with one column per menu item.
        LinearLayoutManager llm = new GridLayoutManager(getActivity(), 5);
        mRecyclerViewButton.setLayoutManager(llm);
        // Begins with an empty list and a shimmer placeholder until createListMenu data is posted.
        mAdapterButton = new ButtonMainRecyclerViewAdapter(getActivity(), new ArrayList<DrawerLayoutEntity>(), this);
        mRecyclerViewButton.setAdapter(mAdapterButton);
        mRecyclerViewButton.showShimmerAdapter();

        mPesquisaGuiaCustom = v.findViewById(R.id.pesq_guia_medico);
        mPesquisaGuiaCustom.setFragment(this);

        mRvCardsDashboard = v.findViewById(R.id.rv_cards_dashboard);
        llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRvCardsDashboard.setLayoutManager(llm);
        mAdapterCardsDashboard = new CardsDashboardRecyclerViewAdapter(getActivity(), new ArrayList<LoginEntity.MenuHorizontal>(), this);
        mRvCardsDashboard.setAdapter(mAdapterCardsDashboard);
        mRvCardsDashboard.showShimmerAdapter();

        mCvAguardandoAtendimento = v.findViewById(R.id.cv_aguardando_atendimento);
        mCvAguardandoAtendimento.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// Opens the consultation screen with tipoAtendimento 2 only when
                    	// validaLogin passes; the beneficiary extra is added only if a stored
                    	// queue response has Data.
                    	if (mGlobals.validaLogin()){
		                    Intent intent = new Intent(mActivity, TelemedicinaConsultaActivity.class);
		                    intent.putExtra("tipoAtendimento", 2);
		                    if (mSalaTelemedicina != null && mSalaTelemedicina.Data != null)
		                        intent.putExtra("beneficiario", new BeneficiarioEntity(mSalaTelemedicina.Data.carteira, "", Globals.getTipoPlanoLogado(), false, false));
		                    mActivity.startActivity(intent);
	                    }
                    }
                });

        mTvTrocaPlano = v.findViewById(R.id.txt_trocar_plano);
        mTvTrocaPlano.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows the contract picker for the current login. A pick with a non-empty
                        // carteira becomes Globals.currentCarteira, both lists go back to shimmer,
                        // and the login-or-dashboard flow runs again. An empty pick changes
                        // nothing.
                        LoginEntity login = mGlobals.getContratos(Globals.currentLogin);
                        if (login != null) {
                            SelecaoCarteiraDialogFragment.newInstance(login, new SelecaoCarteiraDialogFragment.iCarteiraDialogCaller() {
                                @Override
                                public void onClick(LoginEntity.Contratos carteiraEntity, boolean desmarcarTodas) {
                                    if (carteiraEntity != null && !TextUtils.isEmpty(carteiraEntity.carteira)) {
                                        Globals.currentCarteira = carteiraEntity.carteira;
                                        mRecyclerViewButton.showShimmerAdapter();
                                        mRvCardsDashboard.showShimmerAdapter();
                                        startLoginOrLoadDashboard();
                                    }
                                }
                                @Override
                                public void writeToParcel(Parcel dest, int flags) {
                                }
                                @Override
                                public int describeContents() {
                                    return 0;
                                }
                            }).show(getChildFragmentManager(), "SelecaoCarteiraFragment");
                        }
                    }
                });

        // The snackbar's own text is hidden and its background made transparent, so only the
        // custom layout inserted at index 0 is visible. Its close image dismisses it.
        snackbar = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarLayout.setBackgroundColor(Color.TRANSPARENT);
        TextView tv = snackbarLayout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        View snackView = inflater.inflate(R.layout.layout_snackbar_cadastro, null);
        ImageView imgSnackbarClose = snackView.findViewById(R.id.img_close);
        imgSnackbarClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbarLayout.getLayoutParams();
        // TOP gravity in the CoordinatorLayout params makes the snackbar appear at the top of the
        // screen.
        params.gravity = Gravity.TOP;
        snackbarLayout.addView(snackView, 0);
    }

	/**
	 * Queries the telemedicine queue for the current session. A successful result with a call or
	 * an estimated time sets the shared flag, stores the response and shows the card. A successful
	 * result without either leaves flag and card as they were. A non-success result clears the
	 * flag and hides the card. A network failure hides the card but leaves the flag, so the next
	 * onResume can show it again.
	 */
	private void verificaFilaAtendimentoAtivo() {
		mGlobals.mSyncService.getTelemedicinaFilaOuSalaAtendimento(Globals.hashLogin, 0L, "", false, "", new Callback<TelemedicinaFilaOuSalaAtendimentoEntity>() {
			@Override
			public void success(final TelemedicinaFilaOuSalaAtendimentoEntity salaTelemedicina, final Response response) {
				if (salaTelemedicina.Result == Globals.RESULT_SUCCESS) {
					if (salaTelemedicina.Data != null && (salaTelemedicina.Data.chamada != null || !TextUtils.isEmpty(salaTelemedicina.Data.tempoEstimado))) {
						Globals.mAguardandoAtendimento = true;
						mSalaTelemedicina = salaTelemedicina;
						if (mCvAguardandoAtendimento != null)
							mCvAguardandoAtendimento.setVisibility(View.VISIBLE);
					}
				} else {
					Globals.mAguardandoAtendimento = false;
					if (mCvAguardandoAtendimento != null)
						mCvAguardandoAtendimento.setVisibility(View.GONE);
				}
			}
			@Override
			public void failure(final RetrofitError error) {
				if (mCvAguardandoAtendimento != null)
					mCvAguardandoAtendimento.setVisibility(View.GONE);
			}
		});
	}

    @Override
    public void onStart() {
        super.onStart();
    	// Each time the screen becomes visible, the offline banner is hidden and the guide search
    	// is cleared. The signup snackbar shows once because Globals.cadastro is reset right
    	// after.
    	clOffline.setVisibility(View.GONE);
    	mPesquisaGuiaCustom.clearPesquisa();
        if (Globals.cadastro){
            snackbar.show();
            Globals.cadastro = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
	    // Restores the waiting card from the shared flag right away, before the asynchronous queue
	    // check at the end refreshes it.
	    if (mCvAguardandoAtendimento != null)
		    mCvAguardandoAtendimento.setVisibility(Globals.mAguardandoAtendimento ? View.VISIBLE : View.GONE);
        // The same not-integrated check is repeated inside updateDadosLoginDashboard just below.
        // The saved "shown" flag and the retained dialog reference keep it from being shown more
        // than once.
        if (mGlobals.validaLogin() && Globals.mLogin.Data.get(0).dashboard.unimedNaoIntegrada && !mGlobals.isUnimedNaoIntegradaExibido()) {
            startUnimedNaoIntegrada();
        }
        updateDadosLoginDashboard();
        // The tutorial is recorded as shown before it opens, so later resumes do not open it
        // again.
        if (mGlobals.isExibirTutorial()) {
            mGlobals.saveTutorialExibido();
            mActivity.openTutorial();
        }

        updateAlertIcon();

        // Cancelling any previous timer first keeps repeated resumes from leaving two timers
        // polling at once.
        if (mTimerNotificacoes != null) {
            mTimerNotificacoes.cancel();
        }
        mTimerNotificacoes = new Timer();
        // First poll after 20 seconds, then every 20 seconds on the Timer's background thread.
        // checkNotificacoes only starts the asynchronous request there.
        mTimerNotificacoes.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                checkNotificacoes();
            }
        }, 20000, 20000);
	    if (mGlobals.validaLogin())
        	verificaFilaAtendimentoAtivo();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTimerNotificacoes != null) {
            mTimerNotificacoes.cancel();
            mTimerNotificacoes = null;
        }
    }

    /**
     * When validaLogin passes, the login entry is sent with the extra "sair" and true. Otherwise
     * it is sent with an empty extra, which routes to login.
     */
    private void onClickUserLogin() {
        if (mGlobals.validaLogin()) {
            NavigationDrawerFragment.onClickNavigation(DrawerLayoutEntity.LOGIN, mGlobals, mActivity, "sair", true, 1, -1);
        } else {
            NavigationDrawerFragment.onClickNavigation(DrawerLayoutEntity.LOGIN, mGlobals, mActivity, "",  null, 1, -1);
        }
    }

    /**
     * Three states: icon and count badge visible when the count is above zero (for example 3
     * unread shows "3"); icon visible with the badge INVISIBLE, keeping its space, at zero; both
     * GONE when the icon is not allowed.
     */
    public void updateAlertIcon() {
        if (Globals.isExibirIconeNotificacao(mGlobals)) {
            mImgNotificacoes.setVisibility(View.VISIBLE);
            if (mTxtQtdeNotificacoes != null) {
                if (Globals.notificacoesNaoLidas > 0) {
                    mTxtQtdeNotificacoes.setVisibility(View.VISIBLE);
                    mTxtQtdeNotificacoes.setText(String.valueOf(Globals.notificacoesNaoLidas));
                } else {
                    mTxtQtdeNotificacoes.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            mImgNotificacoes.setVisibility(View.GONE);
            mTxtQtdeNotificacoes.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the greeting untouched while Globals.cadastro is set. Otherwise it uses the dashboard
     * message, or the string resource when the dashboard is null or the message is empty.
     */
    private void setMsgSaudacao(LoginEntity.Dashboard dashboard) {
        if (!Globals.cadastro){
            if (dashboard!=null && !TextUtils.isEmpty(dashboard.msgSaudacao)) {
                mTxtSaudacao.setText(dashboard.msgSaudacao);
            } else {
                mTxtSaudacao.setText(getString(R.string.ola_seja_bem_vindo));
            }
        }
    }

    /**
     * Central refresh. When logged in it reads the first login entry for the guide block, the
     * greeting, the not-integrated notice and the terms screen. When logged out it shows the guide
     * block only after a login attempt and greets from the public dashboard. Both paths then
     * refresh the plan-switch link, logo, menu, alert icon, bottom buttons, cards and search
     * services.
     */
    public void updateDadosLoginDashboard() {
        if (mGlobals.validaLogin()) {
            llGuiaMedico.setVisibility(mGlobals.isGuiaMedicoPesquisa() ? View.VISIBLE : View.GONE);
            mImgUsuario.setImageResource(R.mipmap.ic_usuario_on);
            setMsgSaudacao(Globals.mLogin.Data.get(0).dashboard);
            if (Globals.mLogin.Data.get(0).dashboard.unimedNaoIntegrada) {
                if (!mGlobals.isUnimedNaoIntegradaExibido()) {
                    startUnimedNaoIntegrada();
                }
            }
            if (Globals.mLogin.Data.get(0).termoAceite.exibirTermo) {
                if (!Globals.mLogin.Data.get(0).termoAceite.startActivityTermo){
                    if (!TextUtils.isEmpty(Globals.mLogin.Data.get(0).termoAceite.descricao)){
                        // The terms screen is flagged as started before launching, so this login
                        // data opens it at most once; an empty description never opens it.
                        Globals.mLogin.Data.get(0).termoAceite.startActivityTermo = true;
                        onClickTermo(Globals.mLogin.Data.get(0).termoAceite.descricao);
                    }
                }
            }

        } else {
            if (tentouLogin) {
                llGuiaMedico.setVisibility(View.VISIBLE);
            }
            mImgUsuario.setImageResource(R.mipmap.ic_usuario_off);
            setMsgSaudacao(Globals.mDashboard);
        }

        if (mGlobals.validaTrocaPlano(mGlobals.getContratos(Globals.currentLogin))) {
            mTvTrocaPlano.setVisibility(View.VISIBLE);
        } else {
            mTvTrocaPlano.setVisibility(View.GONE);
        }

        mLogoCustom.setLogoDepoisLogin();

        mActivity.updataMenuFragment();
        updateAlertIcon();
        updateNavigationBottom();
        createCards();

        mPesquisaGuiaCustom.updateListServicos();
    }

    /**
     * Posting with zero delay applies the data on a later pass of the main loop. Columns equal the
     * item count, so 4 items fill one row of 4. An empty list leaves the shimmer in place.
     */
    private void updateNavigationBottom() {
        final List<DrawerLayoutEntity> list = createListMenu();

        if (list.size() > 0) {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecyclerViewButton.setVisibility(View.VISIBLE);
                    mRecyclerViewButton.setLayoutManager(new GridLayoutManager(getActivity(), list.size()));
                    mRecyclerViewButton.hideShimmerAdapter();
                    mAdapterButton.setData(list);
                }
            }, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles speech recognition results with request code 100. The first candidate, the
        // recognizer's best match, goes into the search field, with automatic search enabled
        // before the text is set.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> speech = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            mPesquisaGuiaCustom.setBuscaAutomatica(true);
            mPesquisaGuiaCustom.getEditText().setText(speech.get(0));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private List<DrawerLayoutEntity> createListMenu() {
        ArrayList<DrawerLayoutEntity> listMenu = new ArrayList<DrawerLayoutEntity>();
        // Fills listMenu in place, so the returned list is whatever createListNavigationMenu
        // added.
        NavigationDrawerFragment.createListNavigationMenu(mGlobals, listMenu, 4);
        return listMenu;
    }

    /**
     * Runs when horizontal menus exist, or when bottom menu items exist and either login or public
     * dashboard data is loaded. In the second case list may be null, and avaliaCardsParaCarregar
     * returns early for null.
     */
    private void createCards() {
        final List<LoginEntity.MenuHorizontal> list = Globals.getDashboardMenusHorizontal(mGlobals);

        if ((list != null && list.size() > 0) || (createListMenu().size() > 0 && (Globals.mLogin != null || Globals.mDashboard != null))) {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActivity.hideProgressWheel();
                    mAdapterCardsDashboard.setData(list);
                    mRvCardsDashboard.hideShimmerAdapter();
                    mRvCardsDashboard.setVisibility(View.VISIBLE);
                    avaliaCardsParaCarregar(list);
                }
            }, 0);
            llGuiaMedico.setVisibility(mGlobals.isGuiaMedicoPesquisa() ? View.VISIBLE : View.GONE);
            mActivity.pagerNotifyDataSetChanged();
        }
    }

    /**
     * The row index is passed with each card. For example, row 2 holding two cards with carregar 1
     * sends two requests, both patching position 2.
     */
    private void avaliaCardsParaCarregar(List<LoginEntity.MenuHorizontal> list) {
        if (list == null)
            return;
        for (int position = 0; position < list.size(); position++) {
            for (LoginEntity.Card card : list.get(position).cards) {
                if (card.carregar == 1) {
                    carregarCard(position, card.servicoId);
                }
            }
        }
    }

    public int delayteste = 0;
    /**
     * Each load is posted to the main loop, then requests the card for servicoId. Returned cards
     * are patched into the adapter, using the row's ViewHolder, which is null when that row is not
     * laid out, and stored in Globals so later rebuilds keep them. Empty data patches null.
     * Non-success results and failures are ignored.
     */
    private void carregarCard(final int position, final int servicoId) {
        delayteste++;
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                mGlobals.mSyncService.getDashboardCards(Globals.hashLogin, servicoId, new Callback<CardEntity>() {
                    @Override
                    public void success(CardEntity cardEntity, Response response) {
                        if (cardEntity.Result == Globals.RESULT_SUCCESS) {
                            if (cardEntity.Data != null && cardEntity.Data.size() > 0) {
                                for (LoginEntity.Card card : cardEntity.Data) {
                                    mAdapterCardsDashboard.updateCardV2(position, servicoId, card, (CardsDashboardRecyclerViewAdapter.MyViewHolder) mRvCardsDashboard.findViewHolderForAdapterPosition(position));
                                    Globals.updateDashboardMenusHorizontal(servicoId, card);
                                }
                            } else {
                                mAdapterCardsDashboard.updateCardV2(position, servicoId, null, (CardsDashboardRecyclerViewAdapter.MyViewHolder) mRvCardsDashboard.findViewHolderForAdapterPosition(position));
                                Globals.updateDashboardMenusHorizontal(servicoId, null);
                            }
                        }
                    }

                    @Override
                    public void failure(final RetrofitError error) {
                    }
                });
            }
        }, 0);
    }

    @Override
    public void onClick(DrawerLayoutEntity menu) {
        // The "more services" entry switches the activity to page 1 instead of navigating.
        if (menu.row.id == DrawerLayoutEntity.MAIS_SERVICO) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setPage(1);
            }
        } else {
            NavigationDrawerFragment.onClickNavigation(menu.row.id, mGlobals, (ProgressAppCompatActivity) getActivity(), "", null, 1, menu.row.formularioDefault);
        }
    }

    @Override
    public void onClickCard(LoginEntity.Card card) {
        // Empty extras are normalised: an empty extraName becomes "" and an empty extraObject
        // becomes null.
        NavigationDrawerFragment.onClickNavigation(card.servicoId, mGlobals, (ProgressAppCompatActivity) getActivity(), !TextUtils.isEmpty(card.extraName) ? card.extraName : "", !TextUtils.isEmpty(card.extraObject) ? card.extraObject : null, 1, card.formularioDefault);
    }

    /**
     * Drops a stale reference to a dialog no longer attached, then shows a new one and saves it as
     * shown. onClickClose clears the reference when the user closes it.
     */
    private void startUnimedNaoIntegrada() {
        if (mUnimedFragment != null && !mUnimedFragment.isAdded()) {
            mUnimedFragment = null;
        }
        if (mUnimedFragment ==  null) {
            mUnimedFragment = UnimedNaoIntegradaFragment.newInstance(this);
            mUnimedFragment.show(getFragmentManager(), "UnimedNaoIntegradaFragment");
            mGlobals.saveUnimedNaoIntegradaExibido(true);
        }
    }

    @Override
    public void onClickClose() {
        mUnimedFragment = null;
    }

    /**
     * True only when Globals.mSouCliente is set and mGlobals.validaLogin also passes.
     */
    public boolean validaLogin() {
        return Globals.mSouCliente && mGlobals.validaLogin();
    }

    public void setCidade() {
    }

    /**
     * Fetches the public dashboard; a result that arrives after the fragment is detached is
     * ignored. On success the data is serialised with gson and saved to the local dashboard file;
     * a JSON error only skips saving. The unread count is then reset from it. Without a session
     * hash the screen refreshes; with one, only the shimmers stop, since the login event drives
     * the refresh. On failure an error is shown unless a cached wallet exists for the current
     * login.
     */
    private void loadDashboard() {
        mGlobals.mSyncService.getDashboard(Globals.hashLogin, new Callback<DashboardEntity>() {
            @Override
            public void success(final DashboardEntity mDashboard, final Response response) {
                if (!isAdded())
                    return;
                if (mDashboard.Result == Globals.RESULT_SUCCESS) {
                    try {
                        String json = mGlobals.gson.toJson(mDashboard.Data);
                        JSONObject obj = new JSONObject(json);
                        mGlobals.saveJSONObject(Globals.localFileDashboard, obj);
                    } catch (JSONException e) {
                    }
                    Globals.mDashboard = mDashboard.Data;
                    Globals.notificacoesNaoLidas = Globals.getQuatidadeNotificacao();
                    if (TextUtils.isEmpty(Globals.hashLogin)) {
                        updateDadosLoginDashboard();
                    } else {
                        mRvCardsDashboard.hideShimmerAdapter();
                        mRecyclerViewButton.hideShimmerAdapter();
                    }
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                if (!mGlobals.isCacheCarteira(Globals.currentLogin)) {
                    mGlobals.showMessageService(mActivity, error);
                }
                mRvCardsDashboard.hideShimmerAdapter();
                mRecyclerViewButton.hideShimmerAdapter();
            }
        });
    }

    /**
     * Success shows shimmers and refreshes everything. Failure without a public dashboard first
     * tries offline cached cards, hiding the guide and buttons when it finds any; otherwise it
     * loads the dashboard, showing shimmers only if no login dashboard is held. Failure with a
     * dashboard already loaded just stops the shimmers. A login Result of 6 is handed to
     * onResultNovaAtualizacao with its alert data.
     */
    public void finalizaLogin(LoginEB event) {
        tentouLogin = true;
        if (event != null && event.getSucesso()) {
            mRvCardsDashboard.showShimmerAdapter();
            mRecyclerViewButton.showShimmerAdapter();
            updateDadosLoginDashboard();
        } else {
            if (Globals.mDashboard == null) {
                if (loadCarteiraCache()) {
                    llGuiaMedico.setVisibility(View.GONE);
                    mRecyclerViewButton.setVisibility(View.GONE);
                    mActivity.pagerNotifyDataSetChanged();
                } else {
                    if (Globals.mLogin == null
                            || Globals.mLogin.Data == null
                            || Globals.mLogin.Data.size() == 0
                            || Globals.mLogin.Data.get(0).dashboard == null) {
                        mRvCardsDashboard.showShimmerAdapter();
                        mRecyclerViewButton.showShimmerAdapter();
                    }
                    loadDashboard();
                }
            } else {
                mRvCardsDashboard.hideShimmerAdapter();
                mRecyclerViewButton.hideShimmerAdapter();
            }
        }
        mActivity.startActivityPush();
        if (event != null && event.getLogin() != null && event.getLogin().Result == 6) {
            Globals.onResultNovaAtualizacao(mActivity, event.getLogin().AlertData);
        }
        if (mGlobals.validaLogin())
            verificaFilaAtendimentoAtivo();
    }

    /**
     * EventBus delivers onEvent on the posting thread, so the work moves to the UI thread before
     * any view is touched; null events are dropped.
     */
    public void onEvent(final LoginEB event) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event != null)
                {
                    finalizaLogin(event);
                }
            }
        });
    }

    /**
     * Works only offline; online it returns false without touching the views. Each cached wallet
     * becomes one row holding a single vertical card with COR, VALOR and DETALHE items. VALOR is
     * the carteira with every whitespace character removed, so "0 12 34" becomes "01234". DETALHE
     * uses nomeSocial, or beneficiario when that is empty. The offline banner shows when at least
     * one row exists.
     */
    private boolean loadCarteiraCache() {
        List<LoginEntity.MenuHorizontal> list = new ArrayList<LoginEntity.MenuHorizontal>();
        if (!mGlobals.isOnline()) {
            List<CarteiraEntity> listData = mGlobals.getListCacheCarteiras(Globals.currentLogin);
            int idx = 0;
            for (CarteiraEntity b: listData) {
                List<LoginEntity.Card> cards = new ArrayList<LoginEntity.Card>();
                List<LoginEntity.Item> items = new ArrayList<LoginEntity.Item>();
                items.add(new LoginEntity.Item("COR", getString(R.string.color_primary)));
                items.add(new LoginEntity.Item("VALOR", b.Data.carteira.trim().replaceAll("\\s", "")));
                items.add(new LoginEntity.Item("DETALHE", !TextUtils.isEmpty(b.Data.nomeSocial) ? b.Data.nomeSocial : b.Data.beneficiario));
                cards.add(new LoginEntity.Card(2, getString(R.string.carteirinha), DrawerLayoutEntity.ID_CARTEIRA_VIRTUAL_CACHE, 0, items, LoginEntity.Card.VERTICAL, "carteira", b.Data.carteira.trim()));
                LoginEntity.MenuHorizontal menuHorizontal = new LoginEntity.MenuHorizontal(idx, cards);
                list.add(menuHorizontal);
                idx++;
            }
            mAdapterCardsDashboard.setData(list);
            mRvCardsDashboard.hideShimmerAdapter();
            clOffline.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        }
        return list.size() > 0;
    }

    /**
     * Counts unread entries, so 5 notifications with 2 read give 3. The icon is redrawn only when
     * the count differs from the stored one.
     */
    public void checkNotificacoes() {
        mGlobals.mSyncService.notificacao(Globals.hashLogin, new Callback<NotificacoesEntity>() {
            @Override
            public void success(NotificacoesEntity notificacoesEntity, Response response) {
                if (notificacoesEntity.Result == Globals.RESULT_SUCCESS) {
                    int cont = 0;
                    for (NotificacoesEntity.Data data: notificacoesEntity.Data) {
                        cont += data.lido ? 0 : 1;
                    }
                    if (Globals.notificacoesNaoLidas != cont) {
                        Globals.notificacoesNaoLidas = cont;
                        updateAlertIcon();
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Without stored credentials: opens the login screen when biometric access is set to autorizar
     * and a temporary password exists, otherwise loads the public dashboard. With credentials: a
     * pending telemedicine push logs in directly; authorised biometry loads the dashboard, starts
     * login and prompts for biometrics; autorizar asks for consent first; anything else logs in
     * directly.
     */
    private void startLoginOrLoadDashboard() {
        if (TextUtils.isEmpty(Globals.currentLogin) || TextUtils.isEmpty(Globals.currentSenha)) {
            boolean isBiometricaOk = mGlobals.getAcessoBiometrico().equals(String.valueOf(Biometria.autorizar));
            String senhaBiometrica = mGlobals.getTemporariaSenhaBiometria();
            if (isBiometricaOk && !TextUtils.isEmpty(senhaBiometrica)) {
                startActivity(new Intent(mActivity, LoginActivity.class));
            } else {
                loadDashboard();
            }
        } else {
            boolean biometriaAutorizada = mGlobals.getAcessoBiometrico().equals(String.valueOf(Biometria.autorizado));
            if (mActivity.isPushCallTelemedicina()) {
                mGlobals.iniciaLogin(mActivity, Globals.currentLogin, Globals.currentSenha, false);
            } else if (Globals.mIsPermiteBiometria && biometriaAutorizada) {
                loadDashboard();
                mGlobals.iniciaLogin(mActivity, Globals.currentLogin, Globals.currentSenha, false);
                createBiometricAuthentication();
            } else if (Globals.mIsPermiteBiometria && mGlobals.getAcessoBiometrico().equals(String.valueOf(Biometria.autorizar))) {
                habilitaBiometria();
            } else {
                mGlobals.iniciaLogin(mActivity, Globals.currentLogin, Globals.currentSenha, false);
            }
        }
    }

    public void onClickTermo(String termoAceite) {
        Intent term = new Intent(getActivity(), TermoUsoActivity.class);
        term.putExtra("termoAceite", termoAceite);
        mActivity.startActivity(term);
    }

    /**
     * When the event requests logout, the session is ended through onClickSair, and
     * onClickUserLogin then picks its path by the session state left after that call.
     */
    public void onEvent(final TermoEventBus termoEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (termoEvent != null && termoEvent.getLogout()) {
                    NavigationDrawerFragment.onClickSair(mGlobals,(ProgressAppCompatActivity) getActivity(), false);
                    onClickUserLogin();
                }
            }
        });
    }

    /**
     * Same navigation as onClickCard, serving the other adapter interface.
     */
    @Override
    public void onClick(LoginEntity.Card card) {
        NavigationDrawerFragment.onClickNavigation(card.servicoId, mGlobals, (ProgressAppCompatActivity) getActivity(), !TextUtils.isEmpty(card.extraName) ? card.extraName : "", !TextUtils.isEmpty(card.extraObject) ? card.extraObject : null, 1, card.formularioDefault);
    }


    /**
     * Login starts only after the dialog reports the user's consent.
     */
    private void habilitaBiometria() {
        new AutorizarBiometriaDialog((ProgressAppCompatActivity) getActivity(), true, new AutorizarBiometriaDialog.IAutorizarBiometriaCaller() {
            @Override
            public void onAutorizarBiometria() {
                mGlobals.iniciaLogin(mActivity, Globals.currentLogin, Globals.currentSenha, false);
            }
        });
    }

    /**
     * An authentication error shows a toast, finishes the activity and ends the process. Success
     * starts login only when no session is valid and no login is in progress, since the
     * authorised-biometry branch may already have started one.
     */
    private void createBiometricAuthentication() {
        new BiometricAuthentication(this, mActivity, new BiometricAuthentication.iBiometricAuthentication() {

            @Override
            public void authenticationBiometricError(String error) {
                Toast.makeText(mActivity, error, Toast.LENGTH_LONG).show();
                mActivity.finish();
                System.exit(0);
            }

            @Override
            public void authenticationBiometricSuccess() {
                if (!mGlobals.validaLogin() && !mGlobals.isLoginIniciado()) {
                    mGlobals.iniciaLogin(mActivity, Globals.currentLogin, Globals.currentSenha, false);
                }
            }
        }).authenticate();
    }
}
