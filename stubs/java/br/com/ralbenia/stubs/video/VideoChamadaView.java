/*
 * STAND-IN. The telemedicine video call runs on a video provider's remote host, which no machine
 * here can reach. This plain view takes its place in TelemedicinaChamadaActivity: it shows the
 * room's name, reports the call as open at once and as ended when encerrar() is called. No camera,
 * microphone, media or network is used.
 */
package br.com.ralbenia.stubs.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class VideoChamadaView extends FrameLayout {

    public interface Listener {
        void onChamadaAberta();

        void onChamadaEncerrada();
    }

    private final TextView mTvSala;
    private Listener mListener;
    private boolean mAberta;

    public VideoChamadaView(Context context) {
        this(context, null);
    }

    public VideoChamadaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTvSala = new TextView(context);
        mTvSala.setGravity(Gravity.CENTER);
        addView(mTvSala, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Opens the room: the listener hears onChamadaAberta on the next pass of the main loop. */
    public void conectar(String sala, Listener listener) {
        mListener = listener;
        mAberta = true;
        mTvSala.setText("Video (stand-in): " + sala);
        post(() -> {
            if (mAberta && mListener != null)
                mListener.onChamadaAberta();
        });
    }

    /** Ends an open call once; the listener hears onChamadaEncerrada. */
    public void encerrar() {
        if (!mAberta)
            return;
        mAberta = false;
        mTvSala.setText("");
        if (mListener != null)
            mListener.onChamadaEncerrada();
    }

    public boolean isAberta() {
        return mAberta;
    }
}
