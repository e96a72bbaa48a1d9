package br.com.ralbenia.cliente.entity;

public class CarteiraTokenEntity {

    /**
     * expira is the time to live in seconds.
     */
    public static class Data {
        public String token;
        public String qrcode;
        public int expira;
    }
}
