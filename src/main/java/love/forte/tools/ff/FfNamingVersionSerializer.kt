/*
 * Converts FfNamingVersion to and from a bare integer, encoding versionValue and looking up the
 * matching entry when decoding.
 */
package love.forte.tools.ff

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

public object FfNamingVersionSerializer : KSerializer<FfNamingVersion> {
    /**
     * An INT primitive descriptor makes formats expect a number, such as 3, rather than an object
     * or string.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("FfNamingVersion", PrimitiveKind.INT)

    override fun serialize(encoder: Encoder, value: FfNamingVersion) {
        encoder.encodeInt(value.versionValue)
    }

    override fun deserialize(decoder: Decoder): FfNamingVersion {
        val version = decoder.decodeInt()
        // The lookup fails on any value without an entry, so decoding 4 throws
        // SerializationException rather than returning null or a default.
        return FfNamingVersion.entries.firstOrNull { it.versionValue == version }
            ?: throw SerializationException("Can not deserialize FfNamingVersion: unknown version value $version.")
    }
}
