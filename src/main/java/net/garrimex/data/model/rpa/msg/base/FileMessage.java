/*
 * Carries a media or file message whose content is a URL or a local path, with the name and size
 * kept as the given strings. prepareVideoThumbnail fills a cached first-frame bitmap, which
 * BaseMsgAdapter.loadUpImageView later shows for videos; until it runs, or if it fails, the
 * thumbnail is null.
 */
package net.garrimex.data.model.rpa.msg.base;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/** An image, video or file message; the content is its URL. */
public class FileMessage extends Message {
    private final String fileName;
    private final String fileSize;
    private Bitmap videoThumbnail;

    public FileMessage(int msgType, String url, int sender, String fileName, String fileSize) {
        super(msgType, url, sender);
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public boolean isImageMessage() {
        return getMsgType() == TYPE_IMAGE;
    }

    public Bitmap getVideoThumbnail() {
        return videoThumbnail;
    }

    /** Reads the first frame of the video (blocking; off the main thread). */
    public void prepareVideoThumbnail() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Content starting with "http", https included, is opened as a network source through
            // the header-map overload; anything else is opened as a local path.
            if (getContent().startsWith("http")) {
                retriever.setDataSource(getContent(), new HashMap<>());
            } else {
                retriever.setDataSource(getContent());
            }
            videoThumbnail = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            videoThumbnail = null;
        } finally {
            try {
                // Release runs on success and failure alike, and its own errors are swallowed so
                // they cannot replace the result.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
