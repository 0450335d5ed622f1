/*
 * Decides whether the current user is sampled for action tracking, and uploads the collected log.
 * prepareDataSource loads a sampling config from a local file: a user id list, a user id regex, a
 * version and a size cap. It then calls updateTargetedStatus, which marks the user as targeted in
 * break mode, on a regex match, or when a list entry equals the encrypted user id. Marking resets
 * ActionHelper's in-memory event list and passes a type 100 start record with device and app
 * context to log. syncTrackMessage clears the targeted flag and sends ActionHelper's log file
 * through UploadFileHelper.
 */
package net.garrimex.data.track.event;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.Date;
import java.util.regex.Pattern;

import net.garrimex.common.ApiPaths;
import net.garrimex.common.AppInfo;
import net.garrimex.common.SessionHolder;
import net.garrimex.config.GarriMexContext;
import net.garrimex.core.net.http.util.cypher.CipherUtil;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.localize.util.LocalizeUtil;
import net.garrimex.data.track.event.utils.ActionHelper;
import net.garrimex.ui.helper.BreakReleaseHelper;
import net.garrimex.utils.ClipboardUtil;
import net.garrimex.utils.DeviceInfoUtil;
import net.garrimex.utils.DeviceUuidFactory;
import net.garrimex.utils.FileUtil;
import net.garrimex.utils.RegexUtil;
import net.garrimex.utils.ToastUtil;
import net.garrimex.utils.UploadFileHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import strings.StringConcat;

public enum ActionTracker {
    INSTANCE;

    /**
     * Starts false, is set only by markTargetedAndStartingPoint and is cleared by
     * syncTrackMessage; while it is true, updateTargetedStatus does nothing, so the start record
     * is not repeated.
     */
    private boolean isTargeted = false;
    private JSONArray targetUserIds = new JSONArray();
    private String matchingRegex = "";

    /**
     * Byte cap that ActionHelper checks before each file write: 2 * 1024 * 1024 = 2,097,152 bytes,
     * replaced by the config's maxSize when present.
     */
    public static long SAMPLING_LOG_SIZE_LIMIT = 2 * 1024L * 1024L; // 2M
    public static String SAMPLING_LOG_VERSION = "1.0";

    public void log(int type, Object... obj) {
    }

    /**
     * Toasts appear only in break mode; in other builds the message is dropped.
     */
    private void makeToast(Context context, String message) {
        if (BreakReleaseHelper.isBreak()) {
            ToastUtil.INSTANCE.makeRawToast(context, message);
        }
    }

    private void markTargetedAndStartingPoint() {
        isTargeted = true;
        // Resetting first makes the start record the first entry of a fresh event list.
        ActionHelper.INSTANCE.reset();
        this.log(100, "domain", ApiPaths.domain, "appId", AppInfo.appId, "deviceId", DeviceUuidFactory.id(GarriMexContext.getInstance().getContext()), "userId", SessionHolder.userId, "deviceInfo", Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE, "sdkVersion", "6.1.1", "originLanguage", AppInfo.originLanguage, "countryCode", DeviceInfoUtil.getInstance().getSimCountryIso(), "timeZone", new Date().toString());
    }

    public void prepareDataSource() {
        try {
            String content = FileUtil.getContentFromFile(LocalizeUtil.getFileLocation(100));
            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObject = JsonHelper.getJsonObject(content);
                targetUserIds = JsonHelper.getJsonArray(jsonObject, "userIds");
                matchingRegex = JsonHelper.optString(jsonObject, "wildcardSamplingUserId");
                SAMPLING_LOG_VERSION = JsonHelper.optString(jsonObject, "version");
                // The current limit is passed as the default, so a config without maxSize keeps
                // the previous value.
                SAMPLING_LOG_SIZE_LIMIT = JsonHelper.opt(jsonObject, "maxSize", SAMPLING_LOG_SIZE_LIMIT).longValue();
            }
        } catch (Exception e) {
            //ignore
        }

        // Runs even when the file is missing, empty or unparsable, so break mode can still mark
        // the user, using whatever list and regex are already held.
        updateTargetedStatus();
    }

    public void syncTrackMessage() {
        // Clearing the flag lets the next updateTargetedStatus mark the user again and start a new
        // list.
        isTargeted = false;
        Context context = GarriMexContext.getInstance().getContext();
        String filePath = ActionHelper.INSTANCE.getFilePath(context);
        String fileName = StringConcat.concat(DeviceUuidFactory.id(context), ".txt");
        File file = new File(filePath);
        if (file.exists() && file.length() > 0) {
            // The log is copied to <deviceId>.txt before upload; if the copy is missing or empty,
            // the original stays on disk and nothing is uploaded.
            final File file1 = FileUtil.copyAndRenameFile(context, filePath, fileName);
            if (file1 != null && file1.exists() && file1.length() > 0) {
                // The source file is deleted only after a non-empty copy exists.
                file.delete();
                makeToast(context, "Uploading log, please be patient...");
                UploadFileHelper.getInstance().setOnUploadFileListener(new UploadFileHelper.OnUploadFileListener() {
                    @Override
                    public void onFileUploaded(String phyfileId) {
                        // The copy is removed only in the upload callback; in break mode the
                        // returned id is put on the clipboard.
                        file1.delete();
                        if (BreakReleaseHelper.isBreak()) {
                            ClipboardUtil.copy(context, phyfileId);
                        }
                    }
                }).performUpload(file1);
            }
        } else {
            makeToast(context, "No logs are found.");
        }
    }

    public void updateTargetedStatus() {
        if (!isTargeted) {
            // Any exception, from the regex, the encryption or elsewhere, is swallowed and ends
            // the check for this call.
            try {
                // Break mode marks the user whatever the id; otherwise the regex must first pass
                // RegexUtil's check, and Pattern.matches then requires it to match the whole user
                // id.
                if (BreakReleaseHelper.isBreak() || (RegexUtil.isRegexValid(matchingRegex) && Pattern.matches(matchingRegex, SessionHolder.userId))) {
                    markTargetedAndStartingPoint();
                } else {
                    if (targetUserIds != null) {
                        for (int i = 0; i < targetUserIds.length(); i++) {
                            String serverUserId = targetUserIds.optString(i, "");
                            // Ids are compared case-insensitively with the encrypted user id, e.g.
                            // "AB12" matches "ab12"; the first hit marks the user and ends the
                            // loop.
                            if (TextUtils.equals(serverUserId.toLowerCase(), CipherUtil.encrypt(SessionHolder.userId).toLowerCase())
                            ) {
                                markTargetedAndStartingPoint();
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                //ignore
            }
        }
    }
}
