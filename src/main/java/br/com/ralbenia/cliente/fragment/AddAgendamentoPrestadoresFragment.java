/*
 * Loads the providers for the activity's location, specialty and service from the sync service. It
 * shows them as rows of name and address, and stores the same list in the activity so a tap can
 * pick a provider by row index. The three filters are joined into one key, and a load runs only
 * when that key changes and a specialty is known. A rejected token renews the login and repeats
 * the same request. Any other failure clears the key, so the next visit asks again.
 */
package br.com.ralbenia.cliente.fragment;

import android.text.TextUtils;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.AgendamentoPrestador;
import br.com.ralbenia.cliente.entity.BeneficiarioEntity;
import br.com.ralbenia.cliente.entity.GuiaMedicoEntity;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;
import br.com.ralbenia.cliente.helper.ShowWarningMessage;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Booking step 1: the providers that take bookings for the chosen filters. A telemedicine
 * reschedule keeps only the doctor it came with, when that doctor is among them.
 */
public class AddAgendamentoPrestadoresFragment extends AddAgendamentoPassoFragment {
    /**
     * The filters the list was loaded for; a new choice on step 0 reloads it.
     */
    private String mFiltros;

    public static AddAgendamentoPrestadoresFragment newInstance(BeneficiarioEntity beneficiario) {
        return comBeneficiario(new AddAgendamentoPrestadoresFragment(), beneficiario);
    }

    @Override
    protected void onItemEscolhido(int position) {
        mActivity.setPrestador(mActivity.mListaPrestadores.get(position));
    }

    /**
     * A missing filter becomes an empty string, so it still takes its slot in the key.
     */
    private static String getId(GuiaMedicoEntity.Data data) {
        return data != null ? data.id : "";
    }

    @Override
    public void loadView() {
        if (mListView == null || mActivity == null) return;
        // The chosen specialty comes first. Without one, telemedicine falls back to the activity's
        // telemedicine specialty id. Otherwise the specialty is empty, and the next check stops
        // the load.
        String especialidade = mActivity.getEspecialidade() != null ? getId(mActivity.getEspecialidade())
                : (mActivity.isTelemedicina() && mActivity.getmTelemedicinaSpecialtyId() != null ? mActivity.getmTelemedicinaSpecialtyId() : "");
        // Example: location "3", specialty "12" and no service give the key "3|12|".
        String filtros = getId(mActivity.getLocal()) + "|" + especialidade + "|" + getId(mActivity.getServico());
        if (filtros.equals(mFiltros) || TextUtils.isEmpty(especialidade)) return;
        mFiltros = filtros;
        loadPrestadores(getId(mActivity.getLocal()), especialidade, getId(mActivity.getServico()));
    }

    private void loadPrestadores(final String local, final String especialidade, final String servico) {
        mActivity.showProgress();
        // The progress indicator shown just before is hidden first in each callback branch. A
        // token renewal shows it again through the repeated call.
        mActivity.mGlobals.mSyncService.getAgendamentoPrestadores(Globals.hashLogin, mBeneficiario.carteira, local, especialidade, servico,
                mActivity.isTelemedicina(), new Callback<AgendamentoPrestador>() {
                    @Override
                    public void success(AgendamentoPrestador entity, Response response) {
                        mActivity.hideProgress();
                        // A success with no Data shows an empty list, which brings up the
                        // no-records message.
                        if (entity.Result == Globals.RESULT_SUCCESS) {
                            setPrestadores(entity.Data != null ? entity.Data : new ArrayList<AgendamentoPrestador.Data>());
                        } else if (entity.Result == Globals.RESULT_TOKEN_INVALID) {
                            mActivity.atualizaLogin(true, new ProgressAppCompatActivity.IAtualizaLoginCaller() {
                                @Override
                                public void success() {
                                    // The retry uses the captured arguments, not the filters as
                                    // they are now. mFiltros keeps the key stored before the first
                                    // attempt.
                                    loadPrestadores(local, especialidade, servico);
                                }
                            });
                        } else {
                            mFiltros = null;
                            new ShowWarningMessage(mActivity, !TextUtils.isEmpty(entity.Message) ? entity.Message : getString(R.string.http_error));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mActivity.hideProgress();
                        mFiltros = null;
                        mActivity.mGlobals.showMessageService(mActivity, error);
                    }
                });
    }

    private void setPrestadores(List<AgendamentoPrestador.Data> lista) {
        // A doctor id of -1 means there is no doctor to keep.
        if (mActivity.isTelemedicina() && mActivity.ismTelemedicinaReagendar() && mActivity.getmTelemedicinaDoctorId() != -1) {
            List<AgendamentoPrestador.Data> medico = new ArrayList<>();
            for (AgendamentoPrestador.Data prestador : lista) {
                // The numeric doctor id is compared as text with the provider's string id, so 42
                // matches "42".
                if (String.valueOf(mActivity.getmTelemedicinaDoctorId()).equals(prestador.prestadorId)) medico.add(prestador);
            }
            // When the doctor is not in the answer, the whole list stays.
            if (!medico.isEmpty()) lista = medico;
        }
        // The list is stored before the rows are built, so a row's index points at the same entry
        // in the stored list.
        mActivity.mListaPrestadores = lista;

        List<String> linhas = new ArrayList<>();
        for (AgendamentoPrestador.Data prestador : lista) {
            linhas.add(TextUtils.isEmpty(prestador.endereco) ? prestador.nome : prestador.nome + "\n" + prestador.endereco);
        }
        mostraLista(linhas);
    }
}
