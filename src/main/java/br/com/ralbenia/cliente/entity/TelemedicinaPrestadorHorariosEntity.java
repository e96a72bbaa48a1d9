package br.com.ralbenia.cliente.entity;

import java.util.List;

/**
 * Free time slots of a professional on a date; appointmentDate is the slot's date and time.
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
