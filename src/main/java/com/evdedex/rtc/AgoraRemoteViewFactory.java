/*
 * Builds an AgoraRemoteView for a Flutter platform view, reading the remote uid from creation
 * arguments decoded with StandardMessageCodec.
 */
package com.evdedex.rtc;

import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public final class AgoraRemoteViewFactory extends PlatformViewFactory {

    public AgoraRemoteViewFactory() {
        super(StandardMessageCodec.INSTANCE);
    }

    @Override
    public PlatformView create(
            Context context,
            int viewId,
            Object createArgs
    ) {
        // A null context throws NullPointerException here.
        context.getClass();
        Map toIntUid = null;
        if(createArgs instanceof Map)
            toIntUid = (Map) createArgs;
        // Arguments that are not a Map, null included, are read as an empty map, so uid falls back
        // to 0.
        if(null == toIntUid)
            toIntUid = MapsKt.emptyMap();
        Object uidValue = toIntUid.get("uid");
        int uid;
        // A Long is narrowed by cast, so 4294967297 becomes 1; a String such as "42" parses to 42,
        // while "abc" gives 0.
        if(uidValue instanceof Integer)
            uid = ((Number) uidValue).intValue();
        else if(uidValue instanceof Long)
            uid = (int) ((Number) uidValue).longValue();
        else if(uidValue instanceof String) {
            Integer parsed = StringsKt.toIntOrNull((String) uidValue);
            uid = parsed != null ? parsed : 0;
        } else
            uid = 0;
        // The Kotlin defaults of engineProvider and postDelayed, through @JvmOverloads.
        return new AgoraRemoteView(context, uid);
    }
}
