/*
 * Declares an encoder for values. Primitives, strings, enums (written by index) and null markers
 * are written directly. beginStructure and beginCollection return a composite encoder for nested
 * values, encodeInline returns an encoder for an inline value, and getSerializersModule exposes
 * the serializer registry.
 */
package app.core;

public interface ValueEncoder {
    CompositeValueEncoder beginCollection(ValueDescriptor descriptor, int size);

    CompositeValueEncoder beginStructure(ValueDescriptor descriptor);

    void encodeBoolean(boolean value);

    void encodeByte(byte value);

    void encodeChar(char value);

    void encodeDouble(double value);

    void encodeEnum(ValueDescriptor descriptor, int index);

    void encodeFloat(float value);

    ValueEncoder encodeInline(ValueDescriptor descriptor);

    void encodeInt(int value);

    void encodeLong(long value);

    void encodeNotNullMark();

    void encodeNull();

    void encodeSerializableValue(ValueSerializer serializer, Object value);

    void encodeShort(short value);

    void encodeString(String value);

    SerializerRegistry getSerializersModule();
}
