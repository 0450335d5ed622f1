/*
 * Implements a two-argument function whose behaviour is picked by the selector fixed at
 * construction, so one class can serve as many different callbacks. Some cases hand both arguments
 * to a static method elsewhere. Others act as fold steps that combine an accumulator (obj) with
 * one element (obj2). Instances hold no mutable state; only the default case changes anything, and
 * that is the state object it is passed.
 */
package com.evvemex.beauty;

import com.evvemex.beauty.texture.camera.PreemptionRetryLadder;

import ej.y_2;

import hi.h_2;

import jj.b0_2;

import ri.p_2;

public final class BinaryOperation implements p_2 {
    public final int selector;

    public BinaryOperation(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call only casts its arguments to the types its case expects, so a selector paired
        // with the wrong argument types fails with ClassCastException.
        switch (this.selector) {
            case 0:
                return FaceBeautyRtcBridge.runAfterDelay((Long) obj, (ri.a_2) obj2);
            case 1:
                return PreemptionRetryLadder.computeDelay((Integer) obj, (Long) obj2);
            case 2:
                ((Boolean) obj).booleanValue();
                return (Boolean) obj;
            case 3:
                return ((hi.g_2) obj).plus((hi.e_2) obj2);
            case 4:
                return ((hi.g_2) obj).plus((hi.e_2) obj2);
            case 5:
                // Joins items with ", " when used as a fold step: an empty prefix yields just the
                // item text, so prefix "" then item A gives "A", and prefix "A" then item B gives
                // "A, B".
                String prefix = (String) obj;
                hi.e_2 item = (hi.e_2) obj2;
                return prefix.length() == 0 ? item.toString() : prefix + ", " + item;
            case 6:
                // Adds one element to a context while keeping the element stored under hi.d_2.a
                // outermost. The added element's key is removed first, so a duplicate key is
                // replaced rather than stored twice.
                hi.g_2 context = (hi.g_2) obj;
                hi.e_2 added = (hi.e_2) obj2;
                hi.g_2 result = added;
                hi.g_2 remaining = context.minusKey(added.getKey());
                h_2 empty = h_2.a;
                // If nothing remains after removing the key, the added element alone is the
                // result.
                if (remaining != empty) {
                    hi.d_2 interceptorKey = hi.d_2.a;
                    y_2 interceptor = (y_2) remaining.get(interceptorKey);
                    if (interceptor == null) {
                        result = new hi.b_2(added, remaining);
                    } else {
                        hi.g_2 left = remaining.minusKey(interceptorKey);
                        // When the hi.d_2.a element was the only other entry, the result pairs it
                        // directly with the added element. Otherwise it wraps the added element
                        // and everything else.
                        if (left == empty) {
                            result = new hi.b_2(interceptor, result);
                        } else {
                            result = new hi.b_2(interceptor, new hi.b_2(added, left));
                        }
                    }
                }
                return result;
            case 7:
                return Integer.valueOf(((Integer) obj).intValue() + 1);
            case 8:
                // Counts jj.y_2 elements in a fold and skips all others. A non-Integer accumulator
                // counts as 1. An accumulator of 0 returns the element itself, and 2 becomes 3.
                hi.e_2 counted = (hi.e_2) obj2;
                if (counted instanceof jj.y_2) {
                    Object countValue = obj;
                    if (!(countValue instanceof Integer)) {
                        countValue = null;
                    }
                    Integer boxedCount = (Integer) countValue;
                    int count = boxedCount != null ? boxedCount.intValue() : 1;
                    obj = count == 0 ? counted : Integer.valueOf(count + 1);
                }
                return obj;
            case 9:
                // Keeps the first jj.y_2 seen. Once found is non-null, later candidates are
                // ignored.
                jj.y_2 found = (jj.y_2) obj;
                hi.e_2 candidate = (hi.e_2) obj2;
                if (found == null) {
                    return candidate instanceof jj.y_2 ? (jj.y_2) candidate : null;
                }
                return found;
            default:
                // For each jj.y_2 element, saves the thread-local's current value in state.b at
                // slot state.d before overwriting it, so the old value can be put back later. The
                // element goes into state.c at the same slot and state.d advances by one. Both
                // arrays need a free slot at index state.d.
                b0_2 state = (b0_2) obj;
                hi.e_2 next = (hi.e_2) obj2;
                if (next instanceof jj.y_2) {
                    jj.y_2 threadElement = (jj.y_2) next;
                    hi.g_2 stateContext = state.a;
                    ThreadLocal threadLocal = threadElement.b;
                    Object previous = threadLocal.get();
                    threadLocal.set(threadElement.a);
                    int index = state.d;
                    state.b[index] = previous;
                    jj.y_2[] elements = state.c;
                    state.d = index + 1;
                    elements[index] = threadElement;
                }
                return state;
        }
    }
}
