/*
 * Pairs a request of two long ids, id and patientId, with a response holding a result code and a
 * message.
 */
package br.com.ralbenia.cliente.entity;

public class TelemedicinaAgendaCancelarEntity {

    public static class Request {
        public long id;
        public long patientId;

        public Request(long id, long patientId) {
            this.id = id;
            this.patientId = patientId;
        }
    }

    public static class Response {
        public int Result;
        public String Message;
    }
}
