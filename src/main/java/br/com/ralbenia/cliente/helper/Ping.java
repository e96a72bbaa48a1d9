package br.com.ralbenia.cliente.helper;

import android.net.Network;
import android.net.Uri;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Mede o tempo de ida e volta ate um endereco: abre uma conexao TCP na porta de eco (7), como faz
 * InetAddress.isReachable sem privilegio. Uma recusa tambem e uma resposta do host. Cada
 * medicao vai ao listener com o seu numero; setCount(0) interrompe as que faltam.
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
     * O host a medir: o do servidor configurado na propriedade server.url (a mesma que aponta o
     * app para outro servidor, p.ex. o desta maquina nos testes), ou o padrao sem ela.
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
            // uma recusa e a resposta do host: a ida e volta aconteceu
            if (e.getMessage() == null || !e.getMessage().contains("refused"))
                throw e;
        } finally {
            socket.close();
        }
    }

    /**
     * Resultado de uma medicao: timeMs -1 quando falhou.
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
