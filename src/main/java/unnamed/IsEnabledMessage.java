/*
 * Value holder for a nullable Boolean enabled flag, which the wakelock codec sends as a
 * one-element list. Equality and hashing both work on that same one-element list, so a null flag
 * is a valid, comparable value.
 */
package unnamed;

import android.support.v4.media.session.b_2;
import kotlin.collections.CollectionsKt;

import java.util.List;

public final class IsEnabledMessage {
    public final Boolean enabled;

    public IsEnabledMessage(Boolean enabled) {
        this.enabled = enabled;
    }

    public IsEnabledMessage() {
        this(null);
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual;
        // Runs before the identity check, so null or any other type is unequal without further
        // work.
        if (!(obj instanceof IsEnabledMessage)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        // Wraps each flag in a one-element list and defers to b_2.deepEquals on the two lists.
        List localEnabled = CollectionsKt.listOf(this.enabled);
        List otherEnabled = CollectionsKt.listOf(((IsEnabledMessage) obj).enabled);
        isEqual = b_2.deepEquals(localEnabled, otherEnabled);
        return isEqual;
    }

    @Override
    public int hashCode() {
        int hash;
        List localEnabled = CollectionsKt.listOf(this.enabled);
        // Follows List's hash rule, 31 plus the element's hash: true gives 1262, false gives 1268
        // and null gives 31.
        hash = localEnabled.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("IsEnabledMessage(enabled=");
        // A null flag prints as null, giving IsEnabledMessage(enabled=null).
        sb.append(this.enabled);
        sb.append(")");
        return sb.toString();
    }
}
