package br.com.ralbenia.cliente.helper;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import java.util.Map;

import br.com.ralbenia.cliente.TelemedicinaIncomingCallActivity;
import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.entity.PushDataEntity;
import br.com.ralbenia.cliente.entity.PushEntity;

/**
 * The push service: each message is queued in PushHelper, where the screen in front
 * (ProgressAppCompatActivity) takes it. Its data (id, navId, name) becomes the push's tag. A
 * telemedicine call (service 2200) that arrives while no screen is in front also opens the
 * incoming-call screen.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        ((Globals) getApplicationContext()).updatePushTokenFireBase(token, true);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        PushEntity push = new PushEntity();
        push.tag = new JSONObject(data).toString();
        push.message = notification != null ? notification.getBody() : data.get("body");
        push.notificationId = ++Globals.LastGcmNotificationId;
        ((Globals) getApplicationContext()).savePrefs();
        PushHelper.AddPush(push);

        PushDataEntity pushData = new PushDataEntity(new JSONObject(data));
        if (pushData.id == DrawerLayoutEntity.ID_TELEMEDICINA && !Globals.IsListeningGcm) {
            Intent intent = new Intent(this, TelemedicinaIncomingCallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(TelemedicinaIncomingCallActivity.SCREEN_TITLE, notification != null ? notification.getTitle() : data.get("title"));
            intent.putExtra(TelemedicinaIncomingCallActivity.SCREEN_CONTENT, push.message);
            intent.putExtra(TelemedicinaIncomingCallActivity.PUSH_PAYLOAD, push);
            intent.putExtra(TelemedicinaIncomingCallActivity.NAV_ID, String.valueOf(pushData.navId));
            startActivity(intent);
        }
    }
}
