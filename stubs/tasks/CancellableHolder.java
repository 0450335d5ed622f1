// Stand-in for androidx.core's holder of a cancel listener.
package tasks;

public final class CancellableHolder {
    public Object target;
}
