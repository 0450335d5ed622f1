/*
 * Packs many unrelated one-argument functions into one class: the kind fixed at construction picks
 * a branch, and invoke() casts its argument to the type that branch expects and returns that
 * branch's result. Branches 0 to 10 forward to static routines on Agora RTM listener classes. The
 * rest build sort clauses, read cursor rows, convert entries to and from ordinal numbers, or build
 * a media_type text. A kind paired with an argument of another type fails with ClassCastException
 * when invoke() runs, not at construction.
 */
package io.agora.rtm.impl;

import di.m_2;
import di.p_2;

import ei.q0_2;

import j6.v_2;

import java.util.Arrays;
import java.util.Map;
import java.util.NoSuchElementException;

import app.download.h1_2;
import app.download.i0_2;
import app.download.p4_2;
import app.download.z4_2;

import ri.l_2;

import app.support.c0_2;

public final class RtmDispatchFunction implements l_2 {
    // Selects which branch invoke() runs.
    public final int kind;

    public RtmDispatchFunction(int kind) {
        this.kind = kind;
    }

    /**
     * Every instance built from a v_2 gets kind 11, so each invoke() on it ends in an exception;
     * the v_2 itself is not kept.
     */
    public RtmDispatchFunction(v_2 ignored) {
        this(11);
    }

    @Override
    public final Object invoke(Object argument) {
        switch (kind) {
            case 0: return AgoraRtmHostApiImpl$createCallEventListener$1.d((p_2) argument);
            case 1: return AgoraRtmHostApiImpl$createCallEventListener$1.q((p_2) argument);
            case 2: return AgoraRtmHostApiImpl$createCallEventListener$1.v((p_2) argument);
            case 3: return AgoraRtmHostApiImpl$createCallEventListener$1.e((p_2) argument);
            case 4: return AgoraRtmHostApiImpl$createCallEventListener$1.b((p_2) argument);
            case 5: return AgoraRtmHostApiImpl$createCallEventListener$1.u((p_2) argument);
            case 6: return AgoraRtmHostApiImpl$createCallEventListener$1.z((p_2) argument);
            case 7: return AgoraRtmHostApiImpl$createCallEventListener$1.i((p_2) argument);
            case 8: return AgoraRtmHostApiImpl$createClientListener$1.e((p_2) argument);
            case 9: return AgoraRtmHostApiImpl$createClientListener$1.b((p_2) argument);
            case 10: return AgoraRtmHostApiImpl$login$2$1.e((p_2) argument);
            // Calling getClass() here, as in the branches below, turns a null argument into a
            // NullPointerException before any other work; a non-null argument still ends in an m_2
            // built with a null value.
            case 11: {
                ((j6.c_2) argument).getClass();
                throw new m_2((Object) null);
            }
            case 12: {
                r6.c_2 cursor = (r6.c_2) argument;
                cursor.getClass();
                return cursor.o0();
            }
            case 13: {
                r6.c_2 cursor = (r6.c_2) argument;
                cursor.getClass();
                fi.k_2 indices = new fi.k_2();
                // Collects column 0 of each row while o0() keeps returning true. Each long is
                // narrowed to int, so a value outside int range wraps; for example 4294967297
                // becomes 1.
                while (cursor.o0()) {
                    indices.add((int) cursor.getLong(0));
                }
                return q0_2.a(indices);
            }
            case 14: {
                ((String) argument).getClass();
                return "?";
            }
            case 15: {
                Map.Entry entry = (Map.Entry) argument;
                entry.getClass();
                String name = (String) entry.getKey();
                Object value = entry.getValue();
                StringBuilder builder = c0_2.t(name, " : ");
                // Object arrays are expanded with Arrays.toString, so {1, 2} appends "[1, 2]"
                // instead of the array's identity text; primitive arrays are not Object[] and are
                // appended unchanged.
                if (value instanceof Object[]) {
                    value = Arrays.toString((Object[]) value);
                    value.getClass();
                }
                return builder.append(value).toString();
            }
            case 16: {
                oa.f_2 orderBy = (oa.f_2) argument;
                orderBy.getClass();
                // A true b gives lowercase "asc" and false gives "desc"; branch 17 uses uppercase
                // words instead.
                String direction = orderBy.b ? "asc" : "desc";
                return p3.a_2.f(orderBy.a, " ", direction);
            }
            case 17: {
                ((Map) argument).getClass();
                // Both "column" and "isAsc" must be present and non-null. A missing key makes get
                // return null, so getClass() throws, and a value of the wrong type fails the cast.
                Object columnValue = ((Map) argument).get("column");
                columnValue.getClass();
                String column = (String) columnValue;
                Object isAscValue = ((Map) argument).get("isAsc");
                isAscValue.getClass();
                boolean isAsc = ((Boolean) isAscValue).booleanValue();
                return p3.a_2.f(column, " ", isAsc ? "ASC" : "DESC");
            }
            case 18: {
                i0_2 message = (i0_2) argument;
                message.getClass();
                int id = message.ordinal();
                return Integer.valueOf(id);
            }
            // Reverses branch 18 by scanning getEntries() in order for the entry whose ordinal
            // equals the number, so 0 returns the first entry. A number with no match, such as -1,
            // throws NoSuchElementException. Branches 23 and 25 do the same for p4_2 and z4_2. A
            // change in entry order changes which entry a stored number maps back to.
            case 19: {
                int id = ((Integer) argument).intValue();
                Iterable<i0_2> entries = (Iterable<i0_2>) i0_2.getEntries();

                for (i0_2 candidate : entries) {
                    if (candidate.ordinal() == id) {
                        return candidate;
                    }
                }

                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
            case 20: {
                h1_2 holder = (h1_2) argument;
                // Reads field t of holder.b; branch 21 reads field w of the same object.
                holder.getClass();
                return holder.b.t;
            }
            case 21: {
                h1_2 holder = (h1_2) argument;
                holder.getClass();
                return holder.b.w;
            }
            case 22: {
                p4_2 group = (p4_2) argument;
                group.getClass();
                int id = group.ordinal();
                return Integer.valueOf(id);
            }
            case 23: {
                int id = ((Integer) argument).intValue();
                Iterable<p4_2> entries = (Iterable<p4_2>) p4_2.getEntries();

                for (p4_2 candidate : entries) {
                    if (candidate.ordinal() == id) {
                        return candidate;
                    }
                }

                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
            case 24: {
                z4_2 list = (z4_2) argument;
                list.getClass();
                int id = list.ordinal();
                return Integer.valueOf(id);
            }
            case 25: {
                int id = ((Integer) argument).intValue();
                Iterable<z4_2> entries = (Iterable<z4_2>) z4_2.getEntries();

                for (z4_2 candidate : entries) {
                    if (candidate.ordinal() == id) {
                        return candidate;
                    }
                }

                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
            // Branches 26 to 28, like 14, reject a null string and otherwise return "?" whatever
            // its content.
            case 26: {
                ((String) argument).getClass();
                return "?";
            }
            case 27: {
                ((String) argument).getClass();
                return "?";
            }
            case 28: {
                String value = (String) argument;
                pa.e_2 ignored = pa.f_2.a;
                value.getClass();
                return "?";
            }
            // Reached by kind 29 and by any kind not listed above, negatives included. The
            // argument must be an Integer, and a null Integer reaches j without a check.
            default: {
                Integer number = (Integer) argument;
                return com.faceunity.core.support.a_2.j(number, "media_type = ");
            }
        }
    }
}
