/*
 * Sample rate and channel count that a PCM source reports before its frames.
 */
package com.evvemex.beauty.texture.output.audio

data class RecorderAudioFormat(val sampleRate: Int, val channelCount: Int)
