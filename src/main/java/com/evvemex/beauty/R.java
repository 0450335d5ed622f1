package com.evvemex.beauty;

public final class R {
    private R() {
    }
}
