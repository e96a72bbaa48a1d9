package br.com.ralbenia.cliente.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The member's notifications; unread ones have lido false.
 */
public class NotificacoesEntity {
    public int Result;
    public List<Data> Data;

    public static class Data {
        public boolean lido;

        /**
         * Where a notification leads: a service id, a name and the id of the record to open.
         * Passed as an Intent extra.
         */
        public static class Navegacao implements Serializable {
            public int id;
            public String name;
            public long navId;

            public Navegacao(int id, String name, long navId) {
                this.id = id;
                this.name = name;
                this.navId = navId;
            }
        }
    }
}
