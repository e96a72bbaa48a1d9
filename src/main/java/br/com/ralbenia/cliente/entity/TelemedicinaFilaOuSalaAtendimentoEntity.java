package br.com.ralbenia.cliente.entity;

/**
 * The member's place in the telemedicine queue or room. A call or an estimated wait means the
 * member is waiting.
 */
public class TelemedicinaFilaOuSalaAtendimentoEntity {
    public int Result;
    public String Message;
    public Data Data;

    public static class Data {
        public Object chamada;
        public String tempoEstimado;
        public String carteira;
    }
}
