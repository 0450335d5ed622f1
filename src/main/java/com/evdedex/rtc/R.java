package com.evdedex.rtc;

public final class R {
    private R() {}
}
