package br.com.ralbenia.cliente.entity;

import java.util.List;

/**
 * Telemedicine professionals matching the requested profession, specialty or name.
 */
public class TelemedicinaPrestadorEntity {
    public int Result;
    public String Message;
    public List<Data> Data;

    public static class Data {
        public long id;
        public String nome;
        public String especialidade;
        public String crm;
    }
}
