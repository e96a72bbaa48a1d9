/*
 * Payloads for reserving a slot: Request sends agendaId, carteira, turno, data and tipoHorario,
 * all as strings. The Response returns an agendaId inside Data.
 */
package br.com.ralbenia.cliente.entity;

public class ReservarConsultaEntity {

    public static class Request {
        public Request(String agendaId, String carteira, String turno, String data, String tipoHorario) {
            this.agendaId = agendaId;
            this.carteira = carteira;
            this.turno = turno;
            this.data = data;
            this.tipoHorario = tipoHorario;
        }

        public String agendaId;
        public String carteira;
        public String turno;
        public String data;
        public String tipoHorario;
    }

    /**
     * Response status handling comes from AbstractEntity; Data adds only the returned agendaId.
     */
    public class Response extends AbstractEntity {
        public Data Data;

        public class Data {
            public String agendaId;
        }
    }

}
