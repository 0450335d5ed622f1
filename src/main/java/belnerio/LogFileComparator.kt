package belnerio

import java.io.File

/** Oldest first: day names "yyyy_MM_dd" sort in date order. */
class LogFileComparator : Comparator<File> {
    override fun compare(a: File, b: File): Int {
        return a.name.compareTo(b.name)
    }
}
