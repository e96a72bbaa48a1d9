package br.com.ralbenia.cliente.entity;

import java.util.List;

/**
 * Horarios livres de um profissional numa data; appointmentDate e a data e hora do horario.
 */
public class TelemedicinaPrestadorHorariosEntity {
    public int Result;
    public String Message;
    public List<Data> Data;

    public static class Data {
        public long id;
        public String horario;
        public String appointmentDate;
    }
}
