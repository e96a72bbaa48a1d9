/*
 * Shows the hours of the date the activity holds as selected and, on a tap, hands the matching
 * time entry back to the activity. The tapped row's index is also its index in mData.horarios,
 * because rows are added in that order.
 */
package br.com.ralbenia.cliente.fragment;

import br.com.ralbenia.cliente.entity.BeneficiarioEntity;
import br.com.ralbenia.cliente.entity.HorariosConsultaEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Booking step 3: the free times of the chosen date.
 */
public class AddAgendamentoHorariosFragment extends AddAgendamentoPassoFragment {
    private HorariosConsultaEntity.Data mData;

    public static AddAgendamentoHorariosFragment newInstance(BeneficiarioEntity beneficiario) {
        return comBeneficiario(new AddAgendamentoHorariosFragment(), beneficiario);
    }

    @Override
    protected void onItemEscolhido(int position) {
        mActivity.setHoraSelecionada(mData.horarios.get(position));
    }

    @Override
    public void loadView() {
        // This compares references, so the list is rebuilt only when the selected date is a
        // different object from the one last shown.
        if (mListView == null || mActivity == null || mActivity.getDataSelecionada() == mData) return;
        mData = mActivity.getDataSelecionada();
        List<String> horas = new ArrayList<>();
        if (mData != null && mData.horarios != null) {
            for (HorariosConsultaEntity.Data.Horarios horario : mData.horarios) horas.add(horario.hora);
        }
        mostraLista(horas);
    }
}
