// Stand-in for CameraX's camera state type (R8 name; used as a type only).
package n0;

public abstract class l0_2 {
}
