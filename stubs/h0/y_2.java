// Stand-in for CameraX's camera state (R8 name) with its state error type.
package h0;

public abstract class y_2 {
    public abstract static class b_2 extends f_2 {
    }
}
