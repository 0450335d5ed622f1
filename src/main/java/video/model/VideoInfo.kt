package video.model

/**
 * 视频元信息
 */
data class VideoInfo(
    val width: Int?,
    val height: Int?,
    val duration: Int?
)
