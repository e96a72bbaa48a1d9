/*
 * Static phone helpers. One reads the current data network type from TelephonyManager and folds it
 * into a coarse generation label. The other builds a WhatsApp web link and hands it to whatever
 * app handles ACTION_VIEW. Neither keeps state, and each turns the failures it catches into a
 * fallback (a label or an error toast) instead of throwing.
 */
package br.com.ralbenia.cliente.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

public class Phone {

    /**
     * Generation of the mobile data network: "5g", "4g", "3g", or "cellular" for anything else.
     * Needs READ_PHONE_STATE; without it the answer is "cellular".
     */
    public static String getConnectionType(Context context) {
        int tipo;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // From Android N (API 24) the data-network call is used; older releases only have
            // getNetworkType. A missing permission or a null service throws here, and the catch
            // turns that into "cellular".
            tipo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? tm.getDataNetworkType() : tm.getNetworkType();
        } catch (Exception e) {
            return "cellular";
        }

        // Example: NETWORK_TYPE_HSPAP falls through the 3G group and gives "3g", while EDGE, GPRS
        // or UNKNOWN are not listed and reach default as "cellular".
        switch (tipo) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN, data carried by the operator over Wi-Fi, is counted with LTE.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            default:
                return "cellular";
        }
    }

    /**
     * Opens a WhatsApp chat with the number (punctuation is dropped) and the message filled in.
     */
    public static void iniciarWhatsAppWithMessage(Activity activity, String phone, String message) {
        // A null phone or message becomes empty rather than failing.
        String numero = Validacao.removeCaracteresEspeciais(phone == null ? "" : phone);
        // Only the message is URL-encoded; the number goes into the query as it is, so it must
        // already be free of spaces or ampersands.
        Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=" + numero + "&text=" + Uri.encode(message == null ? "" : message));
        try {
            // With no app for the https link, startActivity throws, and the error is shown as a
            // toast instead of crashing.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Globals.toastError(activity, e.getMessage());
        }
    }
}
