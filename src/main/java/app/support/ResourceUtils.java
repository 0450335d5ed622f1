/*
 * Gathers unrelated static helpers for string building, small integer arithmetic, null checks,
 * logging and releasing resources by type. closeQuietly and closeCursorQuietly pick the release
 * call from the object's runtime type and rethrow any failure, checked ones included, through
 * sneakyThrow. The class holds no state, and no helper calls another except for that rethrow.
 */
package app.support;

import android.content.res.TypedArray;
import android.database.Cursor;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.util.Log;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.RomUtils;
import com.faceunity.core.utils.FULogger;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class ResourceUtils implements CallbackToFutureAdapter.Resolver {

    public static void registerWrapped(observers.Observer observer, dispatch.ListenerRegistry registry) {
        // A new wrapper is made on each call, so registering the same observer twice adds two
        // distinct wrappers.
        registry.register(new observers.ObserverWrapper(observer));
    }

    public static boolean isRomNamed(String rom) {
        // rom must be non-null or equals throws; a null ROM name just yields false.
        return rom.equals(RomUtils.getRomInfo().getName());
    }

    /**
     * StringBuilder writes null as the text null, so concat(null, "x") returns "nullx".
     */
    public static String concat(String str1, String str2) {
        StringBuilder sb = new StringBuilder();
        sb.append(str1);
        sb.append(str2);
        return sb.toString();
    }

    /** Closes, shuts down or releases the given resource according to its type. */
    public static void closeQuietly(Object resource) {
        try {
            // Types are tested in order, so an object matching more than one is handled only by
            // the first match.
            if (resource instanceof AutoCloseable) {
                ((AutoCloseable) resource).close();
                return;
            }
            if (resource instanceof ExecutorService) {
                ExecutorService executorService = (ExecutorService) resource;
                // The common pool is left running, since shutdown has no effect on it.
                if (executorService != ForkJoinPool.commonPool()) {
                    boolean isTerminated = executorService.isTerminated();
                    if (!isTerminated) {
                        executorService.shutdown();
                        boolean interrupted = false;
                        // Waits in day-long slices until termination. The first interrupt forces
                        // shutdownNow and later ones are absorbed; the interrupt flag is set again
                        // after the loop so the caller still sees it.
                        while (!isTerminated) {
                            try {
                                isTerminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                            } catch (InterruptedException e) {
                                if (!interrupted) {
                                    executorService.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        }
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                return;
            }
            if (resource instanceof TypedArray) {
                ((TypedArray) resource).recycle();
                return;
            }
            if (resource instanceof MediaMetadataRetriever) {
                ((MediaMetadataRetriever) resource).release();
                return;
            }
            if (resource instanceof MediaDrm) {
                ((MediaDrm) resource).release();
                return;
            }
            // Types not matched above end here.
            errors.Errors.unsupported();
        } catch (Throwable thrown) {
            // Any throwable from the calls above is rethrown unchanged, without being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    public static int getQuotMulStart(int value, int factor, int divisor, int offset) {
        // Multiplies before dividing, in int: value 7, factor 3, divisor 2, offset 1 gives 21 / 2
        // = 10, plus 1 is 11. The product can overflow before the division, and divisor 0 throws
        // ArithmeticException.
        return value * factor / divisor + offset;
    }

    public static int hashMix(int seed, int factor, long value) {
        // Long.hashCode xors the two halves of the value. With seed 1, factor 31 and value 5 the
        // result is (5 + 1) * 31 = 186; overflow wraps.
        return (Long.hashCode(value) + seed) * factor;
    }

    /**
     * Either argument being null throws NullPointerException; messenger is only checked, never
     * used.
     */
    public static int requireNonNullLength(BinaryMessenger messenger, String text) {
        Objects.requireNonNull(messenger);
        Objects.requireNonNull(text);
        return text.length();
    }

    public static long durationSince(timing.TimeSource source, long start) {
        Objects.requireNonNull(source);
        // Returns nanoseconds since start on the elapsed-realtime clock; source is null-checked
        // but not read, so start must come from SystemClock.elapsedRealtimeNanos as well.
        return SystemClock.elapsedRealtimeNanos() - start;
    }

    public static ClassCastException throwCastException(Iterator it) {
        // Consumes one element and requires it to be non-null, then returns a new exception
        // without throwing it. An exhausted iterator makes next throw NoSuchElementException.
        Objects.requireNonNull(it.next());
        return new ClassCastException();
    }

    /**
     * Throws NullPointerException for a null list or a null element, and IndexOutOfBoundsException
     * for an index outside the list.
     */
    public static Object requireNonNullAt(int index, List list) {
        Objects.requireNonNull(list);
        Object element = list.get(index);
        Objects.requireNonNull(element);
        return element;
    }

    public static String str(char ch, String prefix, String middle) {
        // The char goes last: str('!', "a", "b") returns "ab!".
        return new StringBuilder(prefix).append(middle).append(ch).toString();
    }

    public static String concatInts(int first, int second, String prefix, String infix) {
        // concatInts(1, 2, "x", "-") returns "x1-2".
        return new StringBuilder(prefix).append(first).append(infix).append(second).toString();
    }

    public static String appendLong(long value, String prefix) {
        return new StringBuilder(prefix).append(value).toString();
    }

    /**
     * Returns the builder's whole text, including anything it held before this call.
     */
    public static String appendExceptionLabel(RecyclerView view, StringBuilder builder) {
        // exceptionLabel() is package-private in RecyclerView: the same text from its public members
        builder.append(" " + view + ", adapter:" + view.getAdapter() + ", layout:" + view.getLayoutManager() + ", context:" + view.getContext());
        return builder.toString();
    }

    public static String describeFragment(String prefix, androidx.fragment.app.Fragment fragment, String suffix) {
        return new StringBuilder(prefix).append(fragment).append(suffix).toString();
    }

    public static String joinTwo(String first, String second) {
        return new StringBuilder(first).append(second).toString();
    }

    /**
     * This and the next two helpers change the caller's builder as well as returning its full
     * text.
     */
    public static String appendLongAndText(StringBuilder builder, long value, String text) {
        builder.append(value);
        builder.append(text);
        return builder.toString();
    }

    public static String appendThree(StringBuilder builder, String first, String second, String third) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder.toString();
    }

    public static String appendFour(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        return builder.toString();
    }

    public static String format(Object[] args, int count, Locale locale, String pattern, StringBuilder builder) {
        // Only the first count arguments are used; a count above args.length pads with nulls, and
        // a negative count throws NegativeArraySizeException.
        builder.append(String.format(locale, pattern, Arrays.copyOf(args, count)));
        return builder.toString();
    }

    public static StringBuilder builderWithLong(long value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    /**
     * builderWithIntAndFlag("n=", 3, " ok=", true, ";") yields "n=3 ok=true;".
     */
    public static StringBuilder builderWithIntAndFlag(String prefix, int value, String middle, boolean flag, String suffix) {
        return new StringBuilder(prefix).append(value).append(middle).append(flag).append(suffix);
    }

    public static StringBuilder StringBuilderOf(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static lazy.LazyValue captureToCompletableFuture(sources.ValueSource source, int index) {
        return lazy.LazyValues.of(new suppliers.IndexedSupplier(index, 1, source));
    }

    /**
     * Any non-null cursor is closed by the first branch, since Cursor extends Closeable; null
     * fails every instanceof test and reaches the final call.
     */
    public static void closeCursorQuietly(Cursor cursor) {
        try {
            if (cursor instanceof AutoCloseable) {
                cursor.close();
                return;
            }
            if (cursor instanceof ExecutorService) {
                ExecutorService executorService = (ExecutorService) cursor;
                if (executorService != ForkJoinPool.commonPool()) {
                    boolean isTerminated = executorService.isTerminated();
                    if (!isTerminated) {
                        executorService.shutdown();
                        boolean interrupted = false;
                        while (!isTerminated) {
                            try {
                                // Same day-long wait as closeQuietly: the first interrupt forces
                                // shutdownNow, and the flag is set again after the loop.
                                isTerminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                            } catch (InterruptedException e) {
                                if (!interrupted) {
                                    executorService.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        }
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                return;
            }
            if (cursor instanceof TypedArray) {
                ((TypedArray) cursor).recycle();
                return;
            }
            if (cursor instanceof MediaMetadataRetriever) {
                ((MediaMetadataRetriever) cursor).release();
                return;
            }
            if ((Object) cursor instanceof MediaDrm) {
                ((MediaDrm) (Object) cursor).release();
                return;
            }
            errors.Errors.unsupported();
        } catch (Throwable thrown) {
            // Failures, checked ones included, are rethrown unchanged through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Passes only for null; any other value goes to checks.Assertions.fail().
     */
    public static void checkAbsent(Object value) {
        if (value == null) {
            return;
        }
        checks.Assertions.fail();
    }

    public static void logTrace(String prefix, int value, String middle, boolean flag, String tag) {
        // The message joins prefix, value, middle and flag; tag is only the log tag.
        FULogger.t(tag, new StringBuilder(prefix).append(value).append(middle).append(flag).toString());
    }

    public static void logWarning(String prefix, String text, String tag) {
        // A null text is logged as the word null after the prefix.
        Log.w(tag, new StringBuilder(prefix).append(text).toString());
    }

    public static void logDebug(String tag, StringBuilder builder, int value) {
        // The value stays appended in the caller's builder after logging.
        builder.append(value);
        FULogger.d(tag, builder.toString());
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable leaves unchanged and checked types
        // need no throws clause; the RuntimeException return type lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
