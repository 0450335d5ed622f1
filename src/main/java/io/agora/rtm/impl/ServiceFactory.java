/*
 * Produces an object on demand without any input, picked by kind: plugin host API companions, a
 * static value, mime lists and tables, serializers and freshly built objects. Kind is the only
 * field, and every call to invoke() re-runs its branch, so branches that construct objects return
 * a new one each time while the companion calls return whatever those members give. Kind 18 is the
 * heavy branch: it assembles six mime tables from nested maps and pairs each with a k0_2 constant.
 */
package io.agora.rtm.impl;

import a0.w_2;

import app.task.TaskOutcome;
import app.task.TaskRecord;
import app.task.TaskRecordCompanion;
import app.task.TaskStatus;

import di.f0_2;

import ei.l0_2;
import ei.n_2;
import ei.q_2;

import h0.k0_2;

import io.flutter.plugins.firebase.auth.FirebaseAuthHostApi;
import io.flutter.plugins.firebase.auth.FirebaseAuthUserHostApi;
import io.flutter.plugins.firebase.auth.GenerateInterfaces;
import io.flutter.plugins.firebase.auth.MultiFactoResolverHostApi;
import io.flutter.plugins.firebase.auth.MultiFactorTotpHostApi;
import io.flutter.plugins.firebase.auth.MultiFactorTotpSecretHostApi;
import io.flutter.plugins.firebase.auth.MultiFactorUserHostApi;
import io.flutter.plugins.firebase.core.FirebaseAppHostApi;
import io.flutter.plugins.firebase.core.FirebaseCoreHostApi;
import io.flutter.plugins.firebase.crashlytics.generated.FirebaseCrashlyticsHostApi;
import io.flutter.plugins.googlesignin.GoogleSignInApi;
import io.flutter.plugins.imagepicker.ImagePickerApi;
import io.flutter.plugins.urllauncher.UrlLauncherApi;
import io.flutter.plugins.videoplayer.AndroidVideoPlayerApi;
import io.flutter.plugins.videoplayer.VideoPlayerInstanceApi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tj.b1_2;

public final class ServiceFactory implements ri.a_2 {
    public final int kind;

    public ServiceFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Kind 0 delegates to the host's noOp(); kinds 1 to 15 each call one member of a Flutter
        // plugin API companion.
        switch (this.kind) {
            case 0: {
                return AgoraRtmHostApiImpl.noOp();
            }
            case 1: {
                return FirebaseAuthHostApi.Companion.E();
            }
            case 2: {
                return FirebaseAuthUserHostApi.Companion.b();
            }
            case 3: {
                return GenerateInterfaces.Companion.b();
            }
            case 4: {
                return MultiFactoResolverHostApi.Companion.a();
            }
            case 5: {
                return MultiFactorTotpHostApi.Companion.b();
            }
            case 6: {
                return MultiFactorTotpSecretHostApi.Companion.e();
            }
            case 7: {
                return MultiFactorUserHostApi.Companion.j();
            }
            case 8: {
                return FirebaseAppHostApi.Companion.e();
            }
            case 9: {
                return FirebaseCoreHostApi.Companion.e();
            }
            case 10: {
                return FirebaseCrashlyticsHostApi.Companion.e();
            }
            case 11: {
                return GoogleSignInApi.Companion.c();
            }
            case 12: {
                return ImagePickerApi.Companion.g();
            }
            case 13: {
                return UrlLauncherApi.Companion.c();
            }
            case 14: {
                return AndroidVideoPlayerApi.Companion.g();
            }
            case 15: {
                return VideoPlayerInstanceApi.Companion.h();
            }
            case 16: {
                return f0_2.a;
            }
            case 17: {
                return Boolean.TRUE;
            }
            /*  Builds one mime table per format key: the mime lists are grouped
                by track index (0 and 1) and the resulting tables are returned
                as a map keyed by the format constants. */
            case 18: {
                String leadingDefault = k1.e_2.a;
                k1.g_2 firstBuilder = new k1.g_2();
                Integer videoTrack = 0;
                // firstTables is the builder's own field a, not a copy, so every insertion below
                // changes the builder's map.
                LinkedHashMap firstTables = firstBuilder.a;
                // Get-or-create: if the map has no entry for index 0, a new LinkedHashMap is
                // stored before use, so the map later given to w_2 is the one held in firstTables
                // and anything put into it shows up there.
                Object firstVideo = firstTables.get(videoTrack);
                if (firstVideo == null) {
                    firstVideo = new LinkedHashMap<>();
                    firstTables.put(videoTrack, firstVideo);
                }
                Map firstVideoMap = (Map) firstVideo;
                w_2 firstVideoWriter = new w_2(0, firstVideoMap);
                // Index 0 of the first table lists the three literal video types followed by four
                // k1.e_2 values: a, d, e and f.
                ArrayList firstVideoMimes = n_2.q(new String[]{"video/avc", "video/mp4v-es", "video/3gpp", k1.e_2.a, k1.e_2.d,
                        k1.e_2.e, k1.e_2.f});
                String firstVideoDefault = k1.e_2.a;
                // Every w_2 here receives the same index as the key its map was fetched with, 0 or
                // 1.
                firstVideoWriter.n(firstVideoMimes, k1.e_2.a());
                // When both indices are newly added, iteration yields 0 before 1, as LinkedHashMap
                // keeps insertion order.
                Integer altTrack = 1;
                Object firstAlt = firstTables.get(altTrack);
                if (firstAlt == null) {
                    firstAlt = new LinkedHashMap<>();
                    firstTables.put(altTrack, firstAlt);
                }
                Map firstAltMap = (Map) firstAlt;
                w_2 firstAltWriter = new w_2(1, firstAltMap);
                // Index 1 of the first table gets the literal video/x-vnd.on2.vp8 and k1.e_2.b,
                // and n is called with k1.e_2.b() rather than k1.e_2.a().
                ArrayList firstAltMimes = n_2.q(new String[]{"video/x-vnd.on2.vp8", k1.e_2.b});
                String firstAltDefault = k1.e_2.a;
                firstAltWriter.n(firstAltMimes, k1.e_2.b());
                // k1.h_2 is created after both indices are written, from the whole builder map.
                k1.h_2 firstTable = new k1.h_2(firstTables);
                // The first table is paired with k0_2.d; the later tables are paired in turn with
                // k0_2.e, f, g, i and h.
                di.n_2 firstEntry = new di.n_2(k0_2.d, firstTable);
                // From here each table takes its map straight from a new k1.g_2 without keeping
                // the builder object.
                LinkedHashMap secondTables = new k1.g_2().a;
                Object secondVideo = secondTables.get(videoTrack);
                if (secondVideo == null) {
                    secondVideo = new LinkedHashMap<>();
                    secondTables.put(videoTrack, secondVideo);
                }
                Map secondVideoMap = (Map) secondVideo;
                w_2 secondVideoWriter = new w_2(0, secondVideoMap);
                // The second table has only index 0, with k1.e_2.a, e and f; the third repeats
                // this list and adds index 1.
                ArrayList secondVideoMimes = n_2.q(new String[]{k1.e_2.a, k1.e_2.e, k1.e_2.f});
                String secondVideoDefault = k1.e_2.a;
                secondVideoWriter.n(secondVideoMimes, k1.e_2.a());
                k1.h_2 secondTable = new k1.h_2(secondTables);
                di.n_2 secondEntry = new di.n_2(k0_2.e, secondTable);
                LinkedHashMap thirdTables = new k1.g_2().a;
                Object thirdVideo = thirdTables.get(videoTrack);
                if (thirdVideo == null) {
                    thirdVideo = new LinkedHashMap<>();
                    thirdTables.put(videoTrack, thirdVideo);
                }
                Map thirdVideoMap = (Map) thirdVideo;
                w_2 thirdVideoWriter = new w_2(0, thirdVideoMap);
                ArrayList thirdVideoMimes = n_2.q(new String[]{k1.e_2.a, k1.e_2.e, k1.e_2.f});
                String thirdVideoDefault = k1.e_2.a;
                thirdVideoWriter.n(thirdVideoMimes, k1.e_2.a());
                Integer thirdAltTrack = 1;
                Object thirdAlt = thirdTables.get(thirdAltTrack);
                if (thirdAlt == null) {
                    thirdAlt = new LinkedHashMap<>();
                    thirdTables.put(thirdAltTrack, thirdAlt);
                }
                Map thirdAltMap = (Map) thirdAlt;
                w_2 thirdAltWriter = new w_2(1, thirdAltMap);
                // Unlike the first table, index 1 here holds k1.e_2.b alone, without the literal
                // mime.
                List thirdAltMimes = q_2.h(k1.e_2.b);
                String thirdAltDefault = k1.e_2.a;
                thirdAltWriter.n(thirdAltMimes, k1.e_2.b());
                k1.h_2 thirdTable = new k1.h_2(thirdTables);
                di.n_2 thirdEntry = new di.n_2(k0_2.f, thirdTable);
                LinkedHashMap fourthTables = new k1.g_2().a;
                Object fourthVideo = fourthTables.get(videoTrack);
                if (fourthVideo == null) {
                    fourthVideo = new LinkedHashMap<>();
                    fourthTables.put(videoTrack, fourthVideo);
                }
                Map fourthVideoMap = (Map) fourthVideo;
                w_2 fourthVideoWriter = new w_2(0, fourthVideoMap);
                // The fourth table drops f, keeping a and e under index 0.
                ArrayList fourthVideoMimes = n_2.q(new String[]{k1.e_2.a, k1.e_2.e});
                String fourthVideoDefault = k1.e_2.a;
                fourthVideoWriter.n(fourthVideoMimes, k1.e_2.a());
                k1.h_2 fourthTable = new k1.h_2(fourthTables);
                di.n_2 fourthEntry = new di.n_2(k0_2.g, fourthTable);
                LinkedHashMap fifthTables = new k1.g_2().a;
                Object fifthVideo = fifthTables.get(videoTrack);
                if (fifthVideo == null) {
                    fifthVideo = new LinkedHashMap<>();
                    fifthTables.put(videoTrack, fifthVideo);
                }
                Map fifthVideoMap = (Map) fifthVideo;
                w_2 fifthVideoWriter = new w_2(0, fifthVideoMap);
                // singleMime is reused for the fifth and sixth tables, so both index 0 lists
                // contain just k1.e_2.d.
                String singleMime = k1.e_2.d;
                fifthVideoWriter.n(q_2.h(singleMime), k1.e_2.a());
                k1.h_2 fifthTable = new k1.h_2(fifthTables);
                di.n_2 fifthEntry = new di.n_2(k0_2.i, fifthTable);
                LinkedHashMap sixthTables = new k1.g_2().a;
                Object sixthVideo = sixthTables.get(videoTrack);
                if (sixthVideo == null) {
                    sixthVideo = new LinkedHashMap<>();
                    sixthTables.put(videoTrack, sixthVideo);
                }
                Map sixthVideoMap = (Map) sixthVideo;
                new w_2(0, sixthVideoMap).n(q_2.h(singleMime), k1.e_2.a());
                di.n_2[] entries = new di.n_2[6];
                entries[0] = firstEntry;
                entries[1] = secondEntry;
                entries[2] = thirdEntry;
                entries[3] = fourthEntry;
                entries[4] = fifthEntry;
                k1.h_2 sixthTable = new k1.h_2(sixthTables);
                // The array order, with k0_2.h placed last after k0_2.i, is the order passed to
                // l0_2.e.
                entries[5] = new di.n_2(k0_2.h, sixthTable);
                return l0_2.e(entries);
            }
            case 19: {
                // Kind 19 returns three literal audio mime types; kind 20 pairs audio/vorbis with
                // k1.e_2.c.
                return n_2.q(new String[]{"audio/mp4a-latm", "audio/3gpp", "audio/amr-wb"});
            }
            case 20: {
                return n_2.q(new String[]{"audio/vorbis", k1.e_2.c});
            }
            case 21: {
                // Kind 21 throws IllegalStateException with this message on every call instead of
                // returning.
                throw new IllegalStateException("Expedited WorkRequests require a Worker to provide an implementation for `getForegroundInfo()`");
            }
            case 22: {
                // A new w7.f_2 built with 0 is returned on each call.
                return new w7.f_2(0);
            }
            case 23: {
                // Kinds 23 to 26 run the same code, each returning a new tj.f0_2 constructed from
                // b1_2.a.
                TaskRecordCompanion companion = TaskRecord.Companion;
                return new tj.f0_2(b1_2.a);
            }
            case 24: {
                TaskRecordCompanion companion = TaskRecord.Companion;
                return new tj.f0_2(b1_2.a);
            }
            case 25: {
                TaskRecordCompanion companion = TaskRecord.Companion;
                return new tj.f0_2(b1_2.a);
            }
            case 26: {
                TaskRecordCompanion companion = TaskRecord.Companion;
                return new tj.f0_2(b1_2.a);
            }
            case 27: {
                // Kinds 27 and 28 return the TaskStatus and TaskOutcome serializers; the outcome
                // one is reached through its Companion.
                return TaskStatus.serializer();
            }
            case 28: {
                return TaskOutcome.Companion.serializer();
            }
        }
        // Kind 29 and above, or any negative kind, builds a tj.d_2 from b1_2.a.
        return new tj.d_2(b1_2.a);
    }

    public ServiceFactory(Object owner, int kind) {
        this.kind = kind;
    }
}
