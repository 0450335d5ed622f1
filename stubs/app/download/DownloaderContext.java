// Stand-in for the background downloader plugin's main object: its logger and intent handling.
package app.download;

import android.content.Intent;

import logging.Logger;

public abstract class DownloaderContext {
    /** The plugin's logger; none is set up on this host. */
    public static Logger logger;

    /** True when the intent was the downloader's and was handled. */
    public abstract boolean handleIntent(Intent intent);
}
