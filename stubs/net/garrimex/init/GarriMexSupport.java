// Stand-in for the GarriMex help centre SDK (its service and conversation screen are not in the
// repository): initialisation reported as the INITIALIZATION event, user, language, conversation.
package net.garrimex.init;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public final class GarriMexSupport {
    /** Receives the INITIALIZATION event. */
    public interface InitializationListener {
        void onInitialization(boolean success, String message);
    }

    private static Context appContext;
    private static boolean initialized;
    private static String language;
    private static String userId;
    private static String userName;

    private GarriMexSupport() {}

    /**
     * Asks the service to initialise; its answer comes as the event on the main thread. Offline,
     * the request waits for a network and no event is reported.
     */
    public static void init(Context context, InitializationListener listener) {
        appContext = context.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            listener.onInitialization(true, "initialized");
        });
    }

    public static void updateLanguage(String lang) {
        language = lang;
    }

    public static void login(String uid, String name) {
        userId = uid;
        userName = name;
    }

    public static void logout() {
        userId = null;
        userName = null;
    }

    /** Starts the conversation screen of the logged-in user; false before init or login. */
    public static boolean showConversation() {
        if (!initialized || userId == null) {
            return false;
        }
        appContext.startActivity(new Intent(appContext, ConversationActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(ConversationActivity.EXTRA_USER_ID, userId)
                .putExtra(ConversationActivity.EXTRA_USER_NAME, userName)
                .putExtra(ConversationActivity.EXTRA_LANGUAGE, language));
        return true;
    }
}
