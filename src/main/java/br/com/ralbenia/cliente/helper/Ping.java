package br.com.ralbenia.cliente.helper;

import android.net.Network;
import android.net.Uri;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Measures the round-trip time to an address: opens a TCP connection on the echo port (7), as
 * InetAddress.isReachable does without privileges. A refusal is also an answer from the host.
 * Each measurement goes to the listener with its number; setCount(0) stops the remaining ones.
 */
public class Ping implements Runnable {

    private static final int PORTA = 7;
    private static final int TIMEOUT_MS = 3000;

    public interface PingListener {
        void onPing(long timeMs, int count);

        void onPingException(Exception e, int count);
    }

    private final InetAddress mDestino;
    private final PingListener mListener;
    private Network mNetwork;
    private volatile int mCount = 1;

    public Ping(InetAddress destino, PingListener listener) {
        this.mDestino = destino;
        this.mListener = listener;
    }

    /**
     * The host to measure: that of the server set in the server.url property (the same one that
     * points the app to another server, e.g. this machine in tests), or the default without it.
     */
    public static String getHost(String padrao) {
        String url = System.getProperty("server.url");
        String host = url == null || url.isEmpty() ? null : Uri.parse(url).getHost();
        return host == null || host.isEmpty() ? padrao : host;
    }

    public void setNetwork(Network network) {
        this.mNetwork = network;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    @Override
    public void run() {
        for (int i = 0; i < mCount; i++) {
            long inicio = System.nanoTime();
            try {
                conectar();
                mListener.onPing((System.nanoTime() - inicio) / 1000000L, i);
            } catch (Exception e) {
                mListener.onPingException(e, i);
            }
        }
    }

    private void conectar() throws IOException {
        Socket socket = mNetwork != null ? mNetwork.getSocketFactory().createSocket() : new Socket();
        try {
            socket.connect(new InetSocketAddress(mDestino, PORTA), TIMEOUT_MS);
        } catch (ConnectException e) {
            // a refusal is the host's answer: the round trip happened
            if (e.getMessage() == null || !e.getMessage().contains("refused"))
                throw e;
        } finally {
            socket.close();
        }
    }

    /**
     * Result of one measurement: timeMs -1 when it failed.
     */
    public static class PingEntity {
        private final int mCount;
        private final long mTimeMs;
        private final InetAddress mAddress;
        private final Exception mException;

        public PingEntity(int count, long timeMs, InetAddress address, Exception exception) {
            this.mCount = count;
            this.mTimeMs = timeMs;
            this.mAddress = address;
            this.mException = exception;
        }

        public long getTimeMs() {
            return mTimeMs;
        }

        public Exception getException() {
            return mException;
        }

        public String getMessage() {
            String host = mAddress != null ? mAddress.getHostAddress() : "?";
            if (mException != null)
                return "#" + mCount + " " + host + ": " + mException.getMessage();
            return "#" + mCount + " " + host + ": " + mTimeMs + " ms";
        }
    }
}
