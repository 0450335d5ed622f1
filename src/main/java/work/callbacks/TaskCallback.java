/*
 * Dispatches one callback value to one of seventeen behaviours picked by kind, with target and
 * argument fixed at construction and cast per branch. Branches that take a Throwable act as
 * completion handlers: they forward success, cancellation or failure into completers, waiters or
 * futures, or they clear handler callbacks, tokens and batch or scheduler bookkeeping. Branches
 * that take a SupportDatabase run work-spec persistence: adapter inserts, UPDATEs of state or
 * output by id, and a tag query that builds WorkSpec objects with their tag and progress lists.
 * Case 6 runs a query through a transaction runner using a binding looked up for that runner.
 */
package work.callbacks;

import android.webkit.JsPromptResult;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import bindings.Binding;

import collect.ArrayMap;

import converters.WorkTypeConverters;

import dao.ConstraintEntry;
import dao.ConstraintTable;
import dao.DependencyEntry;
import dao.DependencyTable;
import dao.PreferenceEntry;
import dao.ProgressTable;
import dao.RelationEntry;
import dao.RelationTable;
import dao.TagEntry;
import dao.TagTable;
import dao.WorkSpec;

import events.Event;

import functions.OneArgAction;

import holders.BooleanHolder;
import holders.ResultHolder;

import io.flutter.plugins.webviewflutter.ResultCompat;
import io.flutter.plugins.webviewflutter.WebChromeClientProxyApi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CancellationException;

import jobs.Cancellable;
import jobs.CancellableWaiter;
import jobs.Completer;
import jobs.DeferredValue;
import jobs.Waiter;

import maputil.TagMapUtils;

import network.NetworkRequestCompat;

import queries.QueryResult;
import queries.SupportSqlQuery;

import runtime.KotlinUnit;
import runtime.UnmatchedBranchException;

import scheduling.Batch;
import scheduling.Scheduler;

import sqlite.Statement;
import sqlite.SupportDatabase;

import support.RowCounter;
import support.WorkDataSerializer;

import tasks.RunnableTask;

import tokens.Token;
import tokens.TokenHolder;

import transactions.TransactionRunner;

import work.BackoffPolicy;
import work.NetworkType;
import work.WorkConstraints;
import work.WorkData;
import work.WorkState;

/** Single-argument callback whose body is chosen by {@code kind}. */
public final class TaskCallback implements OneArgAction {
   /**
    * Selects the branch in invoke: values 0 to 15 each have their own case, and every other value,
    * negative ones included, falls to the scheduler branch in default.
    */
   public final int kind;
   /**
    * Its expected type depends on kind, and a mismatch surfaces as ClassCastException when invoke
    * casts it.
    */
   public final Object target;
   /**
    * Cast per branch like target; for example a RunnableTask in case 0 and a work spec id in cases
    * 10 and 11.
    */
   public final Object argument;


   public TaskCallback(int kind, Object target, Object argument) {
      this.kind = kind;
      this.target = target;
      this.argument = argument;
   }
   @Override
   public final Object invoke(Object value) {
int stateCode;
switch (this.kind){
   case 0:
      HandlerExecutor handlerExecutor = (HandlerExecutor)this.target;
      RunnableTask runnableTask = (RunnableTask)this.argument;
      Throwable handlerError = (Throwable)value;
      // Runs whether or not handlerError is set, so the task is removed from the handler's queue
      // on both success and failure.
      handlerExecutor.handler.removeCallbacks(runnableTask);
      return KotlinUnit.INSTANCE;
   case 1:
      return WebChromeClientProxyApi.WebChromeClientImpl.j((WebChromeClientProxyApi.WebChromeClientImpl)this.target, (JsPromptResult)this.argument, (ResultCompat)value);
   case 2:
      DeferredValue deferredValue = (DeferredValue)this.target;
      Waiter waiter = (Waiter)this.argument;
      Throwable deferredError = (Throwable)value;
      // Null checks: getClass throws NullPointerException if either input is null.
      deferredValue.getClass();
      waiter.getClass();
      if(deferredError != null){
         // Cancellation is forwarded as cancellation rather than as failure, which needs the
         // waiter to also be a CancellableWaiter; any other error goes through
         // completeExceptionally on its Completer view.
         if(deferredError instanceof CancellationException){
            CancellationException cause = (CancellationException)deferredError;
            CancellableWaiter cancellableWaiter = (CancellableWaiter)waiter;
            cancellableWaiter.cancelWithCause(cause);
         }else {
            Completer failingCompleter = (Completer)waiter;
            failingCompleter.completeExceptionally(deferredError);
         }
      }else{
         Completer resultCompleter = (Completer)waiter;
         // Only reached when no error was passed; the deferred's completed value becomes the
         // waiter's result.
         Object completedValue = deferredValue.getCompleted();
         resultCompleter.complete(completedValue);
      }
      return KotlinUnit.INSTANCE;
   case 3:
      CallbackToFutureAdapter.Completer futureCompleter = (CallbackToFutureAdapter.Completer)this.target;
      DeferredValue completedDeferred = (DeferredValue)this.argument;
      Throwable futureError = (Throwable)value;
      if(futureError != null){
         // Same routing as case 2 but into a future: CancellationException cancels it, other
         // errors fail it, and null sets it to the deferred's value.
         if(futureError instanceof CancellationException){
            futureCompleter.setCancelled();
         }else {
            futureCompleter.setException(futureError);
         }
      }else{
         Object futureValue = completedDeferred.getCompleted();
         futureCompleter.set(futureValue);
      }
      return KotlinUnit.INSTANCE;
   case 4:
      Cancellable job = (Cancellable)this.target;
      ResultHolder resultHolder = (ResultHolder)this.argument;
      Event event = (Event)value;
      // The job is cancelled before the event is handed to the holder, so delivery always happens
      // after cancellation has been requested.
      job.cancel(null);
      BooleanHolder booleanHolder = (BooleanHolder)resultHolder;
      booleanHolder.deliver(event);
      return KotlinUnit.INSTANCE;
   case 5:
      TokenHolder tokenHolder = (TokenHolder)this.target;
      Token token = (Token)this.argument;
      Throwable tokenError = (Throwable)value;
      // Releases the token from the holder's registry on every completion, whatever tokenError
      // holds.
      tokenHolder.registry.release(token);
      return KotlinUnit.INSTANCE;
   case 6:
      HashMap<?, ?> bindingsByRunner = (HashMap<?, ?>)this.target;
      SupportSqlQuery query = (SupportSqlQuery)this.argument;
      TransactionRunner transaction = (TransactionRunner)value;
      transaction.getClass();
      // Bindings are keyed by the transaction runner itself. With no entry, it throws instead of
      // returning a result.
      Object bindingValue = bindingsByRunner.get(transaction);
      QueryResult queryResult = null;
      if(bindingValue != null){
         Binding binding = (Binding)bindingValue;
         // Runs the query with the binding's two components as extra arguments; the getClass call
         // after it rejects a null result with NullPointerException.
         queryResult = transaction.execute(query, binding.first, binding.second);
         queryResult.getClass();
      }else{
         throw new IllegalStateException("Required value was null.");
      }
      return queryResult;
   case 7:
      ConstraintTable constraintTable = (ConstraintTable)this.target;
      ConstraintEntry constraintEntry = (ConstraintEntry)this.argument;
      SupportDatabase constraintDb = (SupportDatabase)value;
      constraintDb.getClass();
      // Inserts through the table's adapter on the supplied database; cases 8, 9, 12 and 14 follow
      // the same pattern for their own tables.
      constraintTable.adapter.insert(constraintDb, constraintEntry);
      return KotlinUnit.INSTANCE;
   case 8:
      TagTable tagTable = (TagTable)this.target;
      TagEntry tagEntry = (TagEntry)this.argument;
      SupportDatabase tagDb = (SupportDatabase)value;
      tagDb.getClass();
      tagTable.adapter.insert(tagDb, tagEntry);
      return KotlinUnit.INSTANCE;
   case 9:
      ProgressTable progressTable = (ProgressTable)this.target;
      PreferenceEntry preferenceEntry = (PreferenceEntry)this.argument;
      SupportDatabase progressDb = (SupportDatabase)value;
      progressDb.getClass();
      progressTable.adapter.insert(progressDb, preferenceEntry);
      return KotlinUnit.INSTANCE;
   case 10:
      WorkState workState = (WorkState)this.target;
      String stateSpecId = (String)this.argument;
      SupportDatabase stateDb = (SupportDatabase)value;
      stateDb.getClass();
      // Prepared before the try, so finally closes it whether binding and stepping succeed or
      // throw.
      Statement stateStatement = stateDb.prepare("UPDATE workspec SET state=? WHERE id=?");
      try{
         workState.getClass();
         // Maps the state to its stored integer, for example FAILED to 3 and CANCELLED to 5; any
         // other constant throws UnmatchedBranchException before anything is bound.
         switch(workState){
            case ENQUEUED:
               stateCode = 0;
               break;
            case RUNNING:
               stateCode = 1;
               break;
            case SUCCEEDED:
               stateCode = 2;
               break;
            case FAILED:
               stateCode = 3;
               break;
            case BLOCKED:
               stateCode = 4;
               break;
            case CANCELLED:
               stateCode = 5;
               break;
            default:
               throw new UnmatchedBranchException();
         }
         stateStatement.bindLong(1, stateCode);
         stateStatement.bindText(2, stateSpecId);
         stateStatement.step();
         // Returns the changed-row count that RowCounter reads from this database after the single
         // step.
         return RowCounter.changedRows(stateDb);
      }finally{
         stateStatement.close();
      }
   case 11:
      WorkData outputData = (WorkData)this.target;
      String outputSpecId = (String)this.argument;
      SupportDatabase outputDb = (SupportDatabase)value;
      outputDb.getClass();
      Statement outputStatement = outputDb.prepare("UPDATE workspec SET output=? WHERE id=?");
      try{
         WorkData defaultData = WorkData.DEFAULT;
         // Output is stored as a byte blob produced by WorkDataSerializer; unlike case 10, this
         // branch returns KotlinUnit rather than a row count.
         byte[] outputBlob = WorkDataSerializer.toBytes(outputData);
         outputStatement.bindBlob(1, outputBlob);
         outputStatement.bindText(2, outputSpecId);
         outputStatement.step();
         return KotlinUnit.INSTANCE;
      }finally{
         outputStatement.close();
      }
   case 12:
      RelationTable relationTable = (RelationTable)this.target;
      RelationEntry relationEntry = (RelationEntry)this.argument;
      SupportDatabase relationDb = (SupportDatabase)value;
      relationDb.getClass();
      relationTable.adapter.insert(relationDb, relationEntry);
      return KotlinUnit.INSTANCE;
   case 13:
      String tag = (String)this.target;
      RelationTable specRelations = (RelationTable)this.argument;
      SupportDatabase queryDb = (SupportDatabase)value;
      queryDb.getClass();
      // Selects every work spec carrying the tag through a subquery on worktag; the column order
      // here fixes the indices read below, for example 14 for initial_delay and 22 for
      // stop_reason.
      Statement selectStatement = queryDb.prepare("SELECT id, state, output, run_attempt_count, generation, required_network_type, required_network_request, requires_charging, requires_device_idle, requires_battery_not_low, requires_storage_not_low, trigger_content_update_delay, trigger_max_content_delay, content_uri_triggers, initial_delay, interval_duration, flex_duration, backoff_policy, backoff_delay_duration, last_enqueue_time, period_count, next_schedule_time_override, stop_reason FROM workspec WHERE id IN\n            (SELECT work_spec_id FROM worktag WHERE tag=?)");
      try{
         selectStatement.bindText(1, tag);
         ArrayMap tagsById = new ArrayMap();
         ArrayMap progressById = new ArrayMap();
         // First pass: one empty list per work spec id for the related rows.
         while(selectStatement.step()){
            String tagKey = selectStatement.getText(0);
            // The containsKey guard keeps the first list for an id that appears again instead of
            // replacing it.
            if(!tagsById.containsKey(tagKey)){
               tagsById.put(tagKey, new ArrayList<>());
            }
            String progressKey = selectStatement.getText(0);
            if(!progressById.containsKey(progressKey)){
               progressById.put(progressKey, new ArrayList<>());
            }
         }
         // Rewinds the statement so the second loop reads the same rows again; the bulk loads in
         // between fill the per-id lists before any WorkSpec takes them.
         selectStatement.reset();
         specRelations.loadTags(queryDb, tagsById);
         specRelations.loadProgress(queryDb, progressById);
         ArrayList<WorkSpec> specs = new ArrayList<>();
         while(selectStatement.step()){
            String specId = selectStatement.getText(0);
            long stateValue = selectStatement.getLong(1);
            // Columns are read by index rather than in order: spec fields come first, then columns
            // 5 to 13 are gathered into WorkConstraints.
            WorkState specState = WorkTypeConverters.intToState((int)stateValue);
            byte[] outputBytes = selectStatement.getBlob(2);
            WorkData defaultOutput = WorkData.DEFAULT;
            WorkData output = WorkDataSerializer.fromBytes(outputBytes);
            long runAttemptValue = selectStatement.getLong(3);
            int runAttemptCount = (int)runAttemptValue;
            long generationValue = selectStatement.getLong(4);
            int generation = (int)generationValue;
            long initialDelay = selectStatement.getLong(14);
            long intervalDuration = selectStatement.getLong(15);
            long flexDuration = selectStatement.getLong(16);
            long backoffValue = selectStatement.getLong(17);
            BackoffPolicy backoffPolicy = WorkTypeConverters.intToBackoffPolicy((int)backoffValue);
            long backoffDelayDuration = selectStatement.getLong(18);
            long lastEnqueueTime = selectStatement.getLong(19);
            long periodCountValue = selectStatement.getLong(20);
            int periodCount = (int)periodCountValue;
            long nextScheduleTimeOverride = selectStatement.getLong(21);
            long stopReasonValue = selectStatement.getLong(22);
            int stopReason = (int)stopReasonValue;
            long networkTypeValue = selectStatement.getLong(5);
            NetworkType networkType = WorkTypeConverters.intToNetworkType((int)networkTypeValue);
            byte[] networkRequestBytes = selectStatement.getBlob(6);
            NetworkRequestCompat networkRequest = WorkTypeConverters.bytesToNetworkRequest(networkRequestBytes);
            long chargingValue = selectStatement.getLong(7);
            // Integer flags become booleans by testing against zero, so any nonzero value, such as
            // 2, counts as true.
            boolean requiresCharging = (int)chargingValue != 0;
            long deviceIdleValue = selectStatement.getLong(8);
            boolean requiresDeviceIdle = (int)deviceIdleValue != 0;
            long batteryNotLowValue = selectStatement.getLong(9);
            boolean requiresBatteryNotLow = (int)batteryNotLowValue != 0;
            long storageNotLowValue = selectStatement.getLong(10);
            boolean requiresStorageNotLow = (int)storageNotLowValue != 0;
            long contentUpdateDelay = selectStatement.getLong(11);
            long maxContentDelay = selectStatement.getLong(12);
            byte[] triggerBytes = selectStatement.getBlob(13);
            LinkedHashSet contentUriTriggers = WorkTypeConverters.bytesToContentUriTriggers(triggerBytes);
            WorkConstraints constraints = new WorkConstraints(networkRequest, networkType, requiresCharging, requiresDeviceIdle, requiresBatteryNotLow, requiresStorageNotLow, contentUpdateDelay, maxContentDelay, contentUriTriggers);
            String tagsKey = selectStatement.getText(0);
            // Lists are fetched by id from the maps filled in the first pass; getClass rejects a
            // null lookup result with NullPointerException.
            Object tagsValue = TagMapUtils.lookup(tagsKey, tagsById);
            tagsValue.getClass();
            List tags = (List)tagsValue;
            String progressListKey = selectStatement.getText(0);
            Object progressValue = TagMapUtils.lookup(progressListKey, progressById);
            progressValue.getClass();
            List progress = (List)progressValue;
            WorkSpec workSpec = new WorkSpec(specId, specState, output, initialDelay, intervalDuration, flexDuration, constraints, runAttemptCount, backoffPolicy, backoffDelayDuration, lastEnqueueTime, periodCount, generation, nextScheduleTimeOverride, stopReason, tags, progress);
            specs.add(workSpec);
         }
         // Specs keep the order in which the statement returned rows.
         return specs;
      }finally{
         selectStatement.close();
      }
   case 14:
      DependencyTable dependencyTable = (DependencyTable)this.target;
      DependencyEntry dependencyEntry = (DependencyEntry)this.argument;
      SupportDatabase dependencyDb = (SupportDatabase)value;
      dependencyDb.getClass();
      dependencyTable.adapter.insert(dependencyDb, dependencyEntry);
      return KotlinUnit.INSTANCE;
   case 15:
      List<Waiter> waiters = (List<Waiter>)this.target;
      Batch batch = (Batch)this.argument;
      Throwable batchError = (Throwable)value;
      // Every waiter in the list gets the same outcome: completeExceptionally with the batch
      // error, or completion with KotlinUnit when there was none.
      if(batchError != null){
         Iterator<Waiter> failIterator = waiters.iterator();
         while(failIterator.hasNext()){
            Waiter failedWaiter = failIterator.next();
            Completer failedCompleter = (Completer)failedWaiter;
            failedCompleter.completeExceptionally(batchError);
         }
      }else{
         Iterator<Waiter> doneIterator = waiters.iterator();
         while(doneIterator.hasNext()){
            Waiter doneWaiter = doneIterator.next();
            Completer doneCompleter = (Completer)doneWaiter;
            KotlinUnit unit = KotlinUnit.INSTANCE;
            doneCompleter.complete(unit);
         }
      }
      // Completed waiters are removed from batch.pending only after all have been completed,
      // inside batch.lock.
      Object batchLock = batch.lock;
      synchronized(batchLock){
         Collection<Waiter> finished = (Collection)waiters;
         batch.pending.removeAll(finished);
         return KotlinUnit.INSTANCE;
      }
   default:
      Scheduler scheduler = (Scheduler)this.target;
      CancellableWaiter finishedJob = (CancellableWaiter)this.argument;
      Throwable schedulerError = (Throwable)value;
      // The finished job is removed from activeJobs under the scheduler's lock whatever
      // schedulerError holds.
      Object schedulerLock = scheduler.lock;
      synchronized(schedulerLock){
         scheduler.activeJobs.remove(finishedJob);
         return KotlinUnit.INSTANCE;
      }
}}
}
