/*
 * Shows one card per telemedicine appointment, with its date, doctor, specialty, patient and
 * status texts and up to eight action buttons. Each text view is hidden when its value is empty.
 * Each button's visibility comes from the appointment's own flags or data, so the server data
 * decides which actions appear. Every button forwards the whole item to one method of
 * ITelemedicinaCompromissoCaller, and reschedule and cancel share onClickCancel, told apart by its
 * boolean. The list is held by reference and replaced whole by setData.
 */
package br.com.ralbenia.cliente.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.TelemedicinaCompromissoEntity;

import java.util.List;

/**
 * The beneficiary's telemedicine consultations. Each button shows when the consultation's fields
 * say that the action applies to it; the tap goes to the caller.
 */
public class TelemedicinaCompromissosMKRecyclerViewAdapter extends RecyclerView.Adapter<TelemedicinaCompromissosMKRecyclerViewAdapter.ViewHolder> {

    /**
     * Callbacks for the card's buttons; the enter button maps to onClick.
     */
    public interface ITelemedicinaCompromissoCaller {
        void onClick(TelemedicinaCompromissoEntity.Data compromisso);

        /**
         * reagendar is true when called from the reschedule button and false when called from the
         * cancel button.
         */
        void onClickCancel(TelemedicinaCompromissoEntity.Data compromisso, boolean reagendar);

        void onClickAnexar(TelemedicinaCompromissoEntity.Data compromisso);

        void onClickReenviarPrescricoes(TelemedicinaCompromissoEntity.Data compromisso);

        void onClickAbrirAvaliacao(TelemedicinaCompromissoEntity.Data compromisso);

        void onClickConfirmar(TelemedicinaCompromissoEntity.Data compromisso);

        void onClickCheckin(TelemedicinaCompromissoEntity.Data compromisso);
    }

    private final Context mContext;
    /**
     * Held as given, not copied, and may be null; getItemCount and getItem treat null as an empty
     * list.
     */
    private List<TelemedicinaCompromissoEntity.Data> mValues;
    private final ITelemedicinaCompromissoCaller mCaller;

    public TelemedicinaCompromissosMKRecyclerViewAdapter(Context context, List<TelemedicinaCompromissoEntity.Data> values, ITelemedicinaCompromissoCaller caller) {
        this.mContext = context;
        this.mValues = values;
        this.mCaller = caller;
    }

    /**
     * Replaces the list reference and rebinds every row; null shows an empty list.
     */
    public void setData(List<TelemedicinaCompromissoEntity.Data> values) {
        this.mValues = values;
        notifyDataSetChanged();
    }

    public TelemedicinaCompromissoEntity.Data getItem(int position) {
        // Returns null instead of throwing when the position is out of range or there is no list.
        return mValues != null && position >= 0 && position < mValues.size() ? mValues.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return mValues != null ? mValues.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_telemedicina_compromisso, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // getItemCount is 0 when the list is null, so binding only happens with a list present.
        final TelemedicinaCompromissoEntity.Data item = mValues.get(position);
        final TelemedicinaCompromissoEntity.Data.Appointment appointment = item.appointment;
        // An item without an appointment has nothing to show, so its row is collapsed and binding
        // stops.
        if (appointment == null) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        // A holder reused after a collapsed row must be shown again, hence the explicit VISIBLE.
        holder.itemView.setVisibility(View.VISIBLE);

        setText(holder.mTvData, appointment.appointmentDate);
        setText(holder.mTvMedico, appointment.doctorName);
        setText(holder.mTvEspecialidade, appointment.doctorSpecialty);
        setText(holder.mTvPaciente, appointment.patientName);
        setText(holder.mTvStatus, appointment.status);
        // The doctor's status appears only when the appointment allows it and the item carries
        // one; otherwise null hides the view through setText.
        setText(holder.mTvStatusMedico, appointment.exibirStatusMedico && item.statusMedico != null ? item.statusMedico.Data : null);

        holder.mBtnEntrar.setVisibility(appointment.exibirAcessar ? View.VISIBLE : View.GONE);
        // Visibility and enabled state are set separately, so the access button can be shown but
        // disabled when exibirAcessar is true and enableAcessar is false.
        holder.mBtnEntrar.setEnabled(appointment.enableAcessar);
        holder.mBtnCheckin.setVisibility(appointment.exibirCheckIn ? View.VISIBLE : View.GONE);
        holder.mBtnConfirmar.setVisibility(appointment.exibirConfirmar ? View.VISIBLE : View.GONE);
        holder.mBtnAnexar.setVisibility(appointment.exibirAnexar ? View.VISIBLE : View.GONE);
        holder.mBtnReenviar.setVisibility(temPrescricao(appointment) ? View.VISIBLE : View.GONE);
        // The rating button needs both an NPS object and a non-empty NPSPendente.
        holder.mBtnAvaliar.setVisibility(appointment.NPS != null && !TextUtils.isEmpty(appointment.NPSPendente) ? View.VISIBLE : View.GONE);
        holder.mBtnReagendar.setVisibility(appointment.exibirReagendar ? View.VISIBLE : View.GONE);
        holder.mBtnCancelar.setVisibility(appointment.exibirCancelar ? View.VISIBLE : View.GONE);

        // Listeners are set again on every bind, so a reused holder always acts on the item it now
        // shows.
        holder.mBtnEntrar.setOnClickListener(v -> mCaller.onClick(item));
        holder.mBtnCheckin.setOnClickListener(v -> mCaller.onClickCheckin(item));
        holder.mBtnConfirmar.setOnClickListener(v -> mCaller.onClickConfirmar(item));
        holder.mBtnAnexar.setOnClickListener(v -> mCaller.onClickAnexar(item));
        holder.mBtnReenviar.setOnClickListener(v -> mCaller.onClickReenviarPrescricoes(item));
        holder.mBtnAvaliar.setOnClickListener(v -> mCaller.onClickAbrirAvaliacao(item));
        holder.mBtnReagendar.setOnClickListener(v -> mCaller.onClickCancel(item, true));
        holder.mBtnCancelar.setOnClickListener(v -> mCaller.onClickCancel(item, false));
    }

    private static boolean temPrescricao(TelemedicinaCompromissoEntity.Data.Appointment appointment) {
        // True for either prescription form; for example, an empty prescription with a
        // prescriptions list of 2 entries gives true.
        return !TextUtils.isEmpty(appointment.prescription)
                || (appointment.prescriptions != null && !appointment.prescriptions.isEmpty());
    }

    private static void setText(TextView tv, String texto) {
        tv.setText(texto);
        // Null or empty text hides the view with GONE, so the card closes the gap instead of
        // showing a blank line.
        tv.setVisibility(TextUtils.isEmpty(texto) ? View.GONE : View.VISIBLE);
    }

    /**
     * Caches the view lookups once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTvData, mTvMedico, mTvEspecialidade, mTvPaciente, mTvStatus, mTvStatusMedico;
        final Button mBtnEntrar, mBtnCheckin, mBtnConfirmar, mBtnAnexar, mBtnReenviar, mBtnAvaliar, mBtnReagendar, mBtnCancelar;

        ViewHolder(View view) {
            super(view);
            mTvData = view.findViewById(R.id.tv_data_consulta);
            mTvMedico = view.findViewById(R.id.tv_nome_medico);
            mTvEspecialidade = view.findViewById(R.id.tv_especialidade_medico);
            mTvPaciente = view.findViewById(R.id.tv_nome_paciente);
            mTvStatus = view.findViewById(R.id.tv_status_consulta);
            mTvStatusMedico = view.findViewById(R.id.tv_status_medico);
            mBtnEntrar = view.findViewById(R.id.btn_entrar_consulta);
            mBtnCheckin = view.findViewById(R.id.btn_checkin_consulta);
            mBtnConfirmar = view.findViewById(R.id.btn_confirmar_consulta);
            mBtnAnexar = view.findViewById(R.id.btn_anexar_consulta);
            mBtnReenviar = view.findViewById(R.id.btn_reenviar_prescricoes);
            mBtnAvaliar = view.findViewById(R.id.btn_avaliar_consulta);
            mBtnReagendar = view.findViewById(R.id.btn_reagendar_consulta);
            mBtnCancelar = view.findViewById(R.id.btn_cancelar_consulta);
        }
    }
}
