/*
 * Unchecked exception for a canceled operation; a null description throws NullPointerException
 * through toString.
 */
package app.camera.compat;

public class OperationCanceledException extends RuntimeException {
  public OperationCanceledException(String description) {
    super(description.toString());
  }

  public OperationCanceledException() {
    super("The operation has been canceled.");
  }
}
