/*
 * Writes JSON for JsonDataEncoderBuilder. add(Object, boolean) chooses how each value is written,
 * and output goes straight to one shared Writer. Each JSON object gets a fresh context, whose
 * active flag places the commas. Every field goes through startField, which first closes any
 * object still open from nested(). nested() writes an opening brace and returns a child context
 * whose closing brace comes later: when the parent starts another field, inlines, or doEncode
 * finishes. Every context shares the builder's maps, fallback and null flag.
 */
package com.google.firebase.encoders.json;

import android.util.Base64;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Writes JSON for {@link JsonDataEncoderBuilder}'s DataEncoder. A context stands for one JSON object: its add, nested
 * and inline calls write that object's fields. As a ValueEncoderContext it writes the one value a
 * ValueEncoder gives. The context JsonDataEncoderBuilder makes writes the top-level value.
 */
final class JsonValueObjectEncoderContext implements ObjectEncoderContext, ValueEncoderContext {
    private final Writer writer;
    private final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    private final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    private final ObjectEncoder<Object> fallbackEncoder;
    private final boolean ignoreNullValues;
    // The object opened by nested(): closed before this object writes anything else.
    private JsonValueObjectEncoderContext childContext;
    // Whether this object has a field yet, so the next one follows a comma.
    private boolean active;

    JsonValueObjectEncoderContext(Writer writer, Map<Class<?>, ObjectEncoder<?>> objectEncoders, Map<Class<?>, ValueEncoder<?>> valueEncoders,
            ObjectEncoder<Object> fallback, boolean ignoreNullValues) {
        this.writer = writer;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallback;
        this.ignoreNullValues = ignoreNullValues;
    }

    /**
     * Writes a value. Registered encoders come first; then strings, numbers, booleans, arrays and
     * collections (as JSON arrays), maps (as objects); anything else goes to the fallback. With
     * inObject an object's fields are written into this object (inline) instead of braces of
     * their own.
     */
    @SuppressWarnings("unchecked")
    JsonValueObjectEncoderContext add(Object obj, boolean inObject) throws IOException {
        // null is always written as null here. ignoreNullValues acts only in add(String, Object).
        if (obj == null) {
            this.writer.write("null");
        } else if (this.valueEncoders.get(obj.getClass()) != null) {
            ((ValueEncoder<Object>) this.valueEncoders.get(obj.getClass())).encode(obj, this);
        } else if (this.objectEncoders.get(obj.getClass()) != null || obj instanceof Map) {
            // Both maps are looked up by the exact runtime class, so a subclass of a registered
            // type falls through to the checks below. A Map with no encoder reaches doEncode with
            // a null encoder, and its entries are written instead.
            doEncode((ObjectEncoder<Object>) this.objectEncoders.get(obj.getClass()), obj, inObject);
        } else if (obj instanceof CharSequence) {
            // Any other CharSequence, for example a StringBuilder, is quoted and escaped like a
            // String.
            add(obj.toString());
        } else if (obj instanceof Number || obj instanceof Boolean) {
            // Written unquoted through toString, for example Integer 42 as 42.
            this.writer.write(obj.toString());
        } else if (obj instanceof byte[]) {
            // Caught before the general array case, so bytes become a Base64 string and not an
            // array of numbers.
            add((byte[]) obj);
        } else if (obj.getClass().isArray()) {
            // Other arrays, primitive ones included, are read through reflection: int[]{1,2} gives
            // [1,2]. Each element is added with inObject false, so objects get their own braces.
            this.writer.write('[');
            for (int i = 0; i < Array.getLength(obj); i++) {
                if (i > 0) {
                    this.writer.write(',');
                }
                add(Array.get(obj, i), false);
            }
            this.writer.write(']');
        } else if (obj instanceof Collection) {
            // Elements come out in the collection's iteration order.
            this.writer.write('[');
            boolean first = true;
            for (Object item : (Collection<?>) obj) {
                if (!first) {
                    this.writer.write(',');
                }
                first = false;
                add(item, false);
            }
            this.writer.write(']');
        } else {
            // With the default fallback this throws EncodingException naming the class.
            doEncode(this.fallbackEncoder, obj, inObject);
        }
        return this;
    }

    // Writes an object: its encoder's fields, or a map's entries when there is no encoder.
    private void doEncode(ObjectEncoder<Object> encoder, Object obj, boolean inObject) throws IOException {
        // Inline encoding reuses this context so its fields share this object's comma state.
        // Otherwise a fresh context starts with active false, so its first field has no comma.
        JsonValueObjectEncoderContext context = inObject ? this : new JsonValueObjectEncoderContext(this.writer,
                this.objectEncoders, this.valueEncoders, this.fallbackEncoder, this.ignoreNullValues);
        if (!inObject) {
            this.writer.write('{');
        }
        if (encoder != null) {
            encoder.encode(obj, context);
        } else {
            // Keys go through String.valueOf, so an Integer key 1 becomes "1" and a null key
            // becomes "null". Null values are dropped when ignoreNullValues is set.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
                context.add(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        if (!inObject) {
            // Closes any object the encoder left open through nested() before this object's own
            // brace. Example: nested("a") with no further field gives {"a":{}}.
            context.maybeUnNest();
            this.writer.write('}');
        }
    }

    /** Closes the writing: flushes the writer. */
    void close() throws IOException {
        // Only flushes. JsonDataEncoderBuilder calls it after the top-level add.
        this.writer.flush();
    }

    // Starts a field: closes the nested object, if any, then writes the comma and the name.
    private void startField(String name) throws IOException {
        // Closing the child first puts its brace before the comma: nested("a") then add("b", 1)
        // gives "a":{...},"b":1.
        maybeUnNest();
        if (this.active) {
            this.writer.write(',');
        }
        this.active = true;
        // The field name is escaped like any other string.
        add(name);
        this.writer.write(':');
    }

    private void maybeUnNest() throws IOException {
        if (this.childContext != null) {
            // The recursion closes the deepest open object first, so each level's brace lands in
            // order.
            this.childContext.maybeUnNest();
            this.writer.write('}');
            this.childContext = null;
        }
    }

    @Override
    public JsonValueObjectEncoderContext add(String name, Object obj) throws IOException {
        // A skipped field writes neither a comma nor a name, because startField is not reached.
        if (obj == null && this.ignoreNullValues) {
            return this;
        }
        startField(name);
        return add(obj, false);
    }

    @Override
    public JsonValueObjectEncoderContext add(String name, double value) throws IOException {
        // The primitive field overloads never skip, whatever ignoreNullValues says.
        startField(name);
        return add(value);
    }

    @Override
    public JsonValueObjectEncoderContext add(String name, int value) throws IOException {
        startField(name);
        return add(value);
    }

    @Override
    public JsonValueObjectEncoderContext add(String name, long value) throws IOException {
        startField(name);
        return add(value);
    }

    @Override
    public JsonValueObjectEncoderContext add(String name, boolean value) throws IOException {
        startField(name);
        return add(value);
    }

    @Override
    public JsonValueObjectEncoderContext add(FieldDescriptor field, Object obj) throws IOException {
        return add(field.getName(), obj);
    }

    @Override
    public JsonValueObjectEncoderContext add(FieldDescriptor field, float value) throws IOException {
        // There is no add(String, float), so the float field calls startField itself.
        startField(field.getName());
        return add(value);
    }

    @Override
    public JsonValueObjectEncoderContext add(FieldDescriptor field, double value) throws IOException {
        return add(field.getName(), value);
    }

    @Override
    public JsonValueObjectEncoderContext add(FieldDescriptor field, int value) throws IOException {
        return add(field.getName(), value);
    }

    @Override
    public JsonValueObjectEncoderContext add(FieldDescriptor field, long value) throws IOException {
        return add(field.getName(), value);
    }

    @Override
    public JsonValueObjectEncoderContext add(FieldDescriptor field, boolean value) throws IOException {
        return add(field.getName(), value);
    }

    @Override
    public JsonValueObjectEncoderContext inline(Object obj) throws IOException {
        // Closes a nested object first, so the inlined fields land in this object and not in the
        // child.
        maybeUnNest();
        return add(obj, true);
    }

    @Override
    public JsonValueObjectEncoderContext nested(String name) throws IOException {
        // Every field for the returned child has to be added before the next call on this context,
        // since that call writes the child's closing brace.
        startField(name);
        this.writer.write('{');
        this.childContext = new JsonValueObjectEncoderContext(this.writer, this.objectEncoders, this.valueEncoders,
                this.fallbackEncoder, this.ignoreNullValues);
        return this.childContext;
    }

    @Override
    public JsonValueObjectEncoderContext nested(FieldDescriptor field) throws IOException {
        return nested(field.getName());
    }

    @Override
    public JsonValueObjectEncoderContext add(String value) throws IOException {
        this.writer.write('"');
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            // A quote or backslash gets a backslash in front: a"b is written as "a\"b".
            if (ch == '"' || ch == '\\') {
                this.writer.write('\\');
                this.writer.write(ch);
            } else if (ch == '\n') {
                this.writer.write("\\n");
            } else if (ch == '\r') {
                this.writer.write("\\r");
            } else if (ch == '\t') {
                this.writer.write("\\t");
            } else if (ch < 0x20) {
                this.writer.write(String.format("\\u%04x", (int) ch));
            } else {
                this.writer.write(ch);
            }
        }
        this.writer.write('"');
        return this;
    }

    @Override
    public JsonValueObjectEncoderContext add(float value) throws IOException {
        // Float.toString writes 1.0f as 1.0, and very large or small values in exponent form such
        // as 1.0E10.
        this.writer.write(Float.toString(value));
        return this;
    }

    @Override
    public JsonValueObjectEncoderContext add(double value) throws IOException {
        this.writer.write(Double.toString(value));
        return this;
    }

    @Override
    public JsonValueObjectEncoderContext add(int value) throws IOException {
        this.writer.write(Integer.toString(value));
        return this;
    }

    @Override
    public JsonValueObjectEncoderContext add(long value) throws IOException {
        this.writer.write(Long.toString(value));
        return this;
    }

    @Override
    public JsonValueObjectEncoderContext add(boolean value) throws IOException {
        this.writer.write(Boolean.toString(value));
        return this;
    }

    /** Writes the bytes as a Base64 string. */
    @Override
    public JsonValueObjectEncoderContext add(byte[] bytes) throws IOException {
        // NO_WRAP keeps the encoding on one line without line breaks: bytes {1,2,3} become "AQID".
        return add(Base64.encodeToString(bytes, Base64.NO_WRAP));
    }
}
