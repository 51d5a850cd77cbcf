package com.google.firebase.encoders.h;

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
public final class d_2 implements com.google.firebase.encoders.config.EncoderConfig<d_2> {
    /**
     * Default fallback for types found in neither map; a builder method can replace it.
     */
    private static final ObjectEncoder<Object> a = a_2.a;
    private static final com.google.firebase.encoders.ValueEncoder<String> b = (value, context) -> context.add(value);
    private static final com.google.firebase.encoders.ValueEncoder<Boolean> c = (value, context) -> context.add(value);
    private static final b_2 d = new b_2();
    private final Map<Class<?>, ObjectEncoder<?>> e;
    private final Map<Class<?>, com.google.firebase.encoders.ValueEncoder<?>> f;
    private ObjectEncoder<Object> g;
    
    private boolean h;

    public d_2() {
        this.e = new HashMap();
        this.f = new HashMap();
        this.g = a;
        this.h = false;
        // Built-in value encoders. Registering an ObjectEncoder for one later removes it from f, so
        // the object encoder takes over.
        registerEncoder(String.class, b);
        registerEncoder(Boolean.class, c);
        registerEncoder(Date.class, d);
    }

    // Fallback used when no encoder is registered for a type.
    static void access$1100(Object obj, com.google.firebase.encoders.ObjectEncoderContext encoderContext) throws IOException {
        // getCanonicalName() is null for anonymous and local classes, so the message can read
        // "null".
        throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
    }

    public com.google.firebase.encoders.DataEncoder f() {
        return new com.google.firebase.encoders.DataEncoder() {
            @Override
            public void encode(Object obj, Writer writer) throws IOException {
                // Every call builds a new context from the builder's current maps, fallback and
                // flag.
                e_2 encoderContext = new e_2(writer, d_2.this.e, d_2.this.f, d_2.this.g, d_2.this.h);
                encoderContext.h(obj, false);
                encoderContext.p();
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

    public d_2 g(com.google.firebase.encoders.config.Configurator configurator) {
        configurator.configure(this);
        return this;
    }

    public d_2 h(boolean value) {
        this.h = value;
        return this;
    }

    @Override
    public <T> d_2 registerEncoder(Class<T> cls, ObjectEncoder<? super T> encoder) {
        // A class lives in at most one of e and f. The latest registration wins and evicts the
        // other kind.
        this.e.put(cls, encoder);
        this.f.remove(cls);
        return this;
    }

    public <T> d_2 registerEncoder(Class<T> cls, com.google.firebase.encoders.ValueEncoder<? super T> encoder) {
        this.f.put(cls, encoder);
        this.e.remove(cls);
        return this;
    }

    private static final class b_2 implements com.google.firebase.encoders.ValueEncoder<Date> {
        /**
         * Locale.US keeps ASCII digits whatever the device locale. The 'Z' is a literal, so it is
         * correct only because the zone is UTC. Example: new Date(0) gives
         * "1970-01-01T00:00:00.000Z".
         */
        private static final DateFormat a = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

        static {
            a.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void encode(Date date, ValueEncoderContext valueContext) throws IOException {
            valueContext.add(a.format(date));
        }
    }
}
