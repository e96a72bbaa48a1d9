package br.com.ralbenia.cliente.entity;

import java.util.List;

/**
 * Providers that take bookings for the chosen place, specialty and service.
 */
public class AgendamentoPrestador extends AbstractEntity {

    public List<Data> Data;

    public static class Data {
        public String prestadorId;
        public String nome;
        public String endereco;
    }
}
