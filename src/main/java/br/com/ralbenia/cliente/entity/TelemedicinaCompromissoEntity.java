/*
 * Response for a single telemedicine appointment: Data pairs the Appointment with the doctor's
 * status, held as a MedicoStatusEntity. Appointment carries the patient, doctor and outcome
 * details, a prescription list and a pending NPS answer. Its exibir* and enable* booleans hold
 * visibility and enabled states for the screen's actions: check-in, cancel, reschedule, doctor
 * status, attach, access and confirm.
 */
package br.com.ralbenia.cliente.entity;

import java.io.Serializable;
import java.util.List;

public class TelemedicinaCompromissoEntity extends AbstractEntity{

    public class Data implements Serializable {
        public Appointment appointment;
        public MedicoStatusEntity statusMedico;

        /**
         * Prescription entry with a numeric id and its date as a string; unlike its sibling types
         * it exposes both through getters and setters instead of public fields.
         */
        public class Prescription {
            private int id;
            private String prescriptionDate;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getPrescriptionDate() {
                return prescriptionDate;
            }

            public void setPrescriptionDate(String prescriptionDate) {
                this.prescriptionDate = prescriptionDate;
            }
        }

        /**
         * A submitted NPS answer for one atendimentoId, with its status, response text and icone.
         */
        public class AppointmentNPSResponse {
            public int atendimentoId ;
            public String status;
            public String resposta ;
            public String icone ;
        }

        /**
         * appointmentDate, appointmentOutcomeDate and the other date-like fields are kept as
         * strings exactly as received; nothing here parses them.
         */
        public class Appointment {
            /**
             * NPSPendente is a string, not a boolean, alongside the structured NPS object.
             */
            public String NPSPendente;
            public AppointmentNPSResponse NPS;
            public long id;
            public long patientId;
            public String patientName;
            public long doctorId;
            public String doctorName;
            public String doctorPhoto;
            public String appointmentDate;
            public String appointmentStatus;
            public String appointmentType;
            public String status;
            public String outcome;
            public String outcomeCode;
            public String appointmentOutcomeDate;
            public String prescription;
            public List<Prescription> prescriptions;
            public String clinicaId;
            public boolean enableCheckIn;
            public boolean exibirCheckIn;
            public boolean exibirCancelar;
            public boolean exibirReagendar;
            public boolean exibirStatusMedico;
            public boolean exibirAnexar;
            public boolean exibirAcessar;
            public boolean enableAcessar;
            public boolean exibirConfirmar;
            public String doctorSpecialtyId;
            public String doctorSpecialty;
            public String doctorCPF;
            public String doctorUF;
            public String doctorCRM;
        }
    }
}
