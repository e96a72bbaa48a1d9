package br.com.ralbenia.cliente.entity;

public class AgendamentoPrestador {

    public static class Data {
        public String prestadorId;
    }
}
