/*
 * Converts values to and from JSON text with Gson. Each value is wrapped in a one-key object whose
 * key is the value's simple class name, so the concrete class can be recovered when reading.
 * Reading matches that key against the class list given to the constructor and deserializes the
 * body as that class. Instant fields go through the registered Instant adapters.
 */
package selvalix.common.data

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializer

import kotlin.collections.first

import org.threeten.bp.Instant

import selvalix.common.ui.utils.InstantAdapter
import selvalix.common.ui.utils.InstantDeserializer

class JsonEncoderAndDecoder<T : Any>(
    declaredClasses: Array<Class<*>>) {

    private val gson: Gson

    init {
        // Built once per instance. The Wrapper serializer and deserializer registered here give
        // the output its one-key shape and let reading undo it.
        gson = GsonBuilder()
            .registerTypeAdapter(Instant::class.java, InstantAdapter())
            .registerTypeAdapter(Instant::class.java, InstantDeserializer())
            .registerTypeAdapter(Wrapper::class.java, Wrapper.serializer<T>())
            .registerTypeAdapter(Wrapper::class.java, Wrapper.deserializer<T>(declaredClasses))
            .create()
    }

    fun toJsonString(input: T) : String {
        // TODO: write a test to ensure, that T must be always be a
        // 'nested static class'. Otherwise, the deserializer will not be
        // able to deserialize in the correct type T and the entire thing will
        // not work.
        input::class.java.isMemberClass
        // For example, an instance of class Point with a field x = 1 comes out as
        // {"Point":{"x":1}}.
        return gson.toJson(Wrapper.wrap(input))
    }

    /**
     * The cast to T is unchecked. The result is an instance of whichever declared class matched
     * the key.
     */
    fun fromJsonString(input: String) : T {
        return gson
            .fromJson(
                input,
                Wrapper::class.java)
            .theWrappedValue as T
    }

    class Wrapper<T : Any>(val theWrappedValue: T) {

        companion object {
            fun <T : Any> wrap(state: T): Wrapper<T> {
                return Wrapper(state)
            }

            fun <T : Any> serializer(): JsonSerializer<Wrapper<T>> {

                return JsonSerializer<Wrapper<T>> { wrapper, type, context ->
                    // Gets the name of the class this is.
                    val key = wrapper.theWrappedValue::class.java.simpleName
                    // The value is serialized by its runtime class, so the fields of the concrete
                    // type are written.
                    val jsonElement = context.serialize(wrapper.theWrappedValue::class.java.cast(wrapper.theWrappedValue))
                    JsonObject().apply {
                        add(key, jsonElement)
                    }
                }
            }

            fun <T : Any> deserializer(declaredClasses: Array<Class<*>>): JsonDeserializer<Wrapper<T>> {

                // A root that is not a JSON object fails in asJsonObject before any key is
                // checked.
                return JsonDeserializer<Wrapper<T>> { element, type, context ->
                    val jsonObject = element?.asJsonObject
                        ?: throw Exception("Unable to get root JsonObject.")
                    val entrySet = jsonObject.entrySet()

                    // An empty object, or one with two or more keys, cannot name a single class,
                    // so it is rejected.
                    if (entrySet.size != 1) {
                        throw Exception("Expected exactly one element, but found: [${entrySet.size}].")
                    }

                    val entry = entrySet.first()
                        ?: throw Exception("Error getting the one element.")
                    val className = entry.key
                    val classBody = jsonObject.getAsJsonObject(className)
                        ?: throw Exception("Unable to get object for key '$className'.")

                    // Classes are tried in array order, and the first simple-name match ends the
                    // search. Two declared classes with the same simple name therefore cannot both
                    // be read back.
                    declaredClasses.forEach { clazz ->
                        if (className == clazz.simpleName) {
                            val value = context.deserialize<T>(classBody, clazz)
                            return@JsonDeserializer Wrapper.wrap(value)
                        }
                    }

                    // Reached only when no declared class has the key's simple name, for example a
                    // key written by a class left out of the constructor array.
                    throw Exception("Unable to deserialize jsonObject: Class not found: '$className'.")
                }
            }
        }
    }
}
