// Stand-in for androidx.core's cancel listener.
package operations;

public interface CancellableOperation {
    void cancel();
}
