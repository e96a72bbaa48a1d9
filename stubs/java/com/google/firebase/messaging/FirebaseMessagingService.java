// Stand-in for Firebase Cloud Messaging's service, whose server no machine here reaches.
// A message is fed by starting the service with an Intent: every String extra becomes a data
// entry, and the extras "title" and "body", if present, also make the notification.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            final Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                final Object value = extras.get(key);
                if (value instanceof String) {
                    data.put(key, (String) value);
                }
            }
            final String title = extras.getString("title");
            final String body = extras.getString("body");
            onMessageReceived(new RemoteMessage(data,
                    (title != null || body != null) ? new RemoteMessage.Notification(title, body) : null));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
