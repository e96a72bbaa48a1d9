package br.com.ralbenia.cliente.helper;

import br.com.ralbenia.cliente.entity.PushEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pushes received by the push service and not yet shown. ProgressAppCompatActivity takes the
 * oldest with NextPush and removes it with RemovePush once handled.
 */
public class PushHelper {

    private static final List<PushEntity> mPushes = new ArrayList<>();

    public static synchronized void AddPush(PushEntity push) {
        if (push != null)
            mPushes.add(push);
    }

    /**
     * The oldest push, still queued, or null when there is none.
     */
    public static synchronized PushEntity NextPush() {
        return mPushes.isEmpty() ? null : mPushes.get(0);
    }

    public static synchronized void RemovePush(int notificationId) {
        for (int i = mPushes.size() - 1; i >= 0; i--) {
            if (mPushes.get(i).notificationId == notificationId)
                mPushes.remove(i);
        }
    }
}
