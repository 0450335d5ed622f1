/*
 * Turns one argument into a result chosen by kind: converting TaskKind, TaskOutcome and TaskStatus
 * to and from ordinals, formatting sort clauses and map entries, reading rows from a statement,
 * and forwarding to the host's ignore handlers. Kind is the only field, so one mapper can be
 * reused for any number of inputs. The argument is cast to the type its kind expects, and a wrong
 * type throws ClassCastException.
 */
package io.agora.rtm.impl;

import app.task.TaskEntry;
import app.task.TaskKind;
import app.task.TaskOutcome;
import app.task.TaskStatus;

import di.f0_2;
import di.m_2;
import di.p_2;

import ei.q0_2;

import h0.g3_2;

import j6.v_2;

import java.util.Arrays;
import java.util.Map;
import java.util.NoSuchElementException;

import app.runner.e0_2;

public final class ResultMapper implements ri.l_2 {
    public final int kind;

    public ResultMapper(int kind) {
        this.kind = kind;
    }

    /**
     * This form fixes kind 9, so invoke() throws for any input.
     */
    public ResultMapper(v_2 owner) {
        this.kind = 9;
    }

    @Override
    public final Object invoke(Object object) {
        switch (this.kind) {
            // Kind 28 ignores the argument and returns the static f0_2.a.
            case 28: {
                return f0_2.a;
            }
            case 27: {
                return com.faceunity.core.support.a_2.j((Integer) object, "media_type = ");
            }
            case 26: {
                pa.e_2 defaults = pa.f_2.a;
                // Kinds 26, 25, 24 and 12 return "?" whatever the argument.
                return "?";
            }
            case 25: {
                return "?";
            }
            case 24: {
                return "?";
            }
            case 23: {
                int ordinal = (Integer) object;
                // Linear search by ordinal, e.g. 2 returns the third entry; a number outside the
                // entries' range throws NoSuchElementException. Kind 22 does the reverse.
                for (TaskKind taskKind : (Iterable<TaskKind>) TaskKind.getEntries()) {
                    if (taskKind.ordinal() == ordinal) {
                        return taskKind;
                    }
                }
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
            case 22: {
                return ((TaskKind) object).ordinal();
            }
            case 21: {
                int ordinal = (Integer) object;
                for (TaskOutcome outcome : (Iterable<TaskOutcome>) TaskOutcome.getEntries()) {
                    if (outcome.ordinal() == ordinal) {
                        return outcome;
                    }
                }
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
            case 20: {
                return ((TaskOutcome) object).ordinal();
            }
            case 19: {
                return ((TaskEntry) object).details.secondaryValue;
            }
            case 18: {
                return ((TaskEntry) object).details.primaryValue;
            }
            case 17: {
                // Same lookup as kind 23, for TaskStatus; kind 16 converts back.
                int ordinal = (Integer) object;
                for (TaskStatus status : (Iterable<TaskStatus>) TaskStatus.getEntries()) {
                    if (status.ordinal() == ordinal) {
                        return status;
                    }
                }
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
            case 16: {
                return ((TaskStatus) object).ordinal();
            }
            case 15: {
                // Builds a clause from the map's column and isAsc entries, e.g. column "name" with
                // isAsc false passes "name", a space and DESC; a missing or null isAsc throws
                // NullPointerException when unboxed.
                Map map = (Map) object;
                String column = (String) map.get("column");
                Object isAsc = map.get("isAsc");
                return p3.a_2.f(column, " ", ((Boolean) isAsc).booleanValue() ? "ASC" : "DESC");
            }
            case 14: {
                oa.f_2 order = (oa.f_2) object;
                // Unlike kind 15, this direction word is lowercase.
                String direction = order.b ? "asc" : "desc";
                return p3.a_2.f(order.a, " ", direction);
            }
            case 13: {
                Map.Entry entry = (Map.Entry) object;
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                StringBuilder builder = e0_2.u(key, " : ");
                // Object arrays are expanded, so a String[]{"a","b"} value prints as [a, b];
                // primitive arrays such as int[] are not Object[] and are appended through their
                // default toString.
                if (value instanceof Object[]) {
                    value = Arrays.toString((Object[]) value);
                }
                return builder.append(value).toString();
            }
            case 12: {
                return "?";
            }
            case 11: {
                r6.c_2 statement = (r6.c_2) object;
                fi.k_2 values = new fi.k_2();
                while (statement.o0()) {
                    // Column 0 is read as a long and narrowed to int, so values outside the int
                    // range wrap, e.g. 4294967301 becomes 5.
                    values.add((int) statement.getLong(0));
                }
                return q0_2.a(values);
            }
            case 10: {
                return ((r6.c_2) object).o0();
            }
            case 9: {
                // Throws on every call, whatever the argument.
                throw new m_2((Object) null);
            }
            case 8: {
                // Kinds 8 down to 0 cast the argument to p_2, hand it to the matching ignore
                // handler and return its result.
                return AgoraRtmHostApiImpl$login$2$1.ignoreLoginFailure((p_2) object);
            }
            case 7: {
                return AgoraRtmHostApiImpl$createClientListener$1.ignoreTokenExpired((p_2) object);
            }
            case 6: {
                return AgoraRtmHostApiImpl$createClientListener$1.ignoreTokenWillExpire((p_2) object);
            }
            case 5: {
                return AgoraRtmHostApiImpl$createCallEventListener$1.ignoreRemoteAccepted((p_2) object);
            }
            case 4: {
                return AgoraRtmHostApiImpl$createCallEventListener$1.ignoreRemoteCanceled((p_2) object);
            }
            case 3: {
                return AgoraRtmHostApiImpl$createCallEventListener$1.ignoreLocalRefused((p_2) object);
            }
            case 2: {
                return AgoraRtmHostApiImpl$createCallEventListener$1.ignoreRemoteRefused((p_2) object);
            }
            case 1: {
                return AgoraRtmHostApiImpl$createCallEventListener$1.ignoreRemoteFailure((p_2) object);
            }
            case 0: {
                return AgoraRtmHostApiImpl$createCallEventListener$1.ignoreLocalFailure((p_2) object);
            }
        }
        // Reached by kind 29 and above or a negative kind; returns the argument's i field.
        return ((g3_2) object).i;
    }
}
