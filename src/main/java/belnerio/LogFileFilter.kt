package belnerio

import java.io.File
import java.io.FileFilter

/** Accepts the logger's files, "<yyyy_MM_dd>.log", in the log folder. */
class LogFileFilter : FileFilter {
    override fun accept(file: File): Boolean {
        return file.isFile && file.name.endsWith(".log")
    }
}
