/*
 * Enumerates naming versions, each paired with an integer stored in serialized data.
 */
package love.forte.tools.ff

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The custom serializer writes versionValue as an integer, so it does not use the SerialName
 * strings.
 */
@Serializable(with = FfNamingVersionSerializer::class)
public enum class FfNamingVersion(public val versionValue: Int) {
    @SerialName("1")
    V1(1),

    @SerialName("2")
    V2(2),

    @SerialName("3")
    V3(3),
}
