/*
 * Stores the state of a suspended MapProcessor.processMap call, including the map, an iterator
 * over it, the current task, a work item and a count, and calls processMap again when resumed.
 */
package app.download;

import java.util.Iterator;
import java.util.Map;

public final class MapContinuation extends ji.c_2 {
    public Object result;
    public final MapProcessor processor;
    public int label;
    public Map map;
    public o7.o0 workItem;
    public Iterator iterator;
    public Task2 task;
    public int count;

    public MapContinuation(MapProcessor processor, ji.c_2 completion) {
        super(completion);
        this.processor = processor;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.processor.processMap(this);
    }
}
