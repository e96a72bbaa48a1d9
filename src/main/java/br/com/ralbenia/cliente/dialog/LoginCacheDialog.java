/*
 * Shows a bottom sheet listing the logins stored in Globals and reports the chosen one to an
 * ILoginCacheDialogCaller. A tap on an entry goes straight to the caller when biometric access is
 * not both authorized and permitted. Otherwise it first runs BiometricAuthentication, and only a
 * success forwards the entry and closes the sheet. mLoginCacheSelecionado carries the tapped entry
 * from onClick to the biometric callbacks. Delete asks a yes/no question, removes the entry
 * through Globals and refreshes the adapter. The new-login row sends a blank Cache instead of a
 * stored entry.
 */
package br.com.ralbenia.cliente.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.adapter.LoginCacheRecyclerViewAdapter;
import br.com.ralbenia.cliente.entity.Biometria;
import br.com.ralbenia.cliente.entity.LoginEntity;
import br.com.ralbenia.cliente.helper.BiometricAuthentication;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.IShowQuestionYesNoCaller;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;
import br.com.ralbenia.cliente.helper.ShowQuestionYesNo;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mikelau.views.shimmer.ShimmerRecyclerViewX;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoginCacheDialog extends BottomSheetDialogFragment implements LoginCacheRecyclerViewAdapter.ILoginCacheCaller {
    private ILoginCacheDialogCaller mCaller;
    private List<LoginEntity.Cache> mListLoginCache;
    private ShimmerRecyclerViewX mRvLoginCache;
    private LoginCacheRecyclerViewAdapter mAdapter;
    private Globals mGlobals;
    private ImageView mImgClose;
    /**
     * Entry waiting for the biometric result; the error callback clears it to null.
     */
    private LoginEntity.Cache mLoginCacheSelecionado;

    /**
     * Takes no arguments; the list is read from Globals each time the view is created.
     */
    public static LoginCacheDialog newInstance() {
        return new LoginCacheDialog();
    }

    public interface ILoginCacheDialogCaller extends Serializable {
        void onClickLoginCache(LoginEntity.Cache item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
    }

    public ILoginCacheDialogCaller getCaller() {
        return mCaller;
    }

    public void setCaller(ILoginCacheDialogCaller mCaller) {
        this.mCaller = mCaller;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_login_cache, container, false);

        mGlobals = (Globals) getActivity().getApplicationContext();
        // A sheet that Android recreated (rotation, restored process) never had setCaller called:
        // the screen hosting it is its caller then.
        if (mCaller == null && getActivity() instanceof ILoginCacheDialogCaller)
            mCaller = (ILoginCacheDialogCaller) getActivity();
        // Swipe, back or outside taps close the sheet without any call to the caller.
        setCancelable(true);

        mImgClose = v.findViewById(R.id.img_close);
        mImgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A null list is replaced by an empty one for the adapter, and showShimmerAdapter then
        // shows the placeholder.
        mListLoginCache = mGlobals.getLoginsCache();

        mRvLoginCache = v.findViewById(R.id.rv_login_cache);
        mRvLoginCache.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        mRvLoginCache.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        mAdapter = new LoginCacheRecyclerViewAdapter(getActivity(), mListLoginCache == null ? new ArrayList<LoginEntity.Cache>() : mListLoginCache, this);
        mRvLoginCache.setAdapter(mAdapter);

        showShimmerAdapter();

        v.findViewById(R.id.rl_novo_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a Cache built from two empty strings rather than a stored entry, then
                // closes the sheet.
                mCaller.onClickLoginCache(new LoginEntity.Cache("", ""));
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onClick(LoginEntity.Cache item) {
        if (item != null) {
            mLoginCacheSelecionado = item;

            // The stored access value is compared as a string with
            // String.valueOf(Biometria.autorizado). Biometrics is used only when that matches and
            // Globals.mIsPermiteBiometria is also true.
            boolean acessoBiometrico = mGlobals.getAcessoBiometrico().equals(String.valueOf(Biometria.autorizado));
            if (acessoBiometrico && Globals.mIsPermiteBiometria) {
                // The sheet stays open while authentication runs; it closes only in the success
                // callback.
                createBiometricAuthentication();
            } else {
                mCaller.onClickLoginCache(mLoginCacheSelecionado);
                dismiss();
            }
        }
    }

    @Override
    public void onClickDelete(final LoginEntity.Cache item) {
        if (item != null) {
            // Result code 0 and a null caller object go to ShowQuestionYesNo. Only the yes branch
            // acts: it deletes through Globals and shows the list Globals returns. The no branch
            // leaves everything as it was.
            ShowQuestionYesNo showQuestionYesNo = new ShowQuestionYesNo(getActivity(), getString(R.string.atencao),
                    getString(R.string.deseja_deletar_login), getString(R.string.sim),
                    getString(R.string.nao), 0, null, new IShowQuestionYesNoCaller() {
                @Override
                public void onShowQuestionYes(int resultCode, Object caller) {
                    List<LoginEntity.Cache> listLoginCache = mGlobals.deleteLoginCache(item);
                    mAdapter.setData(listLoginCache);
                }

                @Override
                public void onShowQuestionNo(int resultCode, Object caller) {

                }

                @Override
                public Context getContext() {
                    return null;
                }
            });
        }
    }

    public void showDialog(FragmentManager fragmentManager, String tag) {
        show(fragmentManager, tag);
    }

    public void showShimmerAdapter() {
        if (mListLoginCache != null && mListLoginCache.size() > 0) {
            mRvLoginCache.hideShimmerAdapter();
        } else {
            mRvLoginCache.showShimmerAdapter();
        }
    }

    /**
     * Ignored before onCreateView, while mAdapter is null; it hides the shimmer even when the new
     * list is empty.
     */
    public void setData(List<LoginEntity.Cache> listLogins) {
        if (mAdapter != null) {
            mAdapter.setData(listLogins);
            mRvLoginCache.hideShimmerAdapter();
        }
    }

    private void createBiometricAuthentication() {
        // The cast requires the hosting activity to be a ProgressAppCompatActivity.
        BiometricAuthentication ba = new BiometricAuthentication((ProgressAppCompatActivity) getActivity(), new BiometricAuthentication.iBiometricAuthentication() {

            @Override
            public void authenticationBiometricSuccess() {
                // Checks the selection because the error callback may have cleared it before a
                // later success.
                if (mLoginCacheSelecionado != null) {
                    mCaller.onClickLoginCache(mLoginCacheSelecionado);
                    dismiss();
                }
            }

            @Override
            public void authenticationBiometricError(String error) {
                // Dropping the entry means no later success from this attempt is forwarded; the
                // sheet stays open so another entry can be tapped.
                mLoginCacheSelecionado = null;
            }
        });
        // Starts the check; the result only arrives through the two callbacks above.
        ba.authenticate();
    }
}
