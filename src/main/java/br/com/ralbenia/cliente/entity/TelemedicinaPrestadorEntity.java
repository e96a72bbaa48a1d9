package br.com.ralbenia.cliente.entity;

import java.util.List;

/**
 * Profissionais da telemedicina que atendem a profissao, especialidade ou nome pedidos.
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
