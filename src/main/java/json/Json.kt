/*
 * Json holds the configuration and serializers module shared by string encoding and decoding
 * through a writer and a streaming lexer-decoder, and by conversion to and from JsonElement trees
 * through tree encoders and decoders. The companion object is itself a Json with default settings,
 * so calls such as Json.encodeToString need no instance.
 */
package json

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

public sealed class Json(internal val configuration: JsonConfiguration, public val serializersModule: SerializersModule) {

    /**
     * Defaults are strict: unknown keys, lenient syntax, trailing commas, comments and special
     * floats are rejected, and default-valued properties are not written.
     */
    public companion object : Json(
            JsonConfiguration(
                encodeDefaults = false,
                ignoreUnknownKeys = false,
                isLenient = false,
                allowStructuredMapKeys = false,
                prettyPrint = false,
                explicitNulls = true,
                prettyPrintIndent = "    ",
                coerceInputValues = false,
                useArrayPolymorphism = false,
                classDiscriminator = "type",
                allowSpecialFloatingPointValues = false,
                useAlternativeNames = true,
                decodeEnumsCaseInsensitive = false,
                allowTrailingComma = false,
                allowComments = false,
                classDiscriminatorMode = ClassDiscriminatorMode.POLYMORPHIC
            ),
            EmptySerializersModule()
        ) {}

    public fun <T> encodeToString(serializer: SerializationStrategy<T>, value: T): String {
        val result = StringJsonWriter()
        // The writer's buffer is borrowed from the shared pool and returned afterwards.
        result.array = CharArrayPool.take(128)
        try {
            encodeByWriter(this, result, serializer, value)
            return result.toString()
        } finally {
            CharArrayPool.release(result.array)
        }
    }

    public fun <T> decodeFromString(deserializer: DeserializationStrategy<T>, string: String): T {
        val lexer = StringJsonLexer(string, this)
        val input = StreamingJsonDecoder(this, WriteMode.OBJ, lexer, deserializer.descriptor, null)
        val result = input.decodeSerializableValue(deserializer)
        // Trailing text after one complete value makes the decode fail instead of being ignored.
        lexer.expectEof()
        return result
    }

    internal val cache = SerializerCache()

    public fun <T> encodeToJsonElement(serializer: SerializationStrategy<T>, value: T): JsonElement {
        lateinit var result: JsonElement
        // The callback stores the finished tree; reading result before it runs would throw, since
        // it is lateinit.
        val encoder = JsonTreeEncoder(this) { result = it }
        encoder.encodeSerializableValue(serializer, value)
        return result
    }

    public fun <T> decodeFromJsonElement(deserializer: DeserializationStrategy<T>, element: JsonElement): T {
        // The decoder is chosen by element shape: objects and arrays get tree decoders, literals
        // and JsonNull a primitive decoder.
        val decoder = when (element) {
            is JsonObject -> JsonTreeDecoder(this, element)
            is JsonArray -> JsonTreeListDecoder(this, element)
            is JsonLiteral, JsonNull -> JsonPrimitiveDecoder(this, element as JsonPrimitive, null)
        }
        return decoder.decodeSerializableValue(deserializer)
    }

    /**
     * Parsing is plain string decoding with the element serializer, so it keeps the same
     * strictness and end-of-input check.
     */
    public fun parseToJsonElement(string: String): JsonElement =
        decodeFromString(JsonElementSerializer, string)
}
