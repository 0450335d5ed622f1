/*
 * Hands out one value per integer id through invoke: the id fixed at construction picks a branch,
 * and each call runs that branch again with no state kept between calls. Ids 0 to 22 each forward
 * to a static or companion accessor of an API class. Ids 23 and 24 return fixed objects, 25 builds
 * a table of mime-type groups, and 26 and 27 return audio mime lists. Id 28 always throws, and any
 * other id, negative ones included, yields a new f_2(0).
 */
package com.google.firebase.crashlytics.internal.concurrency;

import a0.w_2;

import com.google.firebase.sessions.SessionData;
import com.pelbenix.player.bridge.PelbenixFlutterApi;
import com.pelbenix.player.bridge.PelbenixHostApi;

import di.f0_2;

import ei.l0_2;
import ei.n_2;
import ei.q_2;

import h0.k0_2;

import io.agora.rtm.bridge.AgoraRtmHostApi;
import io.agora.rtm.bridge.RtmCallEventHandler;
import io.agora.rtm.impl.AgoraRtmHostApiImpl;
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

import java.util.LinkedHashMap;
import java.util.Map;

import k1.e_2;
import k1.g_2;
import k1.h_2;

import ri.a_2;

import vi.d_2;

import w7.f_2;

public final class c_2 implements a_2 {
    /**
     * Branch selector read by invoke on every call; it is final, so one instance always yields the
     * same kind of value.
     */
    public final int a;

    public c_2(int i) {
        this.a = i;
    }

    @Override // ri.a_2
    public final Object invoke() {
        // Every case returns or throws, so no case falls through into the next.
        switch (this.a) {
            case 0:
                return CrashlyticsWorkers.Companion.b();
            case 1:
                return SessionData.a();
            case 2:
                return PelbenixFlutterApi.b();
            case 3:
                return PelbenixHostApi.Companion.b();
            case 4:
                // getClass only forces a null check on d_2.a before d_2.b is used; a null there
                // throws NullPointerException.
                d_2.a.getClass();
                // The two constants sum to 2147483648, so the result stays in int range only while
                // c returns less than 2147418112; a return of 0 gives 65536.
                return d_2.b.c(2147418112) + 65536;
            case 5:
                return AgoraRtmHostApi.Companion.p();
            case 6:
                return RtmCallEventHandler.e();
            case 7:
                return AgoraRtmHostApiImpl.k();
            case 8:
                return FirebaseAuthHostApi.Companion.E();
            case 9:
                return FirebaseAuthUserHostApi.Companion.b();
            case 10:
                return GenerateInterfaces.Companion.b();
            case 11:
                return MultiFactoResolverHostApi.Companion.a();
            case 12:
                return MultiFactorTotpHostApi.Companion.b();
            case 13:
                return MultiFactorTotpSecretHostApi.Companion.e();
            case 14:
                return MultiFactorUserHostApi.Companion.j();
            case 15:
                return FirebaseAppHostApi.Companion.e();
            case 16:
                return FirebaseCoreHostApi.Companion.e();
            case 17:
                return FirebaseCrashlyticsHostApi.Companion.e();
            case 18:
                return GoogleSignInApi.Companion.c();
            case 19:
                return ImagePickerApi.Companion.g();
            case 20:
                return UrlLauncherApi.Companion.c();
            case 21:
                return AndroidVideoPlayerApi.Companion.g();
            case 22:
                return VideoPlayerInstanceApi.Companion.h();
            case 23:
                return f0_2.a;
            case 24:
                return Boolean.TRUE;
            case 25:
                // Mime type groups under keys 0 and 1, one table per k0_2 entry
                g_2 firstBuilder = new g_2();
                // The two keys are reused for all six groups maps, and each lookup is
                // get-then-put, so an inner map already under a key is kept and only an absent key
                // gets a new LinkedHashMap.
                Integer primaryKey = 0;
                LinkedHashMap firstGroups = firstBuilder.a;
                Object firstPrimary = firstGroups.get(primaryKey);
                if (firstPrimary == null) {
                    firstPrimary = new LinkedHashMap<>();
                    firstGroups.put(primaryKey, firstPrimary);
                }
                // Across all six tables, key 0 lists always go with e_2.a() and key 1 lists with
                // e_2.b().
                new w_2(0, (Map) firstPrimary).n(n_2.q(new String[]{"video/avc", "video/mp4v-es", "video/3gpp", e_2.a, e_2.d, e_2.e, e_2.f}), e_2.a());
                Integer secondaryKey = 1;
                Object firstSecondary = firstGroups.get(secondaryKey);
                if (firstSecondary == null) {
                    firstSecondary = new LinkedHashMap<>();
                    firstGroups.put(secondaryKey, firstSecondary);
                }
                new w_2(1, (Map) firstSecondary).n(n_2.q(new String[]{"video/x-vnd.on2.vp8", e_2.b}), e_2.b());
                h_2 firstTable = new h_2(firstGroups);
                // This first table holds seven key-0 types and two key-1 types; every later table
                // uses only types drawn from these.
                di.n_2 firstPair = new di.n_2(k0_2.d, firstTable);

                // The remaining tables take the map straight from a new g_2 instead of keeping the
                // builder.
                LinkedHashMap secondGroups = new g_2().a;
                Object secondPrimary = secondGroups.get(primaryKey);
                if (secondPrimary == null) {
                    secondPrimary = new LinkedHashMap<>();
                    secondGroups.put(primaryKey, secondPrimary);
                }
                // Second table has key 0 only, with three of the first table's types.
                new w_2(0, (Map) secondPrimary).n(n_2.q(new String[]{e_2.a, e_2.e, e_2.f}), e_2.a());
                h_2 secondTable = new h_2(secondGroups);
                di.n_2 secondPair = new di.n_2(k0_2.e, secondTable);

                LinkedHashMap thirdGroups = new g_2().a;
                Object thirdPrimary = thirdGroups.get(primaryKey);
                if (thirdPrimary == null) {
                    thirdPrimary = new LinkedHashMap<>();
                    thirdGroups.put(primaryKey, thirdPrimary);
                }
                new w_2(0, (Map) thirdPrimary).n(n_2.q(new String[]{e_2.a, e_2.e, e_2.f}), e_2.a());
                Object thirdSecondary = thirdGroups.get(secondaryKey);
                if (thirdSecondary == null) {
                    thirdSecondary = new LinkedHashMap<>();
                    thirdGroups.put(secondaryKey, thirdSecondary);
                }
                // Third table repeats the second's key-0 list and adds key 1 with e_2.b alone,
                // passed through q_2.h.
                new w_2(1, (Map) thirdSecondary).n(q_2.h(e_2.b), e_2.b());
                h_2 thirdTable = new h_2(thirdGroups);
                di.n_2 thirdPair = new di.n_2(k0_2.f, thirdTable);

                LinkedHashMap fourthGroups = new g_2().a;
                Object fourthPrimary = fourthGroups.get(primaryKey);
                if (fourthPrimary == null) {
                    fourthPrimary = new LinkedHashMap<>();
                    fourthGroups.put(primaryKey, fourthPrimary);
                }
                // Fourth table has key 0 only, with e_2.a and e_2.e.
                new w_2(0, (Map) fourthPrimary).n(n_2.q(new String[]{e_2.a, e_2.e}), e_2.a());
                h_2 fourthTable = new h_2(fourthGroups);
                di.n_2 fourthPair = new di.n_2(k0_2.g, fourthTable);

                LinkedHashMap fifthGroups = new g_2().a;
                Object fifthPrimary = fifthGroups.get(primaryKey);
                if (fifthPrimary == null) {
                    fifthPrimary = new LinkedHashMap<>();
                    fifthGroups.put(primaryKey, fifthPrimary);
                }
                // Fifth and sixth tables hold this same single type under key 0 and differ only in
                // their k0_2 key, i versus h.
                String singleMime = e_2.d;
                new w_2(0, (Map) fifthPrimary).n(q_2.h(singleMime), e_2.a());
                h_2 fifthTable = new h_2(fifthGroups);
                di.n_2 fifthPair = new di.n_2(k0_2.i, fifthTable);

                LinkedHashMap sixthGroups = new g_2().a;
                Object sixthPrimary = sixthGroups.get(primaryKey);
                if (sixthPrimary == null) {
                    sixthPrimary = new LinkedHashMap<>();
                    sixthGroups.put(primaryKey, sixthPrimary);
                }
                new w_2(0, (Map) sixthPrimary).n(q_2.h(singleMime), e_2.a());
                // Array order fixes the order in which l0_2.e receives the pairs: d, e, f, g, i,
                // then h in slot 5.
                di.n_2[] pairs = new di.n_2[6];
                pairs[0] = firstPair;
                pairs[1] = secondPair;
                pairs[2] = thirdPair;
                pairs[3] = fourthPair;
                pairs[4] = fifthPair;
                h_2 sixthTable = new h_2(sixthGroups);
                pairs[5] = new di.n_2(k0_2.h, sixthTable);
                return l0_2.e(pairs);
            case 26:
                return n_2.q(new String[]{"audio/mp4a-latm", "audio/3gpp", "audio/amr-wb"});
            case 27:
                return n_2.q(new String[]{"audio/vorbis", e_2.c});
            case 28:
                // Throws on every call, so a c_2 built with id 28 never returns a value.
                throw new IllegalStateException("Expedited WorkRequests require a Worker to provide an implementation for `getForegroundInfo()`");
            default:
                // Reached for any id outside 0 to 28; each call creates a new f_2.
                return new f_2(0);
        }
    }

    /**
     * Stores only the id and drops argument, so invoke behaves exactly as with the one-argument
     * constructor.
     */
    public c_2(Object argument, int i) {
        this.a = i;
    }
}
