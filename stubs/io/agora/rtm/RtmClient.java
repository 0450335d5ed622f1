// Stand-in for the Agora RTM SDK (not served). It also plays the RTM server: the users logged in
// on any client of this process are online to each other, so their invitations reach each other.
package io.agora.rtm;

import android.content.Context;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class RtmClient {
    // The SDK's login and logout error codes.
    static final int LOGIN_ERR_INVALID_ARGUMENT = 3;
    static final int LOGIN_ERR_INVALID_TOKEN = 5;
    static final int LOGIN_ERR_TOKEN_EXPIRED = 6;
    static final int LOGIN_ERR_ALREADY_LOGIN = 8;
    static final int LOGOUT_ERR_USER_NOT_LOGGED_IN = 102;

    /** The server's online users, by user id; also the lock of all invitation state. */
    static final Map<String, RtmClient> ONLINE = new HashMap<>();

    private final String appId;
    private final RtmCallManager callManager = new RtmCallManager(this);
    String userId;
    private String logFile;

    private RtmClient(String appId) {
        this.appId = appId;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new Exception("Failed to create RtmClient: invalid appId");
        }
        // The stand-in raises no client events (connection, token expiry, peer messages).
        return new RtmClient(appId);
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        int code;
        synchronized (ONLINE) {
            code = this.userId != null ? LOGIN_ERR_ALREADY_LOGIN
                    : userId == null || userId.isEmpty() ? LOGIN_ERR_INVALID_ARGUMENT
                    : checkToken(token);
            if (code == 0) {
                this.userId = userId;
                ONLINE.put(userId, this);
            }
        }
        log("login " + userId + ": " + code);
        if (code == 0) {
            callback.onSuccess(null);
        } else {
            callback.onFailure(new ErrorInfo(code));
        }
    }

    public void logout(ResultCallback<Void> callback) {
        boolean loggedIn;
        synchronized (ONLINE) {
            loggedIn = leave();
        }
        log("logout: " + loggedIn);
        if (loggedIn) {
            callback.onSuccess(null);
        } else {
            callback.onFailure(new ErrorInfo(LOGOUT_ERR_USER_NOT_LOGGED_IN));
        }
    }

    public void release() {
        synchronized (ONLINE) {
            leave();
        }
    }

    public RtmCallManager getRtmCallManager() {
        return callManager;
    }

    public int setLogFile(String filePath) {
        logFile = filePath;
        return 0;
    }

    /** The stand-in's log is a few lines; the size limit is never reached. */
    public int setLogFileSize(int fileSizeInKBytes) {
        return fileSizeInKBytes > 0 ? 0 : -2;
    }

    private boolean leave() {
        if (userId == null) {
            return false;
        }
        ONLINE.remove(userId, this);
        userId = null;
        return true;
    }

    /**
     * No token (a project without certificate) passes. Otherwise it must be an AccessToken of this
     * app id: "006" + appId + base64(signature length u16, signature, two crc u32, message length
     * u16, message{salt u32, expire ts u32, ...}), little endian; the signature is not checked.
     */
    private int checkToken(String token) {
        if (token == null || token.isEmpty()) {
            return 0;
        }
        String prefix = "006" + appId;
        if (!token.startsWith(prefix)) {
            return LOGIN_ERR_INVALID_TOKEN;
        }
        try {
            ByteBuffer buffer = ByteBuffer.wrap(Base64.getDecoder().decode(token.substring(prefix.length())))
                    .order(ByteOrder.LITTLE_ENDIAN);
            buffer.position(2 + (buffer.getShort() & 0xffff) + 8 + 2 + 4);
            long expireTs = buffer.getInt() & 0xffffffffL;
            return expireTs * 1000 < System.currentTimeMillis() ? LOGIN_ERR_TOKEN_EXPIRED : 0;
        } catch (RuntimeException e) {
            return LOGIN_ERR_INVALID_TOKEN;
        }
    }

    void log(String line) {
        if (logFile == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(line + "\n");
        } catch (IOException ignored) {
        }
    }
}
