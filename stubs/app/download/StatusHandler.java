// Stand-in for the background downloader plugin's status step: its suspending processStatus.
package app.download;

import kotlin.coroutines.Continuation;

public interface StatusHandler {
    Object processStatus(TaskStatus status, Continuation continuation);
}
