package br.com.ralbenia.cliente.entity;

/**
 * Address of an external page for a service, with its content type.
 */
public class URLExternaEntity {
    public int Result;
    public String Message;
    public Data Data;

    public static class Data {
        public String url;
        public String mimeType;
    }
}
