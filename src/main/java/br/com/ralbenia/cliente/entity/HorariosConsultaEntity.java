package br.com.ralbenia.cliente.entity;

import java.util.List;

/**
 * Free times of a provider, grouped by date.
 */
public class HorariosConsultaEntity extends AbstractEntity {

    public List<Data> Data;

    public static class Data {
        /**
         * dd/MM/yyyy.
         */
        public String data;
        public List<Horarios> horarios;

        /**
         * agendaId identifies the slot when booking it.
         */
        public static class Horarios {
            public String agendaId;
            public String hora;
            public String turno;
            public String tipoHorario;
        }
    }
}
