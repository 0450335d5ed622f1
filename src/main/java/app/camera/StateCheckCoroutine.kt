/*
 * Acts as a predicate whose test is chosen by kind. Kinds 0 to 3 expect a StateEvent, kind 4 a
 * ConnectionState and any other kind a ResponseEvent; a value of another type throws
 * ClassCastException.
 */
package app.camera

import response.ResponseEvent
import response.ResponseOk
import sharing.ConnectionState

public class StateCheckCoroutine(
    private val kind: Int
) : suspend (Any?) -> Boolean {

    public override suspend fun invoke(value: Any?): Boolean = when (kind) {
        0 -> {
            val event = value as StateEvent
            event is OpenEvent || event is ClosedEvent
        }
        1 -> (value as StateEvent) is ClosedEvent
        2 -> (value as StateEvent) !is ClosingEvent
        3 -> (value as StateEvent) != ClosingEvent
        4 -> (value as ConnectionState) != ConnectionState.START
        else -> (value as ResponseEvent) !is ResponseOk
    }
}
