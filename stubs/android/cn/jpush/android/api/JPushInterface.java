// Stand-in for the JPush client API (cn.jpush.android.api.JPushInterface); the push service itself is outside.
package cn.jpush.android.api;

import android.content.Context;

/*
 * Broadcast actions (what a push receiver filters on):
 *   ACTION_REGISTRATION_ID       "cn.jpush.android.intent.REGISTRATION"
 *   ACTION_MESSAGE_RECEIVED      "cn.jpush.android.intent.MESSAGE_RECEIVED"
 *   ACTION_NOTIFICATION_RECEIVED "cn.jpush.android.intent.NOTIFICATION_RECEIVED"
 *   ACTION_NOTIFICATION_OPENED   "cn.jpush.android.intent.NOTIFICATION_OPENED"
 *   ACTION_RICHPUSH_CALLBACK     "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK"
 *   ACTION_CONNECTION_CHANGE     "cn.jpush.android.intent.CONNECTION"
 * Intent extras:
 *   EXTRA_REGISTRATION_ID   "cn.jpush.android.REGISTRATION_ID"   (String)
 *   EXTRA_NOTIFICATION_ID   "cn.jpush.android.NOTIFICATION_ID"   (int)
 *   EXTRA_EXTRA             "cn.jpush.android.EXTRA"             (String, JSON object)
 *   EXTRA_MESSAGE           "cn.jpush.android.MESSAGE"           (String)
 *   EXTRA_MSG_ID            "cn.jpush.android.MSG_ID"            (String)
 *   EXTRA_CONNECTION_CHANGE "cn.jpush.android.CONNECTION_CHANGE" (boolean)
 */
public final class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private JPushInterface() {
    }

    public static void stopPush(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void clearNotificationById(Context context, int notificationId) {
    }
}
