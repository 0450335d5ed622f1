package app.camera;

public final class CommandQueueHolder {

    /**
     * Created eagerly, one per holder, when the holder is constructed.
     */
    // The unlimited request Channel.
    public final kotlinx.coroutines.channels.Channel queue = kotlinx.coroutines.channels.ChannelKt.Channel(
            kotlinx.coroutines.channels.Channel.UNLIMITED, kotlinx.coroutines.channels.BufferOverflow.SUSPEND, null);

    public CommandQueueHolder() {
    }

}
