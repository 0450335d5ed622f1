// Stand-in for Kotlin's private MatcherMatchResult (kotlin.text): the matcher and its input.
package app.utils

import java.util.regex.Matcher

/**
 * A match held as its matcher and the input it ran over; MatchNextFunction steps from it.
 */
class MatcherMatchResult(val matcher: Matcher, val input: CharSequence)
