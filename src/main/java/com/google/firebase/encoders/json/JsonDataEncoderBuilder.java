/*
 * Collects per-class encoders and options. build() then returns a DataEncoder that writes JSON
 * through JsonValueObjectEncoderContext. An object encoder writes the fields of a JSON object,
 * while a value encoder writes one bare value. The constructor preloads value encoders for String,
 * Boolean and Date. The built encoder passes these same maps by reference into each new context,
 * so encoders registered after build still take effect.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Provides a configurable {@link com.google.firebase.encoders.config.EncoderConfig} for creating
 * {@link com.google.firebase.encoders.DataEncoder} instances.
 */
public final class JsonDataEncoderBuilder implements com.google.firebase.encoders.config.EncoderConfig<JsonDataEncoderBuilder> {
    /**
     * Default fallback for types found in neither map.
     */
    private static final ObjectEncoder<Object> DEFAULT_FALLBACK_ENCODER = JsonDataEncoderBuilder::failForUnknownType;
    /**
     * context.add(String) quotes and escapes the text.
     */
    private static final com.google.firebase.encoders.ValueEncoder<String> STRING_ENCODER = (value, context) -> context.add(value);
    /**
     * Writes true or false without quotes.
     */
    private static final com.google.firebase.encoders.ValueEncoder<Boolean> BOOLEAN_ENCODER = (value, context) -> context.add(value);
    private static final TimestampEncoder TIMESTAMP_ENCODER = new TimestampEncoder();
    private final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    private final Map<Class<?>, com.google.firebase.encoders.ValueEncoder<?>> valueEncoders;
    private ObjectEncoder<Object> fallbackEncoder;
    
    /**
     * When true, add(name, obj) leaves out fields whose value is null. The primitive add overloads
     * are not affected.
     */
    private boolean ignoreNullValues;

    public JsonDataEncoderBuilder() {
        this.objectEncoders = new HashMap<>();
        this.valueEncoders = new HashMap<>();
        this.fallbackEncoder = DEFAULT_FALLBACK_ENCODER;
        this.ignoreNullValues = false;
        // Built-in value encoders. Registering an ObjectEncoder for one later removes it from
        // valueEncoders, so the object encoder takes over.
        registerEncoder(String.class, STRING_ENCODER);
        registerEncoder(Boolean.class, BOOLEAN_ENCODER);
        // Dates are written as RFC 3339 strings in UTC, not as numbers.
        registerEncoder(Date.class, TIMESTAMP_ENCODER);
    }

    // Fallback used when no encoder is registered for a type.
    private static void failForUnknownType(Object obj, com.google.firebase.encoders.ObjectEncoderContext encoderContext) throws IOException {
        // getCanonicalName() is null for anonymous and local classes, so the message can read
        // "null".
        throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
    }

    public com.google.firebase.encoders.DataEncoder build() {
        return new com.google.firebase.encoders.DataEncoder() {
            @Override
            public void encode(Object obj, Writer writer) throws IOException {
                // Every call builds a new context from the builder's current maps, fallback and
                // flag.
                JsonValueObjectEncoderContext encoderContext = new JsonValueObjectEncoderContext(writer, objectEncoders, valueEncoders,
                        fallbackEncoder, ignoreNullValues);
                // false gives the top-level object its own braces.
                encoderContext.add(obj, false);
                // Flushes the writer but does not close it, so the caller still owns it.
                encoderContext.close();
            }

            @Override
            public String encode(Object obj) {
                StringWriter writer = new StringWriter();
                try {
                    encode(obj, writer);
                } catch (IOException e) {
                    // A StringWriter does not throw.
                }
                return writer.toString();
            }
        };
    }

    public JsonDataEncoderBuilder configureWith(com.google.firebase.encoders.config.Configurator configurator) {
        // The configurator registers its encoders on this same builder, which is returned for
        // chaining.
        configurator.configure(this);
        return this;
    }

    public JsonDataEncoderBuilder ignoreNullValues(boolean value) {
        this.ignoreNullValues = value;
        return this;
    }

    @Override
    public <T> JsonDataEncoderBuilder registerEncoder(Class<T> cls, ObjectEncoder<? super T> encoder) {
        // A class lives in at most one of the two maps. The latest registration wins and evicts the
        // other kind.
        this.objectEncoders.put(cls, encoder);
        // Example: registering an ObjectEncoder for String.class drops STRING_ENCODER, and strings
        // are then written as JSON objects.
        this.valueEncoders.remove(cls);
        return this;
    }

    public <T> JsonDataEncoderBuilder registerEncoder(Class<T> cls, com.google.firebase.encoders.ValueEncoder<? super T> encoder) {
        this.valueEncoders.put(cls, encoder);
        this.objectEncoders.remove(cls);
        return this;
    }

    private static final class TimestampEncoder implements com.google.firebase.encoders.ValueEncoder<Date> {
        /**
         * Locale.US keeps ASCII digits whatever the device locale. The 'Z' is a literal, so it is
         * correct only because the zone is UTC. Example: new Date(0) gives
         * "1970-01-01T00:00:00.000Z".
         */
        private static final DateFormat rfc3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

        static {
            rfc3339.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void encode(Date date, ValueEncoderContext valueContext) throws IOException {
            // A null date never reaches this method, because add(Object, boolean) writes null
            // before any encoder lookup.
            valueContext.add(rfc3339.format(date));
        }
    }
}
