/*
 * Holds a Serializable request of a slot id and its date text, so it fits an Intent or Bundle
 * extra.
 */
package br.com.ralbenia.cliente.entity;

import java.io.Serializable;

public class TelemedicinaAgendarEntity {

    public static class Request implements Serializable {
        public long id;
        public String appointmentDate;

        public Request(long id, String appointmentDate) {
            this.id = id;
            this.appointmentDate = appointmentDate;
        }
    }
}
