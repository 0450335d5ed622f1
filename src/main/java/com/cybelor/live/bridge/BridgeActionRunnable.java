/*
 * Runs one of three static bridge actions, chosen by an integer fixed at construction, so a single
 * Runnable class serves all of them. Target and argument are cast only inside run, so a mismatched
 * pair fails there with a ClassCastException.
 */
package com.cybelor.live.bridge;

import ri.l_2;

public final class BridgeActionRunnable implements Runnable {
    // Selects which action this instance runs.
    public final int $kind;

    public final Object target;

    public final Object argument;

    public BridgeActionRunnable(int kind, Object target, Object argument) {
        this.$kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch ($kind) {
            case 0: {
                CallNotificationHostApiImpl.deliverNotificationPayload((CallNotificationHostApiImpl) target, (CallNotificationHostApiImpl.NotificationPayload) argument);
                break;
            }
            case 1: {
                EnvironmentGateHostApiImpl.runEnvironmentCheck((EnvironmentGateHostApiImpl) target, (l_2) argument);
                break;
            }
            // Every kind other than 0 and 1 lands here, with the l_2 value as the target rather
            // than the argument.
            default: {
                EnvironmentGateHostApiImpl.deliverCheckResult((l_2) target, (EnvironmentCheckResult) argument);
                break;
            }
        }
    }
}
