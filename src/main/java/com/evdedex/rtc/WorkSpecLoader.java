/*
 * Serves as an l_2 function with two uses chosen by kind. Kind 0 adds a volume field to a Map
 * through AgoraEventRouter$handler$1.putVolumeField. Any other kind treats the argument as a
 * SqlConnection and loads specs with state 0 that have no schedule request yet, oldest enqueue
 * first, capped by a slot count. Each row is decoded column by column into a WorkSpecRecord with
 * its WorkConstraints, and the statement is closed whether reading succeeds or throws.
 */
package com.evdedex.rtc;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;

import ri.l_2;

import sql.SqlConnection;
import sql.SqlStatement;

import storage.ColumnLookup;
import storage.PayloadDecoder;

import support.WorkConverters;

import work.BackoffMode;
import work.NetworkRequirement;
import work.QuotaPolicy;
import work.WorkConstraints;
import work.WorkPayload;
import work.WorkState;

import workmodel.WorkSpecRecord;

import workutil.NetworkRequestSpec;

public final class WorkSpecLoader implements l_2 {
    public final int kind;
    /**
     * The int passed to putVolumeField for kind 0, and the total slot limit bound into the query
     * otherwise.
     */
    public final int value;

    /**
     * Parameter order is value then kind, the reverse of the field order.
     */
    public WorkSpecLoader(int value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return AgoraEventRouter$handler$1.putVolumeField(this.value, (Map) obj);
            default:
                SqlConnection _db = (SqlConnection) obj;
                // Selects rows with state 0 and schedule_requested_at -1, ordered by
                // last_enqueue_time. The LIMIT is the bound value minus the count of rows already
                // scheduled (schedule_requested_at not -1) with empty content_uri_triggers and a
                // state other than 2, 3 or 5, floored at 0. For example, limit 20 with 15 such
                // rows returns at most 5 specs; with 25 such rows it returns none.
                String query = "SELECT * FROM workspec WHERE state=0 AND schedule_requested_at=-1 ORDER BY last_enqueue_time LIMIT (SELECT MAX(?-COUNT(*), 0) FROM workspec WHERE schedule_requested_at<>-1 AND LENGTH(content_uri_triggers)=0 AND state NOT IN (2, 3, 5))";
                SqlStatement statement = _db.prepare(query);
                // The int value widens to long for bindLong; SQL parameters start at 1, so index 1
                // is the single ? in the LIMIT subquery.
                long limit = this.value;
                ArrayList workSpecs;
                try {
                    statement.bindLong(1, limit);
                    // Column positions are looked up by name once, before the first step, and
                    // reused for every row, so the column order of SELECT * does not matter here.
                    int idColumn = ColumnLookup.indexOf(statement, "id");
                    int stateColumn = ColumnLookup.indexOf(statement, "state");
                    int workerClassNameColumn = ColumnLookup.indexOf(statement, "worker_class_name");
                    int inputMergerClassNameColumn = ColumnLookup.indexOf(statement, "input_merger_class_name");
                    int inputColumn = ColumnLookup.indexOf(statement, "input");
                    int outputColumn = ColumnLookup.indexOf(statement, "output");
                    int initialDelayColumn = ColumnLookup.indexOf(statement, "initial_delay");
                    int intervalDurationColumn = ColumnLookup.indexOf(statement, "interval_duration");
                    int flexDurationColumn = ColumnLookup.indexOf(statement, "flex_duration");
                    int runAttemptCountColumn = ColumnLookup.indexOf(statement, "run_attempt_count");
                    int backoffPolicyColumn = ColumnLookup.indexOf(statement, "backoff_policy");
                    int backoffDelayDurationColumn = ColumnLookup.indexOf(statement, "backoff_delay_duration");
                    int lastEnqueueTimeColumn = ColumnLookup.indexOf(statement, "last_enqueue_time");
                    int minimumRetentionDurationColumn = ColumnLookup.indexOf(statement, "minimum_retention_duration");
                    int scheduleRequestedAtColumn = ColumnLookup.indexOf(statement, "schedule_requested_at");
                    int runInForegroundColumn = ColumnLookup.indexOf(statement, "run_in_foreground");
                    int outOfQuotaPolicyColumn = ColumnLookup.indexOf(statement, "out_of_quota_policy");
                    int periodCountColumn = ColumnLookup.indexOf(statement, "period_count");
                    int generationColumn = ColumnLookup.indexOf(statement, "generation");
                    int nextScheduleTimeOverrideColumn = ColumnLookup.indexOf(statement, "next_schedule_time_override");
                    int nextScheduleTimeOverrideGenerationColumn = ColumnLookup.indexOf(statement, "next_schedule_time_override_generation");
                    int stopReasonColumn = ColumnLookup.indexOf(statement, "stop_reason");
                    int traceTagColumn = ColumnLookup.indexOf(statement, "trace_tag");
                    int backoffOnSystemInterruptionsColumn = ColumnLookup.indexOf(statement, "backoff_on_system_interruptions");
                    int requiredNetworkTypeColumn = ColumnLookup.indexOf(statement, "required_network_type");
                    int requiredNetworkRequestColumn = ColumnLookup.indexOf(statement, "required_network_request");
                    int requiresChargingColumn = ColumnLookup.indexOf(statement, "requires_charging");
                    int requiresDeviceIdleColumn = ColumnLookup.indexOf(statement, "requires_device_idle");
                    int requiresBatteryNotLowColumn = ColumnLookup.indexOf(statement, "requires_battery_not_low");
                    int requiresStorageNotLowColumn = ColumnLookup.indexOf(statement, "requires_storage_not_low");
                    int triggerContentUpdateDelayColumn = ColumnLookup.indexOf(statement, "trigger_content_update_delay");
                    int triggerMaxContentDelayColumn = ColumnLookup.indexOf(statement, "trigger_max_content_delay");
                    int contentUriTriggersColumn = ColumnLookup.indexOf(statement, "content_uri_triggers");
                    // Created only after all lookups succeed; a query with no matching rows
                    // returns this list empty, not null.
                    workSpecs = new ArrayList();
                    while (statement.step()) {
                        String id = statement.getText(idColumn);
                        // Integer columns come back as long and are narrowed to int; enum-like
                        // columns such as state go through WorkConverters.
                        WorkState state = WorkConverters.toWorkState((int) statement.getLong(stateColumn));
                        String workerClassName = statement.getText(workerClassNameColumn);
                        String inputMergerClassName = statement.getText(inputMergerClassNameColumn);
                        byte[] inputBlob = statement.getBlob(inputColumn);
                        // Both the input and output blobs are decoded by PayloadDecoder into
                        // WorkPayload values.
                        WorkPayload input = PayloadDecoder.fromBytes(inputBlob);
                        WorkPayload output = PayloadDecoder.fromBytes(statement.getBlob(outputColumn));
                        long initialDelay = statement.getLong(initialDelayColumn);
                        long intervalDuration = statement.getLong(intervalDurationColumn);
                        long flexDuration = statement.getLong(flexDurationColumn);
                        int runAttemptCount = (int) statement.getLong(runAttemptCountColumn);
                        BackoffMode backoffPolicy = WorkConverters.toBackoffMode((int) statement.getLong(backoffPolicyColumn));
                        long backoffDelayDuration = statement.getLong(backoffDelayDurationColumn);
                        long lastEnqueueTime = statement.getLong(lastEnqueueTimeColumn);
                        long minimumRetentionDuration = statement.getLong(minimumRetentionDurationColumn);
                        long scheduleRequestedAt = statement.getLong(scheduleRequestedAtColumn);
                        // Boolean columns are stored as integers and read as true for any nonzero
                        // value, so 2 reads true just as 1 does.
                        boolean runInForeground = (int) statement.getLong(runInForegroundColumn) != 0;
                        QuotaPolicy outOfQuotaPolicy = WorkConverters.toQuotaPolicy((int) statement.getLong(outOfQuotaPolicyColumn));
                        int periodCount = (int) statement.getLong(periodCountColumn);
                        int generation = (int) statement.getLong(generationColumn);
                        long nextScheduleTimeOverride = statement.getLong(nextScheduleTimeOverrideColumn);
                        int nextScheduleTimeOverrideGeneration = (int) statement.getLong(nextScheduleTimeOverrideGenerationColumn);
                        int stopReason = (int) statement.getLong(stopReasonColumn);
                        // trace_tag is checked for SQL NULL first, so a NULL column gives a null
                        // String.
                        boolean traceTagNull = statement.isNull(traceTagColumn);
                        Boolean backoffOnSystemInterruptions = null;
                        String traceTag = traceTagNull ? null : statement.getText(traceTagColumn);
                        Number backoffFlag;
                        // This column is nullable and read in three ways: NULL gives a null
                        // Boolean, 0 gives false and any other value gives true, boxed through
                        // Number to keep the null case.
                        if (statement.isNull(backoffOnSystemInterruptionsColumn)) {
                            backoffFlag = null;
                        } else {
                            backoffFlag = (int) statement.getLong(backoffOnSystemInterruptionsColumn);
                        }
                        if (backoffFlag != null) {
                            backoffOnSystemInterruptions = backoffFlag.intValue() != 0;
                        }
                        NetworkRequirement requiredNetworkType = WorkConverters.toNetworkRequirement((int) statement.getLong(requiredNetworkTypeColumn));
                        NetworkRequestSpec requiredNetworkRequest = WorkConverters.toNetworkRequestSpec(statement.getBlob(requiredNetworkRequestColumn));
                        boolean requiresCharging = (int) statement.getLong(requiresChargingColumn) != 0;
                        boolean requiresDeviceIdle = (int) statement.getLong(requiresDeviceIdleColumn) != 0;
                        boolean requiresBatteryNotLow = (int) statement.getLong(requiresBatteryNotLowColumn) != 0;
                        boolean requiresStorageNotLow = (int) statement.getLong(requiresStorageNotLowColumn) != 0;
                        long triggerContentUpdateDelay = statement.getLong(triggerContentUpdateDelayColumn);
                        long triggerMaxContentDelay = statement.getLong(triggerMaxContentDelayColumn);
                        // The content_uri_triggers blob decodes to an ordered set, which joins the
                        // network, device flags and delays to form the WorkConstraints.
                        LinkedHashSet contentUriTriggers = WorkConverters.toContentUriTriggers(statement.getBlob(contentUriTriggersColumn));
                        WorkConstraints constraints = new WorkConstraints(requiredNetworkRequest, requiredNetworkType, requiresCharging, requiresDeviceIdle, requiresBatteryNotLow, requiresStorageNotLow, triggerContentUpdateDelay, triggerMaxContentDelay, contentUriTriggers);
                        // Arguments are positional and follow the WorkSpecRecord constructor
                        // order; many are long or int, so swapping two, such as initialDelay and
                        // intervalDuration, would still compile.
                        workSpecs.add(new WorkSpecRecord(id, state, workerClassName, inputMergerClassName, input, output, initialDelay, intervalDuration, flexDuration, constraints, runAttemptCount, backoffPolicy, backoffDelayDuration, lastEnqueueTime, minimumRetentionDuration, scheduleRequestedAt, runInForeground,
                                outOfQuotaPolicy, periodCount, generation, nextScheduleTimeOverride, nextScheduleTimeOverrideGeneration, stopReason, traceTag, backoffOnSystemInterruptions));
                    }
                } finally {
                    // Closing in finally releases the statement even when a bind, read or decode
                    // throws; the exception then propagates and no partial list is returned.
                    statement.close();
                }
                return workSpecs;
        }
    }
}
