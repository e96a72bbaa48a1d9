package br.com.ralbenia.cliente.entity;

/**
 * Registration of this device for push messages. Resquest is spelled as its callers spell it.
 */
public class PostRegistrarDeviceEntity {

    public static class Resquest {
        public String deviceUUID;
        public String token;

        public Resquest(String deviceUUID, String token) {
            this.deviceUUID = deviceUUID;
            this.token = token;
        }
    }

    public static class Response {
    }
}
