// Stand-in for Firebase Cloud Messaging, whose service no machine here reaches. Written from this
// app's calls only: the token is made on the device, a random UUID kept for the process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseMessaging {

    private static FirebaseMessaging sInstance;

    private final String mToken = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    /**
     * Already complete: the same token for the whole process.
     */
    public Task<String> getToken() {
        return Tasks.forResult(mToken);
    }
}
