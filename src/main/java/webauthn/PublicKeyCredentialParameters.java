/*
 * Pairs a credential type with an algorithm identifier, both parsed from a raw String and int at
 * construction. Equality and hash use the two parsed values. The pair is written into a Parcel as
 * field 2, the type's string form, and field 3, the algorithm's int value.
 */
package webauthn;

import android.os.Parcel;
import android.os.Parcelable;

import fe.ParcelWriter;

import java.util.Arrays;

public final class PublicKeyCredentialParameters extends gd.ParcelableBase {
    public static final Parcelable.Creator<PublicKeyCredentialParameters> CREATOR = new PublicKeyCredentialParametersCreator();
    public final CredentialType type;
    public final AlgorithmIdentifier algorithm;

    /**
     * A failure from either lookup is rethrown as IllegalArgumentException with the original as
     * its cause, so callers see one unchecked type. The type is parsed first, so an unknown type
     * is reported even when the algorithm is also unsupported.
     */
    public PublicKeyCredentialParameters(String type, int algorithm) {
        fd.Checks.checkNotNull(type);
        try {
            this.type = CredentialType.fromString(type);
            try {
                this.algorithm = AlgorithmIdentifier.fromValue(algorithm);
            } catch (UnsupportedAlgorithmException e) {
                throw new IllegalArgumentException((Throwable) e);
            }
        } catch (UnsupportedCredentialTypeException e2) {
            throw new IllegalArgumentException((Throwable) e2);
        }
    }

    public final boolean equals(Object other) {
        if (!(other instanceof PublicKeyCredentialParameters)) {
            return false;
        }
        PublicKeyCredentialParameters that = (PublicKeyCredentialParameters) other;
        return this.type.equals(that.type) && this.algorithm.equals(that.algorithm);
    }

    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.type, this.algorithm});
    }

    public final String toString() {
        return p3.HashCombiner.concat("PublicKeyCredentialParameters{\n type=", String.valueOf(this.type), ", \n algorithm=", String.valueOf(this.algorithm), "\n }");
    }

    public final void writeToParcel(Parcel dest, int flags) {
        int p = ParcelWriter.beginObject(dest, 20293);
        ParcelWriter.writeString(dest, 2, this.type.toString());
        ParcelWriter.writeInt(dest, 3, this.algorithm.algorithm.getAlgoValue());
        ParcelWriter.endObject(dest, p);
    }
}
