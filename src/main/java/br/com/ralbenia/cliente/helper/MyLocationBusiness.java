package br.com.ralbenia.cliente.helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

/**
 * Current position from Android's LocationManager (last known, then updates) and its address from
 * the Geocoder. The caller hears localizacaoAtualOk when a position arrives and enderecoOk when its
 * address is known. Needs ACCESS_FINE_LOCATION, which the caller checks.
 */
public class MyLocationBusiness implements LocationListener {

    private static final String[][] ESTADOS = {
            {"AC", "Acre"}, {"AL", "Alagoas"}, {"AP", "Amapá"}, {"AM", "Amazonas"}, {"BA", "Bahia"},
            {"CE", "Ceará"}, {"DF", "Distrito Federal"}, {"ES", "Espírito Santo"}, {"GO", "Goiás"},
            {"MA", "Maranhão"}, {"MT", "Mato Grosso"}, {"MS", "Mato Grosso do Sul"}, {"MG", "Minas Gerais"},
            {"PA", "Pará"}, {"PB", "Paraíba"}, {"PR", "Paraná"}, {"PE", "Pernambuco"}, {"PI", "Piauí"},
            {"RJ", "Rio de Janeiro"}, {"RN", "Rio Grande do Norte"}, {"RS", "Rio Grande do Sul"},
            {"RO", "Rondônia"}, {"RR", "Roraima"}, {"SC", "Santa Catarina"}, {"SP", "São Paulo"},
            {"SE", "Sergipe"}, {"TO", "Tocantins"}};

    private final Context mContext;
    private final IMyLocationCaller mCaller;
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Location mLocationAtual;
    private Address mEndereco;

    public MyLocationBusiness(Context context, IMyLocationCaller caller) {
        mContext = context;
        mCaller = caller;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null)
            return;

        try {
            Location ultima = null;
            for (String provider : mLocationManager.getProviders(true)) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (ultima == null || location.getTime() > ultima.getTime()))
                    ultima = location;
            }
            // Posted, so the caller hears of it only after this constructor has returned, unless a
            // fresh update came first.
            if (ultima != null) {
                final Location location = ultima;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mLocationAtual == null)
                            onLocationChanged(location);
                    }
                });
            }

            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (mLocationManager.isProviderEnabled(provider))
                    mLocationManager.requestLocationUpdates(provider, 60000, 100, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the location updates. The last position and address stay readable.
     */
    public void myDisconnect() {
        if (mLocationManager != null)
            mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocationAtual = location;
        mCaller.localizacaoAtualOk();
        buscaEndereco(location);
    }

    /**
     * The Geocoder blocks on the network, so it runs on its own thread; the answer comes back on
     * the main thread.
     */
    private void buscaEndereco(final Location location) {
        if (!Geocoder.isPresent())
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> enderecos = new Geocoder(mContext, new Locale("pt", "BR")).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (enderecos != null && !enderecos.isEmpty()) {
                        final Address endereco = enderecos.get(0);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mEndereco = endereco;
                                mCaller.enderecoOk();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // Abstract before API 30, so they stay here for older devices.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public Location getLocationAtual() {
        return mLocationAtual;
    }

    public Address getEndereco() {
        return mEndereco;
    }

    /**
     * The state as the Geocoder names it, e.g. "São Paulo"; "" while there is no address.
     */
    public String getUf() {
        return mEndereco != null && mEndereco.getAdminArea() != null ? mEndereco.getAdminArea() : "";
    }

    /**
     * The two-letter code of a state name, accents and case ignored; a name that contains a state
     * name ("State of São Paulo") counts too, the longest match winning. "" when none matches.
     */
    public String getUfSigla(String uf) {
        String sigla = "";
        int tamanho = 0;
        for (String[] estado : ESTADOS) {
            if (Validacao.isEqualsIgnoreCase(estado[0], uf))
                return estado[0];
            if (Validacao.contains(uf, estado[1]) && estado[1].length() > tamanho) {
                sigla = estado[0];
                tamanho = estado[1].length();
            }
        }
        return sigla;
    }

    /**
     * The city of the address; the Geocoder gives it as the locality or, in Brazil often, as the
     * sub-admin area. "" while there is no address.
     */
    public String getCidade() {
        if (mEndereco == null)
            return "";
        if (mEndereco.getLocality() != null)
            return mEndereco.getLocality();
        return mEndereco.getSubAdminArea() != null ? mEndereco.getSubAdminArea() : "";
    }

    public LatLng getLatLng() {
        return mLocationAtual != null ? new LatLng(mLocationAtual.getLatitude(), mLocationAtual.getLongitude()) : null;
    }
}
