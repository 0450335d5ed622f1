/*
 * Parses decimal strings into Int or Long without throwing, and returns null for empty input, a
 * lone or unknown sign, any non-digit, or an out-of-range value. A separate helper throws
 * NumberFormatException quoting the bad input. Both parsers build the value as a negative number
 * digit by digit and check it against a negative limit before each multiply and subtract, so no
 * step can overflow.
 */
package app.utils

public open class NumberParser : NumberParserBase() {
    public companion object {
        /**
         * Throws a [NumberFormatException] as a consequence of failing to parse
         * input [s] as a number.
         *
         * @param s the input that was failed to be parsed as a number
         */
        @JvmStatic
        public fun throwInvalidNumber(s: String) {
            throw NumberFormatException("Invalid number format: '$s'")
        }

        /**
         * Returns an [Int] from a given String, or `null` if it is not a valid decimal integer
         * representation: an optional leading '+' or '-' followed by decimal digits, without any
         * separators or other characters, within the range of [Int].
         */
        @JvmStatic
        public fun String.parseIntOrNull(): Int? {
            val length = length
            if (length == 0) return null

            var index: Int

            val isNegative: Boolean
            val limit: Int
            val firstChar = this[0]
            // Every character below '0' is treated as a possible sign. Only '+' and '-' are
            // accepted, so something like a leading space returns null.
            if (firstChar < '0') { // Possible leading sign
                if (length == 1) return null  // single sign character is meaningless

                index = 1
                when (firstChar) {
                    '-' -> {
                        isNegative = true
                        limit = Int.MIN_VALUE
                    }

                    '+' -> {
                        isNegative = false
                        // Without a minus sign the limit is -Int.MAX_VALUE, so the final negation
                        // fits in Int. A minus sign allows one step further, down to
                        // Int.MIN_VALUE.
                        limit = -Int.MAX_VALUE
                    }

                    else -> return null
                }
            } else {
                index = 0
                isNegative = false
                limit = -Int.MAX_VALUE
            }
            // -Int.MAX_VALUE / 36; the exact bound is only computed when the result gets that large
            val limitForMaxRadix = -59652323
            var limitBeforeMul = limitForMaxRadix

            // The result is accumulated as a negative number to cover Int.MIN_VALUE.
            var result = 0
            while (index < length) {
                val digit = Character.digit(this[index].code, 10)
                if (digit < 0) {
                    return null
                }
                // The cheap fixed bound is checked first, and only when the result passes it is
                // the exact bound limit / 10 computed. For example, unsigned "2147483648" reaches
                // -214748364 after nine digits. That passes -59652323 but is not below -214748364,
                // so parsing goes on.
                if (result < limitBeforeMul) {
                    // Once the exact bound is in use, falling below it again means there are too
                    // many digits.
                    if (limitBeforeMul != limitForMaxRadix) {
                        return null
                    }
                    limitBeforeMul = limit / 10
                    if (result < limitBeforeMul) {
                        return null
                    }
                }
                val next = result * 10
                // Continuing the example, next is -2147483640 and limit + 8 is -2147483639, so
                // "2147483648" returns null. With a leading '-', limit + 8 is -2147483640, so the
                // check passes and the result becomes Int.MIN_VALUE.
                if (next < limit + digit) {
                    return null
                }
                result = next - digit
                index++
            }
            return if (isNegative)
                result
            else
                -result
        }

        /**
         * Returns a [Long] from a given String, or `null` if it is not a valid decimal long number
         * representation: an optional leading '+' or '-' followed by decimal digits, without any
         * separators or other characters, within the range of [Long].
         */
        @JvmStatic
        public fun String.parseLongOrNull(): Long? {
            val length = length
            if (length == 0) return null

            var index: Int

            val isNegative: Boolean
            val limit: Long
            val firstChar = this[0]
            if (firstChar < '0') { // Possible leading sign
                if (length == 1) return null  // single sign character is meaningless

                index = 1
                when (firstChar) {
                    '-' -> {
                        isNegative = true
                        limit = Long.MIN_VALUE
                    }

                    '+' -> {
                        isNegative = false
                        limit = -Long.MAX_VALUE
                    }

                    else -> return null
                }
            } else {
                index = 0
                isNegative = false
                limit = -Long.MAX_VALUE
            }
            // -Long.MAX_VALUE / 36; the exact bound is only computed when the result gets that large
            val limitForMaxRadix = -256204778801521550L
            var limitBeforeMul = limitForMaxRadix

            // The result is accumulated as a negative number to cover Long.MIN_VALUE.
            var result = 0L
            while (index < length) {
                val digit = Character.digit(this[index].code, 10)
                if (digit < 0) {
                    return null
                }
                // Same two-step bound check as the Int parser, using the Long limits.
                if (result < limitBeforeMul) {
                    if (limitBeforeMul != limitForMaxRadix) {
                        return null
                    }
                    limitBeforeMul = limit / 10
                    if (result < limitBeforeMul) {
                        return null
                    }
                }
                val next = result * 10
                if (next < limit + digit) {
                    return null
                }
                result = next - digit
                index++
            }
            return if (isNegative)
                result
            else
                -result
        }
    }
}
