// Stand-in for the Google services identity lookup (outside code): it answers unavailable.
package lookup

import android.content.Context
import failures.LookupUnavailableException
import identity.IdentityInfo

object IdentityLookup {
    fun fetch(c: Context): IdentityInfo? {
        throw LookupUnavailableException()
    }
}
