package app.download;

public final class TaskUpdateCompanion {
    /**
     * Every call returns the one shared TaskUpdateSerializer instance.
     */
    public final pj.a_2 serializer() {
        return TaskUpdateSerializer.INSTANCE;
    }
}
