/*
 * Holds the providers a camera graph depends on, plus two lazy values that ValueSupplier builds
 * with this holder as source. One is the graph from graphProvider. The other is a map from stream
 * keys to state objects, and building it reads both sessionProvider and the graph. mapToStates
 * translates keys through that map.
 */
package app.camera4;

import a0.z1_2;

import di.r_2;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;

import n0.i1;

import app.support.g0_2;
import app.support.q_2;

public final class CameraGraphHolder {

    public final LazyProvider graphProvider;

    public final LazyProvider sessionProvider;

    public final q_2 writerProvider;

    public final g0_2 fieldsProvider;

    public CameraGraphHolder(LazyProvider graphProvider, q_2 writerProvider, g0_2 fieldsProvider, LazyProvider streamsProvider) {
        super();

        this.graphProvider = graphProvider;
        this.writerProvider = writerProvider;
        this.fieldsProvider = fieldsProvider;
        this.sessionProvider = streamsProvider;

        ValueSupplier graphSupplier = new ValueSupplier(this, 0);
        this.graphLazy = new r_2(graphSupplier);

        ValueSupplier stateMapSupplier = new ValueSupplier(this, 1);
        this.stateMapLazy = new r_2(stateMapSupplier);
    }

    public final r_2 graphLazy;

    public final r_2 stateMapLazy;

    public final e0.b_2 getGraph() {
        return (e0.b_2) graphLazy.getValue();
    }

    public final LinkedHashSet mapToStates(Collection setMap) {
        LinkedHashSet states = new LinkedHashSet<>();
        for (i1 item : (Collection<i1>) setMap) {
            // Keys with no entry in the map are skipped, so the result can be smaller than the
            // input. Each found entry yields a new z1_2 built from its a field, kept in input
            // order.
            z1_2 state = (z1_2) ((Map) stateMapLazy.getValue()).get(item);

            if (state != null) {
                states.add(new z1_2(state.a));
            }
        }

        return states;
    }
}
