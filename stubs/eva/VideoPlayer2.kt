// Stand-in for the EVA player library (eva.VideoPlayer2): a player view; play checks the file is an mp4 and keeps it as playing.
package eva

import android.content.Context
import android.widget.FrameLayout
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

class VideoPlayer2(context: Context) : FrameLayout(context) {
    var normalMp4: Boolean = true
    var videoMode: Int = 0
    var mute: Boolean = false

    /** The file being played, null when stopped. */
    var playingFile: File? = null
        private set

    fun play(file: File) {
        // An mp4 starts with a box whose type is "ftyp".
        val type = ByteArray(4)
        RandomAccessFile(file, "r").use { input ->
            if (input.length() < 8) throw IOException("not an mp4: ${file.path}")
            input.seek(4)
            input.readFully(type)
        }
        if (String(type, Charsets.US_ASCII) != "ftyp") throw IOException("not an mp4: ${file.path}")
        playingFile = file
    }

    fun stopPlay() {
        playingFile = null
    }
}
