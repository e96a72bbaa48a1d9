/*
 * Base activity that puts each screen's layout inside a shared frame with a progress-wheel
 * overlay, adds slide animations to navigation, checks a push queue every second while the screen
 * is resumed, and detects the soft keyboard from changes in layout height. Each setContentView
 * overload calls init, which installs the frame, colours the wheel from Globals and returns the
 * inner container for the subclass content. The progress methods do nothing until one of those
 * overloads has run. onResume starts a Timer whose ticks take pushes from PushHelper off the UI
 * thread and post dialogs or navigation back with runOnUiThread; onPause cancels it.
 */
package br.com.ralbenia.cliente.helper;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ralbenia.cliente.BoletosActivity;
import br.com.ralbenia.cliente.LoginActivity;
import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.TelemedicinaChamadaActivity;
import br.com.ralbenia.cliente.TelemedicinaConsultaActivity;
import br.com.ralbenia.cliente.TelemedicinaIncomingCallActivity;
import br.com.ralbenia.cliente.dialog.PushTokenDialogFragment;
import br.com.ralbenia.cliente.entity.AbstractEntity;
import br.com.ralbenia.cliente.entity.BeneficiarioEntity;
import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.entity.LoginEntity;
import br.com.ralbenia.cliente.entity.NotificacoesEntity;
import br.com.ralbenia.cliente.entity.PesquisaSatisfacaoEntity;
import br.com.ralbenia.cliente.entity.PushDataEntity;
import br.com.ralbenia.cliente.entity.PushEntity;
import br.com.ralbenia.cliente.fragment.NavigationDrawerFragment;
import br.com.ralbenia.cliente.layout.ProgressWheel;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProgressAppCompatActivity extends AppCompatActivity implements IShowQuestionYesNoCaller, ShowPushMessage.IShowPushMessageCaller {
	/**
	 * onShowQuestionYes opens the login screen for this tag even when the value is negative.
	 */
	public static final int TAG_LOGIN = 9999;
	/**
	 * Set only by attachKeyboardListeners; the layout listener and onDestroy read it.
	 */
	private ViewGroup rootLayout;

	@Override
	public void setContentView(View view) {
		// The view goes inside activity_frame, so the shared frame and its progress overlay stay
		// around the subclass content.
		ViewGroup contentView = init();
		contentView.addView(view);
	}

	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup contentView = init();
		// attachToRoot is true, so the inflated layout is added to the frame and the returned view
		// is not needed.
		inflater.inflate(layoutResID, contentView, true);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		ViewGroup contentView = init();
		contentView.addView(view, params);
	}

	/**
	 * Needs a view with id rootLayout in the current layout, so call it after setContentView; the
	 * flag turns repeated calls into no-ops.
	 */
	protected void attachKeyboardListeners() {
		if (keyboardListenersAttached)
			return;

		rootLayout = findViewById(R.id.rootLayout);
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

		keyboardListenersAttached = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The flag guarantees rootLayout was assigned before the listener is removed.
		if (keyboardListenersAttached)
			rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
 	}

	/**
	 * The application object cast to Globals, assigned in init; it stays null until a
	 * setContentView overload has run, and onResume and getContext rely on it.
	 */
	public Globals mGlobals;
	private ProgressWheel mProgressWheel;
	private LinearLayout mLlProgressWheel;
	private RelativeLayout mScreen;
	/**
	 * Every call sets the whole frame layout again, so a second setContentView throws away the
	 * earlier content and wheel state. The wheel's bar, rim and text all take the secondary custom
	 * colour.
	 */
	private ViewGroup init() {
		super.setContentView(R.layout.activity_progress_actionbar);
		mProgressWheel = findViewById(R.id.progress_wheel);
		mLlProgressWheel = findViewById(R.id.rl_progress_wheel);
		mScreen = findViewById(R.id.screen);
        mGlobals = (Globals) getApplicationContext();
        mProgressWheel.setBarColor(mGlobals.getCorCustomizada(LoginEntity.COR_SECUNDARIA));
        mProgressWheel.setRimColor(mGlobals.getCorCustomizada(LoginEntity.COR_SECUNDARIA));
        mProgressWheel.setTextColor(mGlobals.getCorCustomizada(LoginEntity.COR_SECUNDARIA));

		return (ViewGroup) findViewById(R.id.activity_frame);
	}

	public void showProgress() {
		showProgressWheel();
	}

	public void hideProgress() {
		hideProgressWheel();
	}

	public boolean isProgressWheel() {
		return mProgressWheel != null && mProgressWheel.isSpinning();
	}

	public void showProgressWheel() {
		if (mProgressWheel != null) {
			// Translucent white (alpha 0x90, about 56%) dims the content behind the wheel.
			mScreen.setBackgroundColor(Color.parseColor("#90FFFFFF"));
			mLlProgressWheel.setVisibility(View.VISIBLE);
			mProgressWheel.setVisibility(View.VISIBLE);
			mProgressWheel.spin();
		}
	}

	/**
	 * Same as showProgressWheel, except the overlay background is transparent, so the content is
	 * not dimmed.
	 */
	public void showProgressScreen() {
		if (mProgressWheel != null) {
			mScreen.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			mLlProgressWheel.setVisibility(View.VISIBLE);
			mProgressWheel.setVisibility(View.VISIBLE);
			mProgressWheel.spin();
		}
	}

	/**
	 * mScreen's background is left as it was last set, and an empty text keeps the wheel's
	 * previous text.
	 */
	public void showProgressWheel(String text) {
		if (mProgressWheel != null) {
			if (!TextUtils.isEmpty(text))
				mProgressWheel.setText(text);
			mLlProgressWheel.setVisibility(View.VISIBLE);
			mProgressWheel.setVisibility(View.VISIBLE);
			mProgressWheel.spin();
		}
	}

	public void hideProgressWheel() {
		// Only acts while spinning, so calling it twice or without a prior show does nothing.
		if (mProgressWheel != null && mProgressWheel.isSpinning()) {
			mLlProgressWheel.setVisibility(View.GONE);
			mProgressWheel.setVisibility(View.GONE);
			mProgressWheel.stopSpinning();
		}
	}

	/**
	 * The argument is a colour resource id, resolved through getResources, not a colour value.
	 */
	public void colorProgressWheel(int color) {
		if (mProgressWheel != null) {
			mProgressWheel.setTextColor(getResources().getColor(color));
			mProgressWheel.setRimColor(getResources().getColor(color));
			mProgressWheel.setBarColor(getResources().getColor(color));
		}
	}

	public void backgroundColorProgressWheel(int color) {
		if (mLlProgressWheel != null) {
			mLlProgressWheel.setBackgroundColor(getResources().getColor(color));
		}
	}

	/**
	 * Plain startActivity calls, including those in newTask, retornaLogin and pushAction, all pass
	 * through here and request the forward right-to-left slide.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.swipe_right_to_left_fast_in, R.anim.swipe_right_to_left_fast_out);
	}

	/**
	 * Calls super directly, so passing false gives the default system transition instead of the
	 * slide.
	 */
	public void startActivity(Intent intent, boolean swipeRightToLeft) {
		super.startActivity(intent);
		if (swipeRightToLeft)
			overridePendingTransition(R.anim.swipe_right_to_left_fast_in, R.anim.swipe_right_to_left_fast_out);
	}

	public void startActivityForResult(Intent intent, int requestCode, boolean swipeRightToLeft) {
		super.startActivityForResult(intent, requestCode);
		if (swipeRightToLeft)
			overridePendingTransition(R.anim.swipe_right_to_left_fast_in, R.anim.swipe_right_to_left_fast_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * True requests the left-to-right slide, the reverse of the forward animation.
	 */
	public void onBackPressed(boolean direita_esquerda) {
		super.onBackPressed();
		if (direita_esquerda)
			overridePendingTransition(R.anim.swipe_left_to_right_fast_in, R.anim.swipe_left_to_right_fast_out);
	}

	public void onBackPressed(boolean direita_esquerda, Class classe) {
		// Instead of popping the stack, this starts classe with CLEAR_TOP, which removes
		// activities above an existing classe instance, then finishes this one. The startActivity
		// override has already requested the forward slide before the later call below.
		Intent intent = new Intent(getApplicationContext(), classe);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		if (direita_esquerda)
			overridePendingTransition(R.anim.swipe_left_to_right_fast_in, R.anim.swipe_left_to_right_fast_out);
	}

	public void newTask(boolean direita_esquerda, ProgressAppCompatActivity origem, Class destino) {
		Intent intent = new Intent(origem, destino);
		// NEW_TASK with CLEAR_TASK empties the task, so destino becomes its only activity; origem
		// serves only as the Intent's context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
		if (direita_esquerda)
			overridePendingTransition(R.anim.swipe_left_to_right_fast_in, R.anim.swipe_left_to_right_fast_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button
		int id = item.getItemId();
		// Up/Home behaves like plain back, with no slide animation.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code doubles as a service id: onShowQuestionYes starts the login with
		// requestCode tela, so on return, if the login is now valid and the id is a menu service,
		// navigation to that service continues. resultCode is not checked.
		if (requestCode >= 0) {
			if (Globals.validaLogin(mGlobals)) {
				if (Globals.isServicoMenu(requestCode, mGlobals))
					NavigationDrawerFragment.onClickNavigation(requestCode, mGlobals, this, "", null, 0, Globals.getFormularioDefault(requestCode, mGlobals));
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onShowQuestionYes(int tag, Object value) {
		// value must be an Integer; unboxing null throws NullPointerException, and any other type
		// throws ClassCastException.
		int tela = (int) value;
		if (tag == TAG_LOGIN || tela > -1) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("tela", tela);
			// With TAG_LOGIN and a negative tela, the negative request code gets no result back,
			// and onActivityResult skips negative codes anyway.
			startActivityForResult(intent, tela);
		}
	}

	@Override
	public void onShowQuestionNo(int tag, Object value) {
		int tela = (int) value;
	}

	/**
	 * Returns the application Globals rather than the activity, and returns null before init.
	 */
	@Override
	public Context getContext() {
		return mGlobals;
	}

	public void retornaLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		// Clears the whole task so the login screen cannot be left with back.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Set only by the two screen-name overloads; onResume logs an analytics screen view only when
	 * it is non-empty.
	 */
	private String mScreenName;
	public void setContentView(int layoutResID, String screenName) {
		setContentView(layoutResID);
		mScreenName = screenName;
		// The layout must contain R.id.toolbar.
		ActionbarHelper.setCustomToolbar(this, R.id.toolbar, screenName);
	}

	public void setContentView(int layoutResID, String screenName, int resIdColorStatusBar) {
		setContentView(layoutResID);
		mScreenName = screenName;
		ActionbarHelper.setColorStatusBar(this, resIdColorStatusBar, screenName);
	}

	/**
	 * For id > 0 this uses the service description from Globals, falling back to the title. For id
	 * 0, a title equal to app_name becomes the dashboard string, so a push with id 0 on the home
	 * screen is labelled "dashboard".
	 */
	public String getScreenName(int id) {
		String nome;
		if (mGlobals != null && id > 0) {
			nome = Globals.getDescricaoServico(mGlobals, id);
			if (TextUtils.isEmpty(nome))
				nome = getTitle().toString();
		} else {
			nome = getTitle().toString();
			if (nome.equals(getString(R.string.app_name)))
				nome = getString(R.string.dashboard);
		}
		return nome;
	}

	public void encaminhaFormularioPadrao(ProgressAppCompatActivity activity, String strErro) {
		// An empty or null strErro falls back to the no-information message.
		new ShowWarningMessage(activity, TextUtils.isEmpty(strErro) ? getString(R.string.nenhuma_informacao_encontrada) : strErro);
	}

	public void encaminhaFormularioPadrao(ProgressAppCompatActivity activity) {
		new ShowWarningMessage(activity, getString(R.string.http_error));
	}

	public void getPesquisaSatisfacao(Activity activity) {
		mGlobals.getPesquisaSatisfacao(new IGetPesquisaSatisfacao() {
			@Override
			public void onGetPesquisaSatisfacao(PesquisaSatisfacaoEntity.Get value) {
				if (value != null) {
					if (value.Data != null && value.Data.secoes != null) {
						// The first survey that has sections is stored and kept; later results are
						// ignored while Globals.exibePesquisa is non-null.
						if (Globals.exibePesquisa == null)
							Globals.exibePesquisa = value;
					}
				}
			}
		});
	}

	/**
	 * Holds a push taken from the queue that has not been handled yet. If it is non-null when a
	 * tick starts, an earlier tick failed after taking it.
	 */
	public PushEntity mPush = null;

	@Override
	protected void onPause() {
		super.onPause();
		Globals.IsListeningGcm = false;
		if (mTimerPush != null) {
			mTimerPush.cancel();
			mTimerPush = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGlobals.setCurrentActivity(this);
		if (!TextUtils.isEmpty(mScreenName))
			Globals.logGoogleAnalyticsScreenView(this, mScreenName);

		// Clears every notification of the app on each resume, since pushes are shown in-app
		// instead.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

		Globals.IsListeningGcm = true;
		// Cancels any earlier timer so two timers never poll at once.
		if (mTimerPush != null)
			mTimerPush.cancel();

		// The three telemedicine call screens get no polling, so pushes are not shown during a
		// consultation or call.
		if (this instanceof TelemedicinaConsultaActivity)
			return;
		else if (this instanceof TelemedicinaChamadaActivity)
			return;
		else if (this instanceof TelemedicinaIncomingCallActivity)
			return;

		// Starts at once and repeats every 1000 ms on the Timer's own thread, which is why the
		// handler posts its UI work with runOnUiThread.
		mTimerPush = new Timer();
		mTimerPush.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				checkPushNotifications();
			}
		}, 0, 1000);
	}

	/**
	 * Each tick does nothing unless the user is logged in and no earlier tick is still running. It
	 * takes the next push and plays the notification sound, parses its tag into PushDataEntity,
	 * clears mPush and removes the push from PushHelper, then posts the display.
	 */
	protected void checkPushNotifications() {
		if (!Globals.loggedIn)
			return;

		if (mCheckingNotificacoes)
			return;

		mCheckingNotificacoes = true;
		try {
			// Example: tick 1 takes a push and plays the sound, then fails with a non-JSON error.
			// Tick 2 finds mPush set, skips the sound and the message, and runs pushAction
			// directly.
			final boolean fl_pending_push = mPush != null;
			if (mPush == null) {
				mPush = PushHelper.NextPush();
				if (mPush != null) {
					Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
					if (r != null)
						r.play();
				}
			}

			if (mPush != null) {
				// An empty tag gives a PushDataEntity built from null; a tag that is not valid
				// JSON throws JSONException, which the catch handles.
				final PushDataEntity push_data = new PushDataEntity(TextUtils.isEmpty(mPush.tag) ? null : new JSONObject(mPush.tag));

				final PushEntity push = mPush;
				mPush = null;
				PushHelper.RemovePush(push.notificationId);
				// The guard is cleared before the UI post, so the next tick can take another push
				// while this one waits for the UI thread.
				mCheckingNotificacoes = false;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (fl_pending_push) {
							pushAction(push_data);
						} else {
							String screenName = getScreenName(push_data.id);
							int iconeServicos = DrawerLayoutEntity.getIconeServicos(push_data.id, 0);
							// A token-survey push with a positive navId opens the token dialog
							// instead of a message.
							if (push_data.id == DrawerLayoutEntity.ID_TOKEN_NPS_ODONTO && push_data.navId > 0) {
								startPushTokenDialog(push_data.navId);
							} else {
								String positiveText = getString(push_data.id == DrawerLayoutEntity.ID_TELEMEDICINA ? R.string.iniciar : R.string.ok);
								// This activity is passed as the caller with Globals.TAG_PUSH and
								// push_data, which onShowPush checks before calling pushAction.
								new ShowPushMessage(ProgressAppCompatActivity.this, screenName, positiveText, iconeServicos, push.message, ProgressAppCompatActivity.this, Globals.TAG_PUSH, push_data);
							}
						}
					}
				});
			} else
				mCheckingNotificacoes = false;
		} catch (Exception e) {
			e.printStackTrace();
			// A push whose tag is not JSON is dropped; after any other failure mPush is kept and
			// the next tick runs it as a pending push.
			if (e instanceof JSONException) {
				PushHelper.RemovePush(mPush.notificationId);
				mPush = null;
			}
			mCheckingNotificacoes = false;
		}
	}

	/**
	 * Routes a push by push_data.id. Telemedicine opens the consultation with navId as
	 * appointmentId, and logs an answered call only when this activity's launch intent carried
	 * push_action true. Appointment and token-survey pushes pass the logged-in beneficiary. Other
	 * ids navigate, passing a Navegacao extra only when navId is positive.
	 */
	protected void pushAction(PushDataEntity push_data) {
		if (push_data != null) {
			if (push_data.id == DrawerLayoutEntity.ID_TELEMEDICINA) {
				boolean acessoPush = false;
				try {
					acessoPush = getIntent().getBooleanExtra("push_action", false);
				} catch (Exception e) {
					;
				}

				if (acessoPush)
					mGlobals.postTelemedicinaLogAcessoChamada(getApplicationContext(), String.valueOf(push_data.navId), Globals.EVENTO_ANSWER_CALL, Globals.TYPE_MODAL);

				Intent intent = new Intent(this, TelemedicinaConsultaActivity.class);
				intent.putExtra("tipoAtendimento", 2);
				intent.putExtra("acessoPush", true);
				intent.putExtra("appointmentId", push_data.navId);
				intent.putExtra("redirect_webview", true);
				startActivity(intent);

			} else if (push_data.id == DrawerLayoutEntity.ID_TELEMEDICINA_MINHAS_CONSULTAS) {
				NavigationDrawerFragment.onClickNavigation(push_data.id, mGlobals, this, "tipoAtendimento", 3, 1, -1);
			} else if (push_data.id == DrawerLayoutEntity.ID_AGENDAMENTO || push_data.id == DrawerLayoutEntity.ID_TOKEN_NPS_ODONTO) {
				// Builds the beneficiary from the first login entry when the login is valid,
				// otherwise passes null.
				BeneficiarioEntity beneficiario = Globals.validaLogin(mGlobals) ? new BeneficiarioEntity(Globals.mLogin.Data.get(0).carteira, Globals.mLogin.Data.get(0).nome
							, Globals.getTipoPlanoLogado(), Validacao.isMenorIdade(Globals.mLogin.Data.get(0).dtNasc), Globals.mLogin.Data.get(0).titular == 1) : null;
				NavigationDrawerFragment.onClickNavigation(push_data.id, mGlobals, this, "beneficiario", beneficiario, 1, -1);

			} else {
				if (push_data.navId > 0) {
					NotificacoesEntity.Data.Navegacao navegacao = new NotificacoesEntity.Data.Navegacao(push_data.id, push_data.name, push_data.navId);
					NavigationDrawerFragment.onClickNavigation(push_data.id, mGlobals, this, "Navegacao", navegacao, 1, -1);
				} else
					NavigationDrawerFragment.onClickNavigation(push_data.id, mGlobals, this, "", null, 1, -1);
			}
		}
	}

	@Override
	public void onShowPush(int key, Object value) {
		// Only TAG_PUSH is handled; the value must be a PushDataEntity or the cast throws.
		if (key == Globals.TAG_PUSH) {
			PushDataEntity push_data = (PushDataEntity) value;
			if (push_data != null) {
				pushAction(push_data);
			}
		}
	}

	public void startPushTokenDialog(long navId) {
		PushTokenDialogFragment.newInstance(navId).show(getSupportFragmentManager(), "pushToken");
	}

	/**
	 * Created in onResume and cancelled and cleared in onPause.
	 */
	private Timer mTimerPush;
	/**
	 * Re-entry guard, set while a tick is handling a push so that overlapping ticks return at
	 * once.
	 */
	private boolean mCheckingNotificacoes;

	/**
	 * Hooks for subclasses, called only after attachKeyboardListeners.
	 */
	protected void onShowKeyboard(int keyboardHeight) {}
	protected void onHideKeyboard() {}

	private boolean keyboardListenersAttached = false;
	private boolean isKeyboardShown = false;
	private int prevContentHeight = 0;

	/**
	 * Infers the keyboard from rootLayout height compared with the previous layout pass. Example:
	 * the first pass stores 1800. When the keyboard opens, the height drops to 1100, so
	 * onShowKeyboard gets 2000 - 1100 = 900 on a 2000-pixel root view. Growing back to 1800 calls
	 * onHideKeyboard. Zero-height passes are ignored and leave the stored height unchanged.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		public void onGlobalLayout() {
			int contentHeight = rootLayout.getHeight();
			int screenHeight = rootLayout.getRootView().getHeight();
			if (contentHeight > 0) {
				if (!isKeyboardShown) {
					if (contentHeight < prevContentHeight) {
						isKeyboardShown = true;
						onShowKeyboard(screenHeight - contentHeight);
					}
				} else {
					if (contentHeight > prevContentHeight) {
						isKeyboardShown = false;
						onHideKeyboard();
					}
				}
				prevContentHeight = contentHeight;
			}
		}
	};

	public interface IAtualizaLoginCaller {
		void success();

	}
	/**
	 * Logs in again with the credentials held in Globals. On success it updates the session state
	 * in Globals, saves prefs and calls caller.success. A non-success result shows the server
	 * message, and a null body does nothing.
	 */
	public void atualizaLogin(boolean atualiza_login, IAtualizaLoginCaller caller) {
		final Callback<LoginEntity> callback = new Callback<LoginEntity>() {
			@Override
			public void success(LoginEntity mLogin, Response response) {
				if (mLogin != null) {
					if (mLogin.Result == Globals.RESULT_SUCCESS) {
						Globals.setAnalyticsUserPropertyCoopID(3L);
						// On success the first Data entry must exist, since it is read here and
						// below.
						Globals.setAnalyticsUserPropertyPlano(ProgressAppCompatActivity.this, mLogin.Data.get(0).isPlanoOdonto);
						Globals.logEventAnalyticsSucess(getString(R.string.analytics_login_realizou_login_automatico), false, ProgressAppCompatActivity.this);

						Globals.mLogin = mLogin;
						Globals.notificacoesNaoLidas = Globals.getQuatidadeNotificacao();
						Globals.hashLogin = TextUtils.isEmpty(mLogin.Data.get(0).hashLogin) ? "" : mLogin.Data.get(0).hashLogin;
						Globals.mSouCliente = true;
						Globals.loggedIn = true;
						mGlobals.savePrefs();

						if (caller != null)
							caller.success();

					} else {
						if (mLogin.Result == Globals.RESULT_ERROR)
							Globals.logEventAnalyticsError(getString(R.string.analytics_login_realizou_login_automatico), ProgressAppCompatActivity.this);
						new ShowWarningMessage(ProgressAppCompatActivity.this, mLogin.Message);
					}
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Globals.logEventAnalyticsError(getString(R.string.analytics_login_realizou_login_automatico), ProgressAppCompatActivity.this);
				hideProgress();
				new ShowWarningMessage(ProgressAppCompatActivity.this, getString(R.string.http_error));
			}
		};

		LoginEntity.Request mLoginRequest = new LoginEntity.Request();
		mLoginRequest.coopId = 3L;
		mLoginRequest.cpfCarteira = Globals.currentLogin;
		mLoginRequest.senha = Globals.currentSenha;
		mLoginRequest.carteira = Globals.currentCarteira;
		mLoginRequest.appVersion = mGlobals.getAppVersionName();
		mLoginRequest.deviceToken = "";
		mLoginRequest.deviceType = String.valueOf(Globals.DEVICE_TYPE);
		mLoginRequest.osVersion = Build.VERSION.RELEASE;
		mGlobals.mSyncService.login(Globals.hashLogin, mLoginRequest.coopId, mLoginRequest, callback);
	}

	/**
	 * Shows the modal's options as a list, using each option's text as its label, and routes the
	 * chosen option by its navigation id.
	 */
	public void navigationModalData(AbstractEntity.NavigationData.ModalData modalData) {
		final ProgressAppCompatActivity mActivity = this;
		CharSequence[] items = new CharSequence[modalData.options.size()];
		for (int i = 0; i < modalData.options.size(); i++)
			items[i] = modalData.options.get(i).text;

		new ShowDialogList(ProgressAppCompatActivity.this, modalData.title, modalData.message, 0, modalData.options, items, new ShowDialogList.IShowListCaller() {
			@Override
			public void onShowList(int value, int itemId, Object value2) {
				List<AbstractEntity.NavigationData.ModalData.Options> options = (List<AbstractEntity.NavigationData.ModalData.Options>) value2;
				// The index is checked against the options list passed to the dialog, so a
				// cancelled or out-of-range choice does nothing.
				if (options != null && value >= 0 && value < options.size()) {
					AbstractEntity.NavigationData.ModalData.Options option = options.get(value);
					if (option != null && option.navigation != null) {
						switch (option.navigation.id) {
							case DrawerLayoutEntity.ID_TELEMEDICINA:
								Intent intent = new Intent(mActivity, TelemedicinaConsultaActivity.class);
								// A navId that is empty or "0" gives tipoAtendimento 0 with no
								// specialty; any other navId gives 1 and is passed as
								// nomeEspecialidade.
								intent.putExtra("tipoAtendimento", TextUtils.isEmpty(option.navigation.navId) || option.navigation.navId.equals("0") ? 0 : 1);
								if (!TextUtils.isEmpty(option.navigation.navId) && !option.navigation.navId.equals("0"))
									intent.putExtra("nomeEspecialidade", option.navigation.navId);
								startActivity(intent);
								break;

							case DrawerLayoutEntity.ID_WHATS_APP:
								NavigationDrawerFragment.onClickNavigation(option.navigation.id, mGlobals, mActivity, "whatsapp", option.navigation.navId, 1, -1);
								break;

							default:
								// On BoletosActivity, the boletos option changes the page in place
								// instead of opening a new screen.
								if (ProgressAppCompatActivity.this instanceof BoletosActivity && option.navigation.id == DrawerLayoutEntity.ID_BOLETOS_E_HISTORICO) {
									((BoletosActivity) ProgressAppCompatActivity.this).movePageView(option.navigation.navId);
								} else
									NavigationDrawerFragment.onClickNavigation(option.navigation.id, mGlobals, mActivity, "nomeEspecialidade", option.navigation.navId, 1, -1);
								break;
						}
					}
				}
			}
		});

	}
}
