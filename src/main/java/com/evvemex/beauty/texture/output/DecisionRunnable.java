/*
 * Runs one of two coordinator steps on a stored target: selector 0 finishes an evidence decision,
 * and every other selector dispatches a ProviderDispatcher.
 */
package com.evvemex.beauty.texture.output;

/**
 * 完成证据决策或分派 ProviderDispatcher。
 */
public final class DecisionRunnable implements Runnable {

    /**
     * Typed as Object so one class can hold either kind, which means the selector must match the
     * real type or the cast in run throws ClassCastException.
     */
    public final Object target;

    public final int selector;

    public DecisionRunnable(Object target, int selector) {
        this.target = target;
        this.selector = selector;
    }

    @Override
    public final void run() {
        switch (selector) {
            case 0:
                {
                    final var arg1 = (RecordingCoordinator.EvidenceDecision) target;
                    RecordingCoordinator.finishEvidenceDecision(arg1);
                    break;
                }
            default:
                {
                    final var arg1 = (ProviderDispatcher) target;
                    RecordingCoordinator.dispatchProvider(arg1);
                    break;
                }
        }
    }
}
