package usecase

import app.callbacks.StreamSharing
import core.CameraInfoEntry

/**
 * Result of one use case calculation: camera use cases split into attach, keep and detach lists,
 * with per-use-case configs and the primary and optional secondary stream spec results.
 */
internal data class CalculatedUseCaseInfo(
    /* user added use cases */
    val appUseCases: LinkedHashSet<UseCase>,

    /** [StreamSharing] and any UseCase that isn't under StreamSharing. */
    val cameraUseCases: ArrayList<UseCase>,

    /** [cameraUseCases] to be newly attached to the camera. */
    val cameraUseCasesToAttach: ArrayList<UseCase>,

    /** [cameraUseCases] to keep attached to the camera w/o any changes. */
    val cameraUseCasesToKeep: ArrayList<UseCase>,

    /** [cameraUseCases] to be detached from the camera. */
    val cameraUseCasesToDetach: ArrayList<UseCase>,

    val streamSharing: StreamSharing?,

    val placeholderForExtensions: CameraInfoEntry?,

    val useCaseConfigs: HashMap<UseCase, UseCaseConfig<*>>,

    val primaryStreamSpecResult: StreamSpecQueryResult,

    val secondaryStreamSpecResult: StreamSpecQueryResult?,
)
