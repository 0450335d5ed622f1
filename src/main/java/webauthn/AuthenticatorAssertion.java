/*
 * Holds an assertion result made of a sign count and three byte sequences. Equality and hashing
 * cover all four values. It writes itself into an Android Parcel as numbered fields 1 through 4,
 * for the CREATOR to read back.
 */
package webauthn;

import android.os.Parcel;
import android.os.Parcelable;

import fe.ParcelWriter;

import java.util.Arrays;

public final class AuthenticatorAssertion extends gd.ParcelableBase {
    public static final Parcelable.Creator<AuthenticatorAssertion> CREATOR = new AuthenticatorAssertionCreator();
    public final long signCount;
    public final de.ByteSequence authenticatorData;
    public final de.ByteSequence clientDataJson;
    public final de.ByteSequence signature;

    /**
     * Each array is checked and its length read before it is wrapped into a ByteSequence over its
     * full length. signCount is stored as given, with no range check.
     */
    public AuthenticatorAssertion(long signCount, byte[] authenticatorData, byte[] clientDataJson, byte[] signature) {
        super();
        fd.Checks.checkNotNull(authenticatorData);
        this.authenticatorData = de.ByteSequence.copyOf(authenticatorData.length, authenticatorData);
        fd.Checks.checkNotNull(clientDataJson);
        this.clientDataJson = de.ByteSequence.copyOf(clientDataJson.length, clientDataJson);
        fd.Checks.checkNotNull(signature);
        this.signature = de.ByteSequence.copyOf(signature.length, signature);
        this.signCount = signCount;
    }

    public final boolean equals(Object other) {
        if (other instanceof AuthenticatorAssertion) {
            AuthenticatorAssertion that = (AuthenticatorAssertion) other;
            if (this.signCount == that.signCount &&
                fd.Checks.equal(this.authenticatorData, that.authenticatorData) &&
                fd.Checks.equal(this.clientDataJson, that.clientDataJson) &&
                fd.Checks.equal(this.signature, that.signature)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final int hashCode() {
        // signCount is boxed to a Long in the array, so two assertions that are equal under equals
        // hash alike.
        return Arrays.hashCode(new Object[]{this.signCount, this.authenticatorData, this.clientDataJson, this.signature});
    }

    public final void writeToParcel(Parcel dest, int flags) {
        int p = ParcelWriter.beginObject(dest, 20293);
        // Field 1 gets its header written by hand because the long that follows goes out directly
        // through Parcel.writeLong. The size 8 is the byte width of that long.
        ParcelWriter.writeHeader(dest, 1, 8);
        dest.writeLong(this.signCount);
        ParcelWriter.writeBytes(dest, 2, this.authenticatorData.toByteArray());
        ParcelWriter.writeBytes(dest, 3, this.clientDataJson.toByteArray());
        ParcelWriter.writeBytes(dest, 4, this.signature.toByteArray());
        ParcelWriter.endObject(dest, p);
    }
}
