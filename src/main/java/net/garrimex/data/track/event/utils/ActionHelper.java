/*
 * Writes tracked events to a per-device JSON file on one background thread. logEventInfoFile turns
 * a type and its key/value arguments into an event object via getLog. It appends that object to an
 * in-memory JSONArray and rewrites the whole file from the array while the file is under
 * ActionTracker.SAMPLING_LOG_SIZE_LIMIT. reset, called when tracking starts, replaces the array,
 * and the next write overwrites the file with it. Work queued here runs in submission order on the
 * "EventLogger" thread.
 */
package net.garrimex.data.track.event.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.garrimex.config.GarriMexContext;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.track.event.ActionTracker;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.DeviceUuidFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import builders.StringBuilders;

import strings.StringConcat;

public enum ActionHelper {
    INSTANCE;
    private ThreadPoolExecutor threadPoolExecutor;

    ActionHelper() {
        if (this.threadPoolExecutor == null) {
            // One core thread, one maximum thread and an unbounded queue make a serial executor:
            // tasks never run concurrently and are never rejected for lack of capacity.
            this.threadPoolExecutor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "EventLogger");
                }
            });
        }
    }

    private JSONObject getLog(int type, Object... data) {
        JSONObject object = JsonHelper.getJsonObject();
        JsonHelper.put(object, "type", type);
        JsonHelper.put(object, "time", System.currentTimeMillis());
        JsonHelper.put(object, "desc", ActionType.getEventDesc(type));

        JSONObject metaData = JsonHelper.getJsonObject();
        // Arguments are read as key, value pairs, e.g. ("a", 1, "b", 2) gives {"a":1,"b":2}; keys
        // go through String.valueOf.
        for (int i = 0; i < data.length - 1; i += 2) {
            Object keyValue = data[i];
            Object valueValue = data[i + 1];
            JsonHelper.put(metaData, String.valueOf(keyValue), valueValue);
        }
        // An odd trailing item that is a JSONObject replaces the collected pairs entirely, as a
        // shallow copy; any other trailing item is stored under "other", e.g. ("a", 1, "x") gives
        // {"a":1,"other":"x"}.
        if (data.length % 2 == 1) {
            Object keyValue = data[data.length - 1];
            if (keyValue instanceof JSONObject) {
                metaData = JsonHelper.shallowCopy((JSONObject) keyValue);
            } else {
                JsonHelper.put(metaData, "other", keyValue);
            }
        }
        // Type 100 is the start record, which gets no formattedTime.
        if (type != 100) {
            JsonHelper.put(metaData, "formattedTime", DateFormatUtil.dateFormat("yyyy-MM-dd HH:mm:ss.SSS"));
        }
        JsonHelper.put(object, "metadata", metaData);
        return object;
    }

    /**
     * Path is <filesDir>/GarriMex/event/<deviceId>.json. The directory is created on first use.
     */
    public String getFilePath(Context context) {
        String dir = "";
        File cacheDir = context.getFilesDir();
        String fileName = StringConcat.concat(DeviceUuidFactory.id(context), ".json");
        StringBuilder builder;
        if (cacheDir != null) {
            dir = cacheDir.getAbsolutePath() + "/GarriMex/event";
            File file = new File(dir);
            if (!file.exists() && file.mkdirs()) {
                builder = new StringBuilder();
                builder.append(file.getAbsolutePath());
            } else {
                builder = StringBuilders.newBuilder(dir);
            }
        } else {
            // Without a files directory the result is just the separator followed by the file
            // name.
            builder = StringBuilders.newBuilder(dir);
        }
        return StringBuilders.appendAll(builder, File.separator, fileName);
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    /**
     * Holds every event since the last reset, so each write serializes the full history rather
     * than only the new event.
     */
    private JSONArray jsonArray = new JSONArray();

    public void logEventInfoFile(final int type, final Object... obj) {
        threadPoolExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    jsonArray.put(getLog(type, obj));

                    File file = new File(getFilePath(GarriMexContext.getInstance().getContext()));
                    // A missing file has length 0, so the first write goes ahead. The size is
                    // checked before writing, so the last write may take the file past the cap.
                    // After that, writes stay stopped until the file is removed, as
                    // syncTrackMessage does; reset alone does not restart them.
                    if(file.length() < ActionTracker.SAMPLING_LOG_SIZE_LIMIT){
                        if (file.exists()) {
                            // Deleting before opening in append mode turns each write into a full
                            // rewrite of the array.
                            file.delete();
                        }
                        try (FileOutputStream fileOutputStream = new FileOutputStream(file.getAbsoluteFile(), true)) {
                            fileOutputStream.write(getJsonArray().toString().getBytes());
                            fileOutputStream.flush();
                        }
                    }
                } catch (Exception e) {
                    //ignore
                }
            }
        });
    }

    public void reset() {
        jsonArray = new JSONArray();
    }

    /**
     * Queued on the same thread, so it runs after any log writes submitted earlier.
     */
    public void submit(Runnable runnable) {
        threadPoolExecutor.submit(runnable);
    }
}
