package com.google.firebase.encoders.h;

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
 * Writes JSON for {@link d_2}'s DataEncoder. A context stands for one JSON object: its add, nested
 * and inline calls write that object's fields. As a ValueEncoderContext it writes the one value a
 * ValueEncoder gives. The context d_2 makes writes the top-level value.
 */
final class e_2 implements ObjectEncoderContext, ValueEncoderContext {
    private final Writer a;
    private final Map<Class<?>, ObjectEncoder<?>> b;
    private final Map<Class<?>, ValueEncoder<?>> c;
    private final ObjectEncoder<Object> d;
    private final boolean e;
    // The object opened by nested(): closed before this object writes anything else.
    private e_2 f;
    // Whether this object has a field yet, so the next one follows a comma.
    private boolean g;

    e_2(Writer writer, Map<Class<?>, ObjectEncoder<?>> objectEncoders, Map<Class<?>, ValueEncoder<?>> valueEncoders,
            ObjectEncoder<Object> fallback, boolean ignoreNullValues) {
        this.a = writer;
        this.b = objectEncoders;
        this.c = valueEncoders;
        this.d = fallback;
        this.e = ignoreNullValues;
    }

    /**
     * Writes a value. Registered encoders come first; then strings, numbers, booleans, arrays and
     * collections (as JSON arrays), maps (as objects); anything else goes to the fallback. With
     * inObject an object's fields are written into this object (inline) instead of braces of
     * their own.
     */
    @SuppressWarnings("unchecked")
    e_2 h(Object obj, boolean inObject) throws IOException {
        if (obj == null) {
            this.a.write("null");
        } else if (this.c.get(obj.getClass()) != null) {
            ((ValueEncoder<Object>) this.c.get(obj.getClass())).encode(obj, this);
        } else if (this.b.get(obj.getClass()) != null || obj instanceof Map) {
            l((ObjectEncoder<Object>) this.b.get(obj.getClass()), obj, inObject);
        } else if (obj instanceof CharSequence) {
            add(obj.toString());
        } else if (obj instanceof Number || obj instanceof Boolean) {
            this.a.write(obj.toString());
        } else if (obj instanceof byte[]) {
            add((byte[]) obj);
        } else if (obj.getClass().isArray()) {
            this.a.write('[');
            for (int i = 0; i < Array.getLength(obj); i++) {
                if (i > 0) {
                    this.a.write(',');
                }
                h(Array.get(obj, i), false);
            }
            this.a.write(']');
        } else if (obj instanceof Collection) {
            this.a.write('[');
            boolean first = true;
            for (Object item : (Collection<?>) obj) {
                if (!first) {
                    this.a.write(',');
                }
                first = false;
                h(item, false);
            }
            this.a.write(']');
        } else {
            l(this.d, obj, inObject);
        }
        return this;
    }

    // Writes an object: its encoder's fields, or a map's entries when there is no encoder.
    private void l(ObjectEncoder<Object> encoder, Object obj, boolean inObject) throws IOException {
        e_2 context = inObject ? this : new e_2(this.a, this.b, this.c, this.d, this.e);
        if (!inObject) {
            this.a.write('{');
        }
        if (encoder != null) {
            encoder.encode(obj, context);
        } else {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
                context.add(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        if (!inObject) {
            context.k();
            this.a.write('}');
        }
    }

    /** Closes the writing: flushes the writer. */
    void p() throws IOException {
        this.a.flush();
    }

    // Starts a field: closes the nested object, if any, then writes the comma and the name.
    private void i(String name) throws IOException {
        k();
        if (this.g) {
            this.a.write(',');
        }
        this.g = true;
        add(name);
        this.a.write(':');
    }

    private void k() throws IOException {
        if (this.f != null) {
            this.f.k();
            this.a.write('}');
            this.f = null;
        }
    }

    @Override
    public e_2 add(String name, Object obj) throws IOException {
        if (obj == null && this.e) {
            return this;
        }
        i(name);
        return h(obj, false);
    }

    @Override
    public e_2 add(String name, double value) throws IOException {
        i(name);
        return add(value);
    }

    @Override
    public e_2 add(String name, int value) throws IOException {
        i(name);
        return add(value);
    }

    @Override
    public e_2 add(String name, long value) throws IOException {
        i(name);
        return add(value);
    }

    @Override
    public e_2 add(String name, boolean value) throws IOException {
        i(name);
        return add(value);
    }

    @Override
    public e_2 add(FieldDescriptor field, Object obj) throws IOException {
        return add(field.getName(), obj);
    }

    @Override
    public e_2 add(FieldDescriptor field, float value) throws IOException {
        i(field.getName());
        return add(value);
    }

    @Override
    public e_2 add(FieldDescriptor field, double value) throws IOException {
        return add(field.getName(), value);
    }

    @Override
    public e_2 add(FieldDescriptor field, int value) throws IOException {
        return add(field.getName(), value);
    }

    @Override
    public e_2 add(FieldDescriptor field, long value) throws IOException {
        return add(field.getName(), value);
    }

    @Override
    public e_2 add(FieldDescriptor field, boolean value) throws IOException {
        return add(field.getName(), value);
    }

    @Override
    public e_2 inline(Object obj) throws IOException {
        k();
        return h(obj, true);
    }

    @Override
    public e_2 nested(String name) throws IOException {
        i(name);
        this.a.write('{');
        this.f = new e_2(this.a, this.b, this.c, this.d, this.e);
        return this.f;
    }

    @Override
    public e_2 nested(FieldDescriptor field) throws IOException {
        return nested(field.getName());
    }

    @Override
    public e_2 add(String value) throws IOException {
        this.a.write('"');
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '"' || ch == '\\') {
                this.a.write('\\');
                this.a.write(ch);
            } else if (ch == '\n') {
                this.a.write("\\n");
            } else if (ch == '\r') {
                this.a.write("\\r");
            } else if (ch == '\t') {
                this.a.write("\\t");
            } else if (ch < 0x20) {
                this.a.write(String.format("\\u%04x", (int) ch));
            } else {
                this.a.write(ch);
            }
        }
        this.a.write('"');
        return this;
    }

    @Override
    public e_2 add(float value) throws IOException {
        this.a.write(Float.toString(value));
        return this;
    }

    @Override
    public e_2 add(double value) throws IOException {
        this.a.write(Double.toString(value));
        return this;
    }

    @Override
    public e_2 add(int value) throws IOException {
        this.a.write(Integer.toString(value));
        return this;
    }

    @Override
    public e_2 add(long value) throws IOException {
        this.a.write(Long.toString(value));
        return this;
    }

    @Override
    public e_2 add(boolean value) throws IOException {
        this.a.write(Boolean.toString(value));
        return this;
    }

    /** Writes the bytes as a Base64 string. */
    @Override
    public e_2 add(byte[] bytes) throws IOException {
        return add(Base64.encodeToString(bytes, Base64.NO_WRAP));
    }
}
