package usecase

/**
 * Suggested StreamSpecs for each [UseCase] and the frame rate upper bound.
 *
 * @property streamSpecs The stream configurations for all [UseCase]s.
 *
 * @property maxSupportedFrameRate The maximum supported frame rate,
 * if there isn't, set it to Integer.MAX_VALUE
 */
internal data class StreamSpecQueryResult(
    val streamSpecs: Map<UseCase, StreamSpec> = mapOf(),
    val maxSupportedFrameRate: Int = Integer.MAX_VALUE
)
