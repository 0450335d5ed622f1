// Stand-in for the background downloader plugin's retry step: its suspending retry.
package app.download;

import kotlin.coroutines.Continuation;

public interface RetryHandler {
    Object retry(int attempt, Continuation continuation);
}
