// Stand-in for Kotlin's internal Matcher.findNext (kotlin.text).
package app.regex

import java.util.regex.Matcher

/**
 * The match of the matcher's pattern in input at or after from, or null when there is none.
 */
object MatchResultFactory {
    @JvmStatic
    fun create(matcher: Matcher, from: Int, input: CharSequence): MatchResult? =
        matcher.pattern().toRegex().find(input, from)
}
