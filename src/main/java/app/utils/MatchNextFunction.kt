/*
 * Finds the next regex match after a given one in the same input, and exposes this as a shared
 * function reference for stepping through matches.
 */
package app.utils

import app.regex.MatchResultFactory
import kotlin.jvm.internal.FunctionReferenceImpl

class MatchNextFunction(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, owner, name, signature, flags), Function1<MatcherMatchResult, Any?> {
    // Any? as FunctionReferenceImpl's own result type; invoke still returns MatchResult?.
    override fun invoke(match: MatcherMatchResult): MatchResult? {
        val input = match.input
        val matcher = match.matcher
        // An empty match advances by one character so the search cannot stall.
        val nextIndex = matcher.end() + (if (matcher.end() == matcher.start()) 1 else 0)
        // A nextIndex equal to the input length still searches, so an empty match at the very end
        // is found. Past that point the result is null and the sequence ends.
        return if (nextIndex <= input.length) matcher.pattern().matcher(input).let { MatchResultFactory.create(it, nextIndex, input) } else null
    }

    companion object {
        @JvmField
        val NEXT: MatchNextFunction =
            MatchNextFunction(1, MatcherMatchResult::class.java, "next", "next()Lkotlin/text/MatchResult;", 0)
    }
}
