package br.com.ralbenia.cliente.entity;

/**
 * Answer to an acceptance of terms, and the request that records it.
 */
public class AceiteEntity {
    public int Result;
    public String Message;

    /**
     * Non-static inner class: it is built as new AceiteEntity().new AceiteRequest().
     */
    public class AceiteRequest {
        public int tipo;
        public int pessoaId;
        public String detalhe;
        public String data;
    }
}
