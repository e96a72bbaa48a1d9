/*
 * Request body logging a telemedicine call event for callId: evento names the event and the
 * remaining fields describe the device, operating system, app version and connection at that
 * moment. It also records whether the app held camera and microphone permission.
 */
package br.com.ralbenia.cliente.entity;

import java.io.Serializable;

public class TelemedicinaLogAcessoChamadaEntity {

    public static class Request implements Serializable {

        public String callId;
        public String evento;
        public String deviceCallType;
        public String oS;
        public String osVersion;
        public String deviceModel;
        public String appVersion;
        public String connectionType;
        public String connectionSpeed;
        /**
         * The permission flags are plain booleans, so a value passed as false cannot be told apart
         * from one never checked.
         */
        public boolean appHaveCamPermission;
        public boolean appHaveMicPermission;

        /**
         * Assignments run in a different order from the parameters, but every field is set exactly
         * once.
         */
        public Request(String callId, String evento, String deviceCallType, String oS, String osVersion,
                       String deviceModel, String appVersion, String connectionType, String connectionSpeed,
                       boolean appHaveCamPermission, boolean appHaveMicPermission) {
            this.callId = callId;
            this.oS = oS;
            this.evento = evento;
            this.deviceCallType = deviceCallType;
            this.osVersion = osVersion;
            this.deviceModel = deviceModel;
            this.appVersion = appVersion;
            this.connectionType = connectionType;
            this.connectionSpeed = connectionSpeed;
            this.appHaveCamPermission = appHaveCamPermission;
            this.appHaveMicPermission = appHaveMicPermission;
        }
    }
}
