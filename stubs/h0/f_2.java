// Stand-in for CameraX's camera state error base (R8 name; used as a type only).
package h0;

public abstract class f_2 {
}
