// Stand-in for the background downloader plugin's HTTP downloader: its suspending connect.
package app.download;

import kotlin.coroutines.Continuation;

public interface HttpDownloader {
    Object connect(Object request, Continuation continuation);
}
