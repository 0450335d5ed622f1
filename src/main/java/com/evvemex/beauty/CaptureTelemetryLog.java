/*
 * Collects telemetry strings in a bounded in-memory queue and appends each one, prefixed with a
 * timestamp, to a per-day file under a directory chosen by attach. attach stores the directory and
 * starts one daemon writer thread. record does nothing until attach has run, and after that it
 * enqueues without waiting. The writer takes messages one at a time, creates the directory when
 * needed, moves an oversized day file aside before appending, and after each append trims the
 * directory to its newest files.
 */
package com.evvemex.beauty;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Nonblocking capture telemetry logger. Call sites enqueue preformatted messages and
 * a background thread appends them to a daily rotating log file.
 */
public final class CaptureTelemetryLog {
    /**
     * All state is static. The writer's runnable reaches drainLoop through this single instance.
     */
    public static final CaptureTelemetryLog INSTANCE = new CaptureTelemetryLog();

    private CaptureTelemetryLog() {}

    /**
     * 512 * 1024 = 524288 bytes. A day file at or above this size is moved to its ".1" name before
     * the next append.
     */
    private static final long maxBytes = (512 * 1024);
    /**
     * Upper bound on regular files left in the directory after each write, counting ".1" files as
     * well as day files.
     */
    private static final int maxKeepFiles = 3;
    /**
     * Once 256 messages are pending, record drops any further ones instead of blocking the caller.
     */
    private static final int queueCapacity = 256;
    private static final ArrayBlockingQueue<String> queue =
            new ArrayBlockingQueue<>(queueCapacity);
    /**
     * Written by attach and read by record and the writer thread. It is volatile so the writer
     * sees a later attach; lines written after that go to the new directory.
     */
    private static volatile File dir;
    /**
     * Volatile so the unlocked fast-path check in startWriterIfNeeded sees a writer published
     * under the lock.
     */
    private static volatile Thread writer;
    private static final String DIR_NAME = "rtc_capture";

    public void attach(File docDir) {
        // Resolves to <docDir>/log/rtc_capture.
        dir = new File(new File(docDir, "log"), DIR_NAME);
        startWriterIfNeeded();
    }

    /**
     * The boolean result of offer is ignored, so a full queue loses the message silently.
     */
    public void record(String message) {
        if (dir == null) return;
        queue.offer(message);
    }

    private void startWriterIfNeeded() {
        // Double-checked start: the unlocked check keeps repeat attach calls cheap, and the locked
        // check keeps it to one writer.
        if (writer != null) return;
        synchronized (this) {
            if (writer != null) return;
            Thread t =
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    CaptureTelemetryLog.INSTANCE.drainLoop();
                                }
                            },
                            "rtc-capture-log");
            // As a daemon, the writer does not keep the process alive.
            t.setDaemon(true);
            // Assigned before start while the lock is held, so a concurrent caller that reaches
            // the locked check sees it and returns.
            writer = t;
            t.start();
        }
    }

    private void drainLoop() {
        // SimpleDateFormat keeps mutable state, so both formatters stay local to this single
        // thread.
        final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        final SimpleDateFormat stampFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
        while (true) {
            String msg;
            try {
                msg = queue.take();
            } catch (InterruptedException e) {
                // An interrupt is swallowed and the loop keeps waiting, so interrupting the writer
                // does not stop it.
                continue;
            }
            // Snapshot of the volatile field, so a concurrent attach cannot change the directory
            // partway through one write.
            File base = dir;
            if (base == null) continue;
            try {
                // Ensure directory exists.
                if (!base.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    base.mkdirs();
                }
                // A single Date feeds both the file name and the line stamp, so the stamp's day
                // always matches the file's day.
                Date now = new Date();
                File target = new File(base, DIR_NAME + "-" + dayFormat.format(now) + ".log");
                // Runs before the stream is opened, so the append lands in a fresh file once the
                // limit has been reached.
                rotateIfNeeded(target);
                String line = stampFormat.format(now) + " " + msg + "\n";
                FileOutputStream stream = new FileOutputStream(target, true);
                try {
                    oi.l_2.c(stream, line, aj.c_2.a);
                } catch (Throwable e) {
                    fe.ge_2.a(stream, e);
                    throw e;
                }
                stream.close();
                pruneOldest(base);
            } catch (Throwable t) {
                // Any failure is logged, and that message is lost; the loop then goes on to the
                // next one.
                Log.w("FaceBeautyPlugin", "capture telemetry write failed", t);
            }
        }
    }

    private void rotateIfNeeded(File target) {
        // Example: a day file of 524288 bytes fails the check. Any old ".1" file is deleted and
        // the day file is renamed over it, and the next append creates a new empty day file. Only
        // one older generation is kept.
        if (!target.exists() || target.length() < maxBytes) return;
        File rolled = new File(target.getParentFile(), target.getName() + ".1");
        //noinspection ResultOfMethodCallIgnored
        rolled.delete();
        //noinspection ResultOfMethodCallIgnored
        target.renameTo(new File(target.getParentFile(), target.getName() + ".1"));
    }

    private void pruneOldest(File base) {
        // null when base is not a directory or cannot be listed; pruning is then skipped.
        File[] children = base.listFiles();
        if (children == null) return;
        List<File> files = new ArrayList<>();
        for (File f : children) {
            if (!f.isFile()) continue;
            files.add(f);
        }
        // With three or fewer regular files, nothing is sorted or deleted.
        if (files.size() <= maxKeepFiles) return;
        // Newest first; everything past the first maxKeepFiles entries is deleted.
        List<File> sorted =
                new ArrayList<>(
                        (List<File>) ei.y_2.N(
                                files,
                                new Comparator<File>() {
                                    @Override
                                    public int compare(File a, File b) {
                                        return gi.a_2.a(b.lastModified(), a.lastModified());
                                    }
                                }));
        // With five files, sorted indices 3 and 4 fall in this view and are deleted.
        List<File> removeList = sorted.subList(maxKeepFiles, sorted.size());
        for (File f : removeList) {
            //noinspection ResultOfMethodCallIgnored
            f.delete();
        }
    }

}
