// Stand-in for the camera pipeline's closeable marker (R8-renamed; used as a type only).
package a0;

public interface CloseAware {
}
