/*
 * Base decoder in which each typed read throws a DecodingException naming the runtime class unless
 * a subclass overrides the matching no-index reader. The indexed and descriptor-based reads are
 * final and ignore their descriptor and index, forwarding straight to those readers, and the
 * context methods return this decoder, so nested elements are read by the same instance.
 */
package codec

import app.schema.descriptors.ElementDescriptor
import schema.ParentDescriptor
import serialization.DecodingException
import serialization.DeserializationStrategy

internal abstract class AbstractValueDecoder : ValueDecoder, ContextAware {
    override fun skipContext(descriptor: ElementDescriptor) {}

    override fun withContext(descriptor: ElementDescriptor): ContextAware = this

    override fun resolveContext(descriptor: ElementDescriptor): ValueDecoder = this

    override fun isNullable(): Boolean = true

    final override fun <T : Any> readNullableObject(
        descriptor: ElementDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T>,
        previousValue: T?
    ): T? {
        // With isNullable left at its default of true this always decodes; null comes back without
        // reading only when a subclass returns false and the deserializer's descriptor is not
        // nullable. previousValue is not used.
        if (deserializer.descriptor.isNullable || isNullable()) {
            return decodeValue(deserializer)
        }
        return null
    }

    /**
     * Looks up the element descriptor at index and passes it to resolveContext, which by default
     * returns this decoder.
     */
    final override fun readNestedAt(
        values: ParentDescriptor,
        index: Int
    ): ValueDecoder = resolveContext(values.getElementDescriptor(index))

    override fun <T : Any> readObject(
        descriptor: ElementDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T>,
        previousValue: T?
    ): T = decodeValue(deserializer)


    /** Defines exception for types in which there is no way to retrieve any values from. */
    fun throwUnsupported(): Nothing {
        throw DecodingException("${this::class} can't retrieve untyped values")
    }

    final override fun readBooleanAt(descriptor: ElementDescriptor, index: Int): Boolean =
        readBoolean()

    final override fun readByteAt(values: ParentDescriptor, index: Int): Byte = readByte()

    final override fun readShortAt(values: ParentDescriptor, index: Int): Short = readShortValue()

    final override fun readIntAt(descriptor: ElementDescriptor, index: Int): Int = readInt()

    final override fun readLongAt(descriptor: ElementDescriptor, index: Int): Long = readLong()

    final override fun readFloatAt(values: ParentDescriptor, index: Int): Float = readFloat()

    final override fun readDoubleAt(descriptor: ElementDescriptor, index: Int): Double =
        readDoubleValue()

    final override fun readCharAt(values: ParentDescriptor, index: Int): Char = readChar()

    final override fun readStringAt(descriptor: ElementDescriptor, index: Int): String =
        readStringValue()

    /**
     * A subclass overrides just the readers its input can supply, e.g. overriding readInt alone
     * makes readIntAt work while readStringAt still throws.
     */
    override fun readBoolean(): Boolean = throwUnsupported()

    override fun readByte(): Byte = throwUnsupported()

    override fun readShortValue(): Short = throwUnsupported()

    override fun readInt(): Int = throwUnsupported()

    override fun readLong(): Long = throwUnsupported()

    override fun readFloat(): Float = throwUnsupported()

    override fun readDoubleValue(): Double = throwUnsupported()

    override fun readChar(): Char = throwUnsupported()

    override fun readStringValue(): String = throwUnsupported()
}
