/*
 * Static helpers for the camera and microphone permission flow: checking that both are granted,
 * requesting both, opening this app's system settings page and showing full-screen explanation
 * dialogs through AlertFullScreen. Requests carry REQUEST_PERMISSIONS_CAMERA as the request code,
 * which the activity's result handling has to match.
 */
package br.com.ralbenia.cliente.helper;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.dialog.AlertFullScreen;

public class ShowPermissionsDialog {

    public static final int REQUEST_PERMISSIONS_CAMERA = 9;

    public static final int TAG_REQUEST_PERMISSIONS = 1;
    public static final int TAG_REDIRECT = 2;

    public static final int TAG_SPEEDTEST = 3;
    public static final int TAG_ORIENTACAO = 4;
    public static final int TAG_REAGENDAR = 5;

    /**
     * True only when both the CAMERA and RECORD_AUDIO checks pass; if the first fails, the second
     * is not run.
     */
    public static Boolean checkCameraAndAudioPermission(ProgressAppCompatActivity activity) {
        return (Globals.checkPermission(activity, Manifest.permission.CAMERA) && Globals.checkPermission(activity, Manifest.permission.RECORD_AUDIO));
    }

    /**
     * Both permissions go in one array under REQUEST_PERMISSIONS_CAMERA.
     */
    public static void requestCameraAndAudioPermission(ProgressAppCompatActivity activity) {
        Globals.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSIONS_CAMERA);
    }

    /**
     * The package URI built from the app's own package name opens the system details page for this
     * app, where the user can change its permissions.
     */
    public static void redirectToAppSettings(ProgressAppCompatActivity activity) {
        final Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(i);
    }

    public static void showDialogDisclaimer(int tag, boolean cancel, ProgressAppCompatActivity activity, AlertFullScreen.IAlertFullScreenCaller iAlertFullScreenCaller) {
        new AlertFullScreen(activity, activity.getString(R.string.ativacao_de_camera_e_microfone), activity.getString(R.string.permissoes_descricao), activity.getString(R.string.Ok_estou_ciente), 2, tag, 11, cancel, iAlertFullScreenCaller);
    }

    /**
     * Same form as the disclaimer, but with the texts for denied permissions and a button label
     * for enabling them.
     */
    public static void showDialogWarning(int tag, boolean cancel, ProgressAppCompatActivity activity, AlertFullScreen.IAlertFullScreenCaller iAlertFullScreenCaller) {
        new AlertFullScreen(activity, activity.getString(R.string.bloqueio_de_c_mera_e_microfone), activity.getString(R.string.permissoes_descricao_negada), activity.getString(R.string.ativar_permissoes), 3, tag, 12, cancel, iAlertFullScreenCaller);
    }

    /**
     * This and the next dialog use the AlertFullScreen constructor with an extra boolean, passed
     * as true.
     */
    public static void showDialogDisclaimerSpeedtest(int tag, boolean cancel, ProgressAppCompatActivity activity, AlertFullScreen.IAlertFullScreenCaller iAlertFullScreenCaller) {
        new AlertFullScreen(activity, activity.getString(R.string.Teste_de_qualidade_e_permissoes), activity.getString(R.string.speedtest_descricao), activity.getString(R.string.Ok_estou_vamos_testar), 2, tag, 11, cancel, true, iAlertFullScreenCaller);
    }

    public static void showDialogDisclaimerOrientacao(int tag, boolean cancel, ProgressAppCompatActivity activity, AlertFullScreen.IAlertFullScreenCaller iAlertFullScreenCaller) {
        new AlertFullScreen(activity, activity.getString(R.string.orientacao_titulo), activity.getString(R.string.orientacao_corpo), activity.getString(R.string.orientacao_button), 0, tag, 11, cancel, true, iAlertFullScreenCaller);
    }
}
