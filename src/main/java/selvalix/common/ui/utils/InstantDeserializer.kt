/*
 * Deserializes Gson JSON strings into Instants.
 */
package selvalix.common.ui.utils

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import org.threeten.bp.Instant

/**
 * Reads the ISO-8601 text that InstantAdapter writes.
 */
class InstantDeserializer : JsonDeserializer<Instant> {
    /**
     * Malformed text makes Instant.parse throw DateTimeParseException, which propagates out of
     * Gson's parsing.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Instant =
        Instant.parse(json.asString)
}
