/*
 * Shows the card in two fragments, front and back, which onCreate creates once and finds again by
 * tag after re-creation. loadCarteira fetches the front, and loadCarteiraVerso then fetches the
 * back. Most failures fall back to exibeCache or to the cached back, while an expired token renews
 * the login and restarts. exibeCarteira is the single point where data reaches the fragments.
 * mVirada is the state kept across re-creation: virarCarteira toggles it, and exibeCarteira
 * applies it again after loading.
 */
package br.com.ralbenia.cliente;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import br.com.ralbenia.cliente.entity.BeneficiarioEntity;
import br.com.ralbenia.cliente.entity.CarteiraEntity;
import br.com.ralbenia.cliente.entity.CarteiraVersoEntity;
import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.fragment.CarteiraVirtualFrenteFragment;
import br.com.ralbenia.cliente.fragment.CarteiraVirtualVersoFragment;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;
import br.com.ralbenia.cliente.layout.TitleCustom;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The virtual card, front above back, of the extra "beneficiario" (from SelecaoCarteiraActivity)
 * or of the card number in the extra "carteira" (the dashboard's offline card). Logged in and
 * online, the server's card (carteira, then carteiraVerso) is shown; otherwise, or when the server
 * does not answer with one, the card cached by Globals at login.
 */
public class CarteiraVirtualActivity extends ProgressAppCompatActivity {

    /**
     * Fragment tags and the saved-state key; the tags must match between the commit in onCreate
     * and the lookups after re-creation.
     */
    private static final String FRENTE = "frente";
    private static final String VERSO = "verso";
    private static final String VIRADA = "virada";

    private CarteiraVirtualFrenteFragment mFrente;
    private CarteiraVirtualVersoFragment mVerso;
    /**
     * Card number sent to both server calls and used as the cache key; it is null when neither
     * extra is given.
     */
    private String mCarteira;

    /**
     * True while the vertical image is shown; kept across the re-creation that setOrientation
     * causes.
     */
    private boolean mVirada;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carteira_virtual, getString(R.string.analytics_carteirinha_virtual));

        BeneficiarioEntity beneficiario = (BeneficiarioEntity) getIntent().getSerializableExtra("beneficiario");
        // The beneficiario extra wins over the carteira extra when both are present.
        mCarteira = beneficiario != null ? beneficiario.carteira : getIntent().getStringExtra("carteira");

        String titulo = Globals.getDescricaoServico(mGlobals, DrawerLayoutEntity.ID_CARTEIRA_VIRTUAL);
        TitleCustom.setTitle(this, TextUtils.isEmpty(titulo) ? getString(R.string.carteirinha) : titulo);

        // Fragments are built only on first creation, since the fragment manager restores them
        // after re-creation; commitNow attaches them synchronously, so they exist before
        // loadCarteira can reach exibeCarteira.
        if (savedInstanceState == null) {
            mFrente = CarteiraVirtualFrenteFragment.newInstance(mCarteira);
            mVerso = CarteiraVirtualVersoFragment.newInstance(mCarteira);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_carteira_frente, mFrente, FRENTE)
                    .replace(R.id.fl_carteira_verso, mVerso, VERSO)
                    .commitNow();
        } else {
            mFrente = (CarteiraVirtualFrenteFragment) getSupportFragmentManager().findFragmentByTag(FRENTE);
            mVerso = (CarteiraVirtualVersoFragment) getSupportFragmentManager().findFragmentByTag(VERSO);
            mVirada = savedInstanceState.getBoolean(VIRADA);
        }

        // Runs on every creation, so a rotation fetches the card again.
        loadCarteira();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(VIRADA, mVirada);
    }

    /**
     * Called by both fragments when their image is tapped: both sides switch between the
     * horizontal card and the vertical image.
     */
    public void virarCarteira() {
        mVirada = !mVirada;
        // Both sides flip together, keeping them in step with mVirada.
        mFrente.virarCarteira();
        mVerso.virarCarteira();
    }

    public void setOrientation(int requestedOrientation) {
        setRequestedOrientation(requestedOrientation);
    }

    private void loadCarteira() {
        // Logged out or offline skips the server entirely.
        if (!mGlobals.validaLogin() || !mGlobals.isOnline()) {
            exibeCache();
            return;
        }

        // The wheel stays up across both requests; each final branch of either callback hides it.
        showProgressWheel();
        mGlobals.mSyncService.carteira(Globals.hashLogin, mCarteira, new Callback<CarteiraEntity>() {
            @Override
            public void success(CarteiraEntity carteiraEntity, Response response) {
                if (carteiraEntity != null && carteiraEntity.Result == Globals.RESULT_SUCCESS && carteiraEntity.Data != null) {
                    loadCarteiraVerso(carteiraEntity.Data);
                } else if (carteiraEntity != null && carteiraEntity.Result == Globals.RESULT_TOKEN_INVALID) {
                    hideProgressWheel();
                    // After the renewed login the whole sequence restarts from the front.
                    atualizaLogin(true, new IAtualizaLoginCaller() {
                        @Override
                        public void success() {
                            loadCarteira();
                        }
                    });
                } else {
                    hideProgressWheel();
                    exibeCache();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressWheel();
                exibeCache();
            }
        });
    }

    /**
     * frente is final so both callbacks can pair it with whatever back is obtained.
     */
    private void loadCarteiraVerso(final CarteiraEntity.Data frente) {
        mGlobals.mSyncService.carteiraVerso(Globals.hashLogin, mCarteira, new Callback<CarteiraVersoEntity>() {
            @Override
            public void success(CarteiraVersoEntity carteiraVersoEntity, Response response) {
                hideProgressWheel();
                if (carteiraVersoEntity != null && carteiraVersoEntity.Result == Globals.RESULT_SUCCESS && carteiraVersoEntity.Data != null) {
                    exibeCarteira(frente, carteiraVersoEntity.Data);
                } else {
                    // A valid front with a failed back still shows, paired with the cached back,
                    // which may be null.
                    exibeCarteira(frente, getCacheVerso());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressWheel();
                exibeCarteira(frente, getCacheVerso());
            }
        });
    }

    /**
     * With no cached front either, the message says whether the device is offline.
     */
    private void exibeCache() {
        // The cache is keyed by the current login and the card number.
        CarteiraEntity frente = mGlobals.getCacheCarteira(Globals.currentLogin, mCarteira);
        if (frente == null || frente.Data == null) {
            mGlobals.showMessageService(this, null);
            return;
        }
        exibeCarteira(frente.Data, getCacheVerso());
    }

    private CarteiraVersoEntity.Data getCacheVerso() {
        CarteiraVersoEntity verso = mGlobals.getCarteiraVerso_(Globals.currentLogin, mCarteira);
        return verso != null ? verso.Data : null;
    }

    /**
     * The fragments snapshot their card into an image, which needs it laid out: until the card
     * has a size this waits for the next layout. The back shows only with both entities.
     */
    private void exibeCarteira(final CarteiraEntity.Data frente, final CarteiraVersoEntity.Data verso) {
        final View container = findViewById(R.id.fl_carteira_frente);
        // A width of 0 means the container is not measured yet. The listener removes itself before
        // retrying, so it runs once, and the retry checks the width again.
        if (container.getWidth() == 0) {
            container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    exibeCarteira(frente, verso);
                }
            });
            return;
        }

        mFrente.loadCarteiraFrente(frente);
        mVerso.loadCarteiraVerso(verso, frente);
        mVerso.loadCarencias(frente.carencias);
        // The saved flip is applied to both sides after loading, so the image matches mVirada.
        if (mVirada) {
            mFrente.virarCarteira();
            mVerso.virarCarteira();
        }
    }
}
