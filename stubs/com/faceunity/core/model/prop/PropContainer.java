package com.faceunity.core.model.prop;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the FaceUnity SDK (not served by any registry): props loaded on the render kit.
public class PropContainer {
    private final List<Prop> props = new ArrayList<>();

    public synchronized boolean addProp(Prop prop) {
        if (props.contains(prop)) return false;
        return props.add(prop);
    }

    public synchronized void removeAllProp() {
        props.clear();
    }

    public synchronized List<Prop> getAllProp() {
        return new ArrayList<>(props);
    }
}
