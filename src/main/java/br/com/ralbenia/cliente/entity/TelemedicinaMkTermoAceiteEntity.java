/*
 * Request carrying a location as plain latitude and longitude doubles taken from a Maps LatLng.
 */
package br.com.ralbenia.cliente.entity;

import com.google.android.gms.maps.model.LatLng;

public class TelemedicinaMkTermoAceiteEntity {

    public static class Request {

        public Request(LatLng latLon) {
            // A null LatLng leaves both coordinates at Java's default of 0.0, matching the no-arg
            // constructor.
            if (latLon != null) {
                this.latitude = latLon.latitude;
                this.longitude = latLon.longitude;
            }
        }

        public Request() {
            this.latitude = 0.0;
            this.longitude = 0.0;
        }

        public double latitude;
        public double longitude;
    }
}
