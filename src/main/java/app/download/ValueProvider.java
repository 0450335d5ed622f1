/*
 * Supplies one value from a single invoke method, picked by the index fixed at construction. The
 * values include serializer objects for task types, two lists of surface configuration
 * combinations and a device-brand check. Others are the set bit positions parsed from a system
 * property, two reflected SQLite methods, a kotlin.Unit descriptor and several static singletons.
 * Each index from 0 to 27 has its own case, and any other index falls to the default. Every call
 * builds or fetches the value again; nothing here caches it.
 */
package app.download;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.camera.core.internal.compat.quirk.BackportedFixQuirk;

import debug.DebugLog;
import helpers.HashCombiner;
import tasks.TaskHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

// Lazily computed values, selected by index
public final class ValueProvider implements ri.a_2 {
    /**
     * Chooses the switch case on every invoke and never changes after construction.
     */
    public final int index;

    public ValueProvider(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        // Used only by case 18, as the position while walking the set bits.
        int bitIndex = 0;
        switch (this.index) {
            case 0:
                // Reading InsetResyncTask.Companion makes that class initialize before the value
                // is built; cases 0 to 3 are otherwise identical.
                Companion companion = InsetResyncTask.Companion;
                return new tj.f0_2(tj.b1_2.a);
            case 1:
                Companion companion2 = InsetResyncTask.Companion;
                return new tj.f0_2(tj.b1_2.a);
            case 2:
                Companion companion3 = InsetResyncTask.Companion;
                return new tj.f0_2(tj.b1_2.a);
            case 3:
                Companion companion4 = InsetResyncTask.Companion;
                return new tj.f0_2(tj.b1_2.a);
            case 4:
                return TaskMetadata.createSerializer();
            case 5:
                return TaskStatus.Companion.serializer();
            case 6:
                return new tj.d_2(tj.b1_2.a);
            case 7:
                return new tj.f0_2(tj.b1_2.a);
            case 8:
                return new tj.f0_2(tj.b1_2.a);
            case 9:
                return TaskMetadata.Companion.serializer();
            case 10:
                return TaskOptions.Companion.serializer();
            case 11:
                return TaskStatus.createSerializer();
            case 12:
                return TaskStatus.Companion.serializer();
            case 13:
                return new tj.f0_2(tj.b1_2.a);
            case 14:
                return TaskOptions.createSerializer();
            case 15:
                di.r_2 lazyValue = s.h0_2.a;
                // The result keeps insertion order: a PRIV 1080p 16:9 entry, a PRIV 720p 16:9
                // entry, then the lists s.h0_2.a returns for nine resolution pairs.
                ArrayList arrayList = new ArrayList();
                n0.g3_2 configBuilder = new n0.g3_2();
                n0.f3_2 defaultQualities = n0.l3_2.e;
                n0.j3_2 imageFormat = n0.j3_2.PRIV;
                n0.h3_2 resolution = n0.h3_2.S1080P_16_9;
                n0.f3_2 qualities = n0.l3_2.e;
                configBuilder.a(TaskHelper.createSurfaceConfig(imageFormat, resolution, qualities));
                arrayList.add(configBuilder);
                n0.g3_2 configBuilder2 = new n0.g3_2();
                n0.h3_2 resolution2 = n0.h3_2.S720P_16_9;
                configBuilder2.a(TaskHelper.createSurfaceConfig(imageFormat, resolution2, qualities));
                arrayList.add(configBuilder2);
                n0.h3_2 resolution3 = n0.h3_2.MAXIMUM_16_9;
                arrayList.addAll(s.h0_2.a(resolution, resolution3));
                n0.h3_2 resolution4 = n0.h3_2.UHD;
                arrayList.addAll(s.h0_2.a(resolution, resolution4));
                arrayList.addAll(s.h0_2.a(resolution, n0.h3_2.S1440P_16_9));
                arrayList.addAll(s.h0_2.a(resolution, resolution));
                arrayList.addAll(s.h0_2.a(resolution2, resolution3));
                arrayList.addAll(s.h0_2.a(resolution2, resolution4));
                arrayList.addAll(s.h0_2.a(resolution2, resolution));
                n0.h3_2 resolution5 = n0.h3_2.X_VGA;
                n0.h3_2 resolution6 = n0.h3_2.MAXIMUM_4_3;
                // The last two pairs start from 4:3 or X_VGA resolutions, unlike the 16:9 pairs
                // above.
                arrayList.addAll(s.h0_2.a(resolution5, resolution6));
                arrayList.addAll(s.h0_2.a(n0.h3_2.S1080P_4_3, resolution6));
                return arrayList;
            case 16:
                ArrayList arrayList2 = new ArrayList();
                n0.g3_2 configBuilder3 = new n0.g3_2();
                n0.f3_2 defaultQualities2 = n0.l3_2.e;
                n0.j3_2 imageFormat2 = n0.j3_2.PRIV;
                n0.h3_2 resolution7 = n0.h3_2.S1080P_16_9;
                n0.f3_2 qualities2 = n0.l3_2.e;
                // Case 16 adds three explicit entries, each starting with PRIV at 1080p 16:9. Any
                // further entry comes from the HashCombiner calls.
                HashCombiner.addConfig(configBuilder3, TaskHelper.createSurfaceConfig(imageFormat2, resolution7, qualities2), imageFormat2, resolution7, qualities2);
                n0.g3_2 nextBuilder = HashCombiner.addAndCreate(arrayList2, configBuilder3);
                // This builder comes from addAndCreate; it pairs 1080p 16:9 with 1440p 16:9, both
                // PRIV.
                nextBuilder.a(TaskHelper.createSurfaceConfig(imageFormat2, resolution7, qualities2));
                nextBuilder.a(TaskHelper.createSurfaceConfig(imageFormat2, n0.h3_2.S1440P_16_9, qualities2));
                arrayList2.add(nextBuilder);
                n0.g3_2 configBuilder4 = new n0.g3_2();
                // Next entry: PRIV 1080p 16:9 together with PRIV UHD.
                configBuilder4.a(TaskHelper.createSurfaceConfig(imageFormat2, resolution7, qualities2));
                configBuilder4.a(TaskHelper.createSurfaceConfig(imageFormat2, n0.h3_2.UHD, qualities2));
                arrayList2.add(configBuilder4);
                n0.g3_2 configBuilder5 = new n0.g3_2();
                configBuilder5.a(TaskHelper.createSurfaceConfig(imageFormat2, resolution7, qualities2));
                // Last entry: PRIV 1080p 16:9, then a YUV surface at the same resolution passed to
                // addConfig.
                HashCombiner.addConfig(configBuilder5, TaskHelper.createSurfaceConfig(n0.j3_2.YUV, resolution7, qualities2), imageFormat2, resolution7, qualities2);
                arrayList2.add(configBuilder5);
                return arrayList2;
            case 17:
                // Exact, case-sensitive comparison with a fixed literal; a brand that differs only
                // in letter case gives false.
                return Boolean.valueOf(Build.BRAND.equals("google"));
            case 18:
                String aliasList = "";
                String propertyName = "ro.build.backported_fixes.alias_bitset.long_list";
                try {
                    // SystemProperties is not part of the public SDK, so its static get method is
                    // found and called by reflection.
                    Class<?> cls = Class.forName("android.os.SystemProperties");
                    Method method = cls.getMethod("get", String.class, String.class);
                    // get is static, so Method.invoke ignores the cls receiver passed here.
                    Object value = method.invoke(cls, propertyName, "");
                    // A null result throws here; the catch then keeps aliasList at its starting
                    // value, as it does for any reflection failure.
                    value.getClass();
                    aliasList = (String) value;
                } catch (Exception ignored) {
                }
                fi.d_2 parsedValues = ei.p_2.b();
                // Parsing stops at the first entry that is not a number
                for (String part : (List<String>) aj.c0_2.F(aliasList, new char[]{','})) {
                    try {
                        parsedValues.add(Long.valueOf(Long.parseLong(part)));
                        continue;
                    } catch (NumberFormatException ignored) {
                    }
                    break;
                }
                // BitSet.valueOf maps bit n of the k-th long to index 64k+n; the values 3 and 5
                // set bits 0, 1, 64 and 66.
                BitSet bitSet = BitSet.valueOf(ei.y_2.T(ei.p_2.a(parsedValues)));
                // size() is the capacity in bits, 64 per long kept after trailing zero longs are
                // trimmed. It is 0 when nothing parsed or every value is 0, and that case returns
                // ei.c0_2.a.
                int size = bitSet.size();
                if (size != 0) {
                    fi.k_2 setBits = new fi.k_2(size);
                    for (; bitIndex >= 0; bitIndex++, bitIndex = bitSet.nextSetBit(bitIndex)) {
                        if (bitSet.get(bitIndex)) {
                            setBits.add(bitIndex);
                        }
                        if (bitIndex == Integer.MAX_VALUE) {
                            break;
                        }
                    }
                    return ei.q0_2.a(setBits);
                }
                return ei.c0_2.a;
            case 19:
                Method threadSessionMethod = null;
                try {
                    // getThreadSession is a private SQLiteDatabase method, so it needs
                    // getDeclaredMethod and setAccessible(true). If either throws, for example
                    // where the method is absent or access is refused, the case returns null.
                    threadSessionMethod = SQLiteDatabase.class.getDeclaredMethod("getThreadSession", null);
                    threadSessionMethod.setAccessible(true);
                    return threadSessionMethod;
                } catch (Throwable ignored) {
                    return null;
                }
            case 20:
                Method noMethod = null;
                try {
                    // The method comes from t6.a_2.d. A null value there, or any exception in the
                    // lookup, makes this case return null.
                    Method threadSession = (Method) ((di.h_2) t6.a_2.d).getValue();
                    if (threadSession == null) {
                        return null;
                    }
                    Class returnType = threadSession.getReturnType();
                    // Looks up beginTransaction(int, SQLiteTransactionListener, int,
                    // CancellationSignal) on that method's return type. NoSuchMethodException
                    // lands in the catch and gives null.
                    return returnType == null ? null : returnType.getDeclaredMethod("beginTransaction", Integer.TYPE, SQLiteTransactionListener.class, Integer.TYPE, CancellationSignal.class);
                } catch (Throwable ignored) {
                    return noMethod;
                }
            case 21:
                rj.g_2 serialKind = rj.g_2.e;
                rj.d_2[] elementDescriptorArr = new rj.d_2[0];
                // Two guards run before the descriptor for kotlin.Unit, with no element
                // descriptors, is built. Each failing guard logs its message and returns null
                // instead of throwing.
                if (!aj.c0_2.w("kotlin.Unit")) {
                    if (serialKind.equals(rj.g_2.b)) {
                        DebugLog.log("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead");
                        return null;
                    }
                    rj.a_2 classDescriptorBuilder = new rj.a_2("kotlin.Unit");
                    // The element count comes from the builder's b collection, and the empty array
                    // supplies the element descriptors.
                    return new rj.e_2("kotlin.Unit", serialKind, classDescriptorBuilder.b.size(), ei.n_2.C(elementDescriptorArr), classDescriptorBuilder);
                }
                DebugLog.log("Blank serial names are prohibited");
                return null;
            case 22:
                di.r_2 lazyValue2 = BackportedFixQuirk.a;
                return new t1.b_2();
            case 23:
                // Cases 23 to 27 each return the static b field of a different uj class,
                // unchanged.
                return uj.z_2.b;
            case 24:
                return uj.s_2.b;
            case 25:
                return uj.p_2.b;
            case 26:
                return uj.w_2.b;
            case 27:
                return uj.f_2.b;
            default:
                // Any index outside 0 to 27, negatives included, yields a new x.p1_2 instance on
                // each call.
                return new x.p1_2();
        }
    }

    public ValueProvider(Object owner, int index) {
        this.index = index;
    }
}
