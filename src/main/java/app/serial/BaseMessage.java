/*
 * Base for serial elements whose toString() returns the subclass's toText(). Its companion exposes
 * the serializer for the family.
 */
package app.serial;

public abstract class BaseMessage extends SerialElement {
    public static final SerializerCompanion Companion = new SerializerCompanion();

    public abstract String toText();

    @Override
    public String toString() {
        return this.toText();
    }
}
