/*
 * Buffers capture telemetry lines in a bounded queue and writes them to per-day log files on a
 * single daemon writer thread. attach sets the target directory and starts the writer, and record
 * drops its input until attach has run. The writer takes one entry at a time, prefixes it with a
 * timestamp and appends it to the current day's file. Before each append it rolls a file of at
 * least 512KB over to ".1", and after each append it keeps only the three most recently modified
 * files. awaitIdle polls the queue until the writer appears to have caught up.
 */
package com.evvemex.beauty

import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ArrayBlockingQueue

/**
 * 采集层专用滚动日志：按天一个 .log 文件，超过 512KB 滚动为 .1，目录内最多保留 3 个文件
 * 行格式：`MM-dd HH:mm:ss.SSS <record 传入的文本>`
 *
 * [record] 只 offer 进有界队列就返回，不做磁盘 IO、不分配前缀，落盘由后台 writer 线程完成。
 */
object CaptureTelemetryLog {
  /**
   * Used both as the subdirectory under cacheDir/log and as the file name prefix, giving names
   * like rtc_capture-yyyyMMdd.log.
   */
  private const val DIR_NAME = "rtc_capture"
  private const val maxBytes = 512L * 1024L
  private const val maxKeepFiles = 3
  private const val queueCapacity = 256  // 满了丢弃新条目，不阻塞采集线程

  /**
   * Volatile so capture threads calling record see the directory set by attach; null means entries
   * are dropped.
   */
  @Volatile private var dir: File? = null
  @Volatile private var writer: Thread? = null
  private val queue = ArrayBlockingQueue<String>(queueCapacity)

  fun attach(cacheDir: File) {
    // Calling attach again only repoints dir; the writer reads dir for each entry, so later lines
    // go to the new location.
    dir = File(File(cacheDir, "log"), DIR_NAME)
    startWriterIfNeeded()
  }

  /** 非阻塞：队列满/未 attach 时静默丢弃，采集热路径绝不能卡在这里。 */
  fun record(payload: String) {
    if (dir == null) return
    // offer returns false without waiting once 256 entries are pending, and that entry is lost.
    queue.offer(payload)
  }

  /** 等队列被 writer 线程消化完，超时返回队列当前是否为空。 */
  internal fun awaitIdle(timeoutMs: Long = 5000L): Boolean {
    // isEmpty() 之后再等一小段再确认，不只是 isEmpty() 抓拍。
    val deadline = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < deadline) {
      if (queue.isEmpty()) {
        // take() empties the queue before the line reaches disk, so an empty queue alone does not
        // mean the write is finished.
        Thread.sleep(20)  // 给 drainLoop 里 take() 返回到写完文件一点时间窗
        if (queue.isEmpty()) return true
      }
      Thread.sleep(10)
    }
    return queue.isEmpty()
  }

  private fun startWriterIfNeeded() {
    if (writer != null) return
    synchronized(this) {
      // Second check under the lock ensures concurrent attach calls start only one writer thread.
      if (writer != null) return
      val thread = Thread(::drainLoop, "rtc-capture-log").apply {
        // Daemon, so the thread never keeps the process alive; queued entries may be unwritten at
        // exit.
        isDaemon = true
      }
      writer = thread
      thread.start()
    }
  }

  private fun drainLoop() {
    val fileNameFormatter = SimpleDateFormat("yyyyMMdd", Locale.US)
    val timestampFormatter = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US)
    while (true) {
      val payload = try {
        queue.take()
      } catch (e: InterruptedException) {
        // Interruption does not stop the loop; the writer runs for the life of the process.
        continue
      }
      val targetDir = dir ?: continue
      runCatching {
        if (!targetDir.exists()) targetDir.mkdirs()
        val now = Date()
        val file = File(targetDir, "$DIR_NAME-${fileNameFormatter.format(now)}.log")
        // Rotation runs before the append, so a file that reached 512KB is moved aside and this
        // line starts a new file.
        rotateIfNeeded(file)
        val line = "${timestampFormatter.format(now)} $payload\n"
        FileOutputStream(file, true).use { it.write(line.toByteArray(Charsets.UTF_8)) }
        // Counts every regular file in the directory, including ".1" files, after each write.
        pruneOldest(targetDir)
      }.onFailure {
        Log.w("FaceBeautyPlugin", "capture telemetry write failed", it)
      }
    }
  }

  private fun pruneOldest(dir: File) {
    val files = dir.listFiles()
      ?.filter { it.isFile }
      ?.sortedByDescending { it.lastModified() }
      ?: return
    if (files.size <= maxKeepFiles) return
    // With 5 files, the 2 least recently modified are deleted.
    files.drop(maxKeepFiles).forEach { it.delete() }
  }

  private fun rotateIfNeeded(file: File) {
    if (!file.exists() || file.length() < maxBytes) return
    val rotated = File(file.parentFile, "${file.name}.1")
    // Clears any previous ".1" so the rename target is free; only one rotated copy per day
    // survives.
    rotated.delete()
    file.renameTo(File(file.parentFile, "${file.name}.1"))
  }
}
