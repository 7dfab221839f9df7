/*
 * Serializes Instants for Gson as a JSON string; it has to be registered for Instant, together
 * with InstantDeserializer for reading.
 */
package selvalix.common.ui.utils

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import org.threeten.bp.Instant

/**
 * Writes an Instant as its ISO-8601 text, e.g. "2020-12-01T10:15:30Z".
 */
class InstantAdapter : JsonSerializer<Instant> {
    override fun serialize(src: Instant, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonPrimitive(src.toString())
}
