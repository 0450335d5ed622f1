/*
 * Builds a main-thread Handler whose messages are asynchronous, and in the static initializer
 * wraps it in a HandlerContext for coroutine dispatch. Any Throwable thrown while building it is
 * captured as a Failure and turned into null, so class initialization does not fail.
 */
package work.callbacks;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import kotlin.Result.Failure;
import kotlinx.coroutines.android.HandlerContext;

public abstract class MainThreadHandlers {
   private static volatile Choreographer choreographer;

   static {
      Object executor;
      try {
         Looper mainLooper = Looper.getMainLooper();
         Handler handler = createMainHandler(mainLooper);
         HandlerContext handlerExecutor = new HandlerContext(handler, (String) null);
         executor = handlerExecutor;
      } catch (Throwable t) {
         executor = new Failure(t);
      }
      if (executor instanceof Failure) {
         executor = null;
      }
      HandlerContext mainExecutor = (HandlerContext) executor;
   }

   /**
    * Picks the creation path by API level: 28 and above call the public static createAsync through
    * reflection, and older levels try the hidden (Looper, Callback, boolean) constructor.
    */
   public static final Handler createMainHandler(Looper looper) {
      try {
         if (Build.VERSION.SDK_INT >= 28) {
            Class[] paramClasses = new Class[]{Looper.class};
            Method createAsync = Handler.class.getDeclaredMethod("createAsync", paramClasses);
            // createAsync is static, so invoke takes null as the receiver; the getClass call that
            // follows throws NullPointerException if it returned null.
            Object asyncHandler = createAsync.invoke(null, looper);
            asyncHandler.getClass();
            return (Handler) asyncHandler;
         }
         // Below API 28 the async constructor is hidden; fall back to a plain Handler when it is absent.
         Constructor<Handler> asyncConstructor;
         try {
            asyncConstructor = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class);
         } catch (NoSuchMethodException e) {
            return new Handler(looper);
         }
         // Passing true with a null callback asks for an asynchronous handler on the given looper.
         return asyncConstructor.newInstance(looper, null, Boolean.TRUE);
      } catch (Throwable t) {
         // Any Throwable propagates as thrown, so a failure inside createAsync arrives wrapped in
         // InvocationTargetException.
         throw sneakyThrow(t);
      }
   }

   // Rethrows checked reflection exceptions without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
