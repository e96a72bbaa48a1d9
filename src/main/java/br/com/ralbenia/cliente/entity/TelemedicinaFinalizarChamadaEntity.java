/*
 * Builds the body of one request keyed by a long id; the long constructor also carries a carteira
 * and the deep-link strings deeplinkDashboard, deeplinkNps and deeplinkVoltarFila.
 */
package br.com.ralbenia.cliente.entity;

public class TelemedicinaFinalizarChamadaEntity {

    /**
     * The short form leaves carteira and the three deep links null.
     */
    public static class Request {
        public long id;
        public String carteira;
        public String deeplinkDashboard;
        public String deeplinkNps;
        public String deeplinkVoltarFila;

        public Request(long id) {
            this.id = id;
        }

        /**
         * No argument is checked; null values are stored as they come.
         */
        public Request(long id, String carteira, String deeplinkDashboard, String deeplinkNps, String deeplinkVoltarFila) {
            this.id = id;
            this.carteira = carteira;
            this.deeplinkDashboard = deeplinkDashboard;
            this.deeplinkNps = deeplinkNps;
            this.deeplinkVoltarFila = deeplinkVoltarFila;
        }
    }
}
