package br.com.ralbenia.cliente.entity;

public class HorariosConsultaEntity {

    public static class Data {

        public static class Horarios {
        }
    }
}
