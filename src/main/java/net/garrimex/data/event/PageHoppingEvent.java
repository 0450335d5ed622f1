package net.garrimex.data.event;

import android.os.Bundle;

/** Asks the host to open a help centre page (1010 task detail, 1012 ticket detail) with arguments. */
public final class PageHoppingEvent {
    private final int pageCode;
    private final Bundle arguments;

    public PageHoppingEvent(int pageCode, Bundle arguments) {
        this.pageCode = pageCode;
        this.arguments = arguments;
    }

    public int getPageCode() {
        return pageCode;
    }

    public Bundle getArguments() {
        return arguments;
    }
}
