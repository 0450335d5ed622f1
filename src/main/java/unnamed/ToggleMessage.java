/*
 * Value holder for a nullable Boolean enable flag, which the wakelock codec sends as a one-element
 * list. equals() and hashCode() both compare that list, so two messages with null flags are equal.
 */
package unnamed;

import android.support.v4.media.session.b_2;
import kotlin.collections.CollectionsKt;

import java.util.List;

public final class ToggleMessage {
    public final Boolean enable;

    public ToggleMessage(Boolean enable) {
        this.enable = enable;
    }

    public ToggleMessage() {
        this(null);
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual;
        // Checked before identity, so null or a foreign type returns false at once.
        if (!(obj instanceof ToggleMessage)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        // Each flag is wrapped in a one-element list, and the answer is b_2.deepEquals on the
        // pair.
        List localEnable = CollectionsKt.listOf(this.enable);
        List otherEnable = CollectionsKt.listOf(((ToggleMessage) obj).enable);
        isEqual = b_2.deepEquals(localEnable, otherEnable);
        return isEqual;
    }

    @Override
    public int hashCode() {
        int hash;
        List localEnable = CollectionsKt.listOf(this.enable);
        // List hash rule, 31 plus the element hash: true gives 1262, false gives 1268 and null
        // gives 31.
        hash = localEnable.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ToggleMessage(enable=");
        // Null prints literally, as in ToggleMessage(enable=null).
        sb.append(this.enable);
        sb.append(")");
        return sb.toString();
    }
}
