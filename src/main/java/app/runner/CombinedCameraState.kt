/*
 * Holds a state together with an optional error; the public constructor takes an h0.f_2 and
 * narrows it by cast to the stored error type.
 */
package app.runner

data class CombinedCameraState private constructor(
    @JvmField val state: n0.l0_2,
    @JvmField val error: h0.y_2.b_2?
) {
    constructor(state: n0.l0_2, error: h0.f_2?) : this(state, error as h0.y_2.b_2?)
}
