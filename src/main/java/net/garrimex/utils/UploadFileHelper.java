/*
 * Sends a file to the server as a multipart form and reports the file id the server answers with.
 * The single shared instance keeps one OkHttpClient and the last listener set. performUpload
 * captures that listener when it is called, so setting another one afterwards does not redirect an
 * upload already in flight. The response is read on OkHttp's callback thread, and the listener is
 * called on that thread too.
 */
package net.garrimex.utils;

import java.io.File;
import java.io.IOException;

import net.garrimex.common.ApiPaths;
import net.garrimex.core.net.json.JsonHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Uploads a file as multipart "file" to ApiPaths.domain + ApiPaths.UPLOAD_FILE. */
public final class UploadFileHelper {
    private static final UploadFileHelper INSTANCE = new UploadFileHelper();
    private final OkHttpClient client = new OkHttpClient();
    private OnUploadFileListener listener;

    public interface OnUploadFileListener {
        void onFileUploaded(String phyfileId);
    }

    private UploadFileHelper() {
    }

    public static UploadFileHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Returns this so the listener can be set and performUpload called in one chain.
     */
    public UploadFileHelper setOnUploadFileListener(OnUploadFileListener listener) {
        this.listener = listener;
        return this;
    }

    /** The listener gets the "phyfileId" of the answer's "data" once the upload succeeds. */
    public void performUpload(File file) {
        // The part is named "file" and carries the file's own name; its body is read from the file
        // and sent as text/plain.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("text/plain"), file))
                .build();
        Request request = new Request.Builder().url(ApiPaths.domain + ApiPaths.UPLOAD_FILE).post(body).build();
        final OnUploadFileListener target = listener;
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only logged; the listener is not told.
                GarriMexLog.e("UploadFileHelper", "upload failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String id = JsonHelper.optString(JsonHelper.getJsonObject(
                        JsonHelper.getJsonObject(response.body().string()), "data"), "phyfileId");
                response.close();
                // An empty id is dropped rather than passed to the listener.
                if (target != null && !id.isEmpty()) {
                    target.onFileUploaded(id);
                }
            }
        });
    }
}
