/*
 * Holds the back of the virtual card; its Carencias entries, also listed by CarteiraEntity.Data,
 * pair a cobertura text with a carencia text.
 */
package br.com.ralbenia.cliente.entity;

import java.io.Serializable;

/**
 * Back of the virtual card.
 */
public class CarteiraVersoEntity {
    public int Result;
    public Data Data;

    public static class Data implements Serializable {
        public String carteira;

        public static class Carencias implements Serializable {
            public String cobertura;
            public String carencia;
        }
    }
}
