/*
 * Declares an empty final class with no fields, methods or constructors of its own.
 */
package io.agora.rtm.impl;

public final class AgoraRtmHostApiImplKt {
}
