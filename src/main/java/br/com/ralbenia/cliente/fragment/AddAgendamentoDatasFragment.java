/*
 * Asks for the free times of the provider chosen on the host activity, stores the whole answer
 * there with setHorariosDisponiveis and lists one row per date. A tap selects the Data at the same
 * position, which works because the rows are built from that list in its own order. mPrestadorId
 * remembers which provider was loaded, so repeated loadView calls do not ask again; it is cleared
 * on any error so the next loadView retries.
 */
package br.com.ralbenia.cliente.fragment;

import android.text.TextUtils;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.BeneficiarioEntity;
import br.com.ralbenia.cliente.entity.HorariosConsultaEntity;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;
import br.com.ralbenia.cliente.helper.ShowWarningMessage;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Booking step 2: the dates on which the chosen provider has free times.
 */
public class AddAgendamentoDatasFragment extends AddAgendamentoPassoFragment {
    /**
     * The provider the dates were loaded for.
     */
    private String mPrestadorId;

    public static AddAgendamentoDatasFragment newInstance(BeneficiarioEntity beneficiario) {
        return comBeneficiario(new AddAgendamentoDatasFragment(), beneficiario);
    }

    @Override
    protected void onItemEscolhido(int position) {
        // The position indexes the stored answer directly, since the rows were built from
        // entity.Data in the same order.
        mActivity.setDataSelecionada(mActivity.getHorariosDisponiveis().Data.get(position));
    }

    /**
     * Loads the dates once per chosen provider.
     */
    @Override
    public void loadView() {
        if (mListView == null || mActivity == null) return;
        String prestadorId = mActivity.getPrestadorId();
        // An empty id means no provider is chosen yet; the same id as last time skips the request,
        // so going back and forth between steps keeps the loaded dates.
        if (TextUtils.isEmpty(prestadorId) || prestadorId.equals(mPrestadorId)) return;
        // Stored before the answer arrives, so another loadView during the request does not send a
        // second one.
        mPrestadorId = prestadorId;
        loadDatas(prestadorId);
    }

    private void loadDatas(final String prestadorId) {
        mActivity.showProgress();
        mActivity.mGlobals.mSyncService.getAgendamentoHorarios(Globals.hashLogin, mBeneficiario.carteira, prestadorId,
                mActivity.isTelemedicina(), new Callback<HorariosConsultaEntity>() {
                    @Override
                    public void success(HorariosConsultaEntity entity, Response response) {
                        mActivity.hideProgress();
                        if (entity.Result == Globals.RESULT_SUCCESS) {
                            // A missing list becomes empty, so the loop below and later taps never
                            // meet a null.
                            if (entity.Data == null) entity.Data = new ArrayList<>();
                            // Stored before the rows are shown, so a tap reads the same answer the
                            // rows came from.
                            mActivity.setHorariosDisponiveis(entity);
                            List<String> datas = new ArrayList<>();
                            for (HorariosConsultaEntity.Data data : entity.Data) datas.add(data.data);
                            mostraLista(datas);
                        } else if (entity.Result == Globals.RESULT_TOKEN_INVALID) {
                            mActivity.atualizaLogin(true, new ProgressAppCompatActivity.IAtualizaLoginCaller() {
                                @Override
                                public void success() {
                                    // Retries with the same id; mPrestadorId is still set, so
                                    // loadView calls in between do not send another request.
                                    loadDatas(prestadorId);
                                }
                            });
                        } else {
                            // Forgets the provider so the next loadView asks again instead of
                            // skipping.
                            mPrestadorId = null;
                            new ShowWarningMessage(mActivity, !TextUtils.isEmpty(entity.Message) ? entity.Message : getString(R.string.http_error));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mActivity.hideProgress();
                        mPrestadorId = null;
                        mActivity.mGlobals.showMessageService(mActivity, error);
                    }
                });
    }
}
