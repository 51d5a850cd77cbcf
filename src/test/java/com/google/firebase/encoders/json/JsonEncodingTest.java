/*
 * Checks the encoder built by JsonDataEncoderBuilder with one type registered, Node, which a
 * lambda writes as "name" and "value". Nested Nodes, a list, an int array, a map, a Date and nulls
 * all come out inline as JSON. An object of a type with no encoder makes encode throw.
 */
package com.google.firebase.encoders.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoderContext;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

public class JsonEncodingTest {
    static final class Node {
        final String name;
        final Object value;

        Node(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    private final JsonDataEncoderBuilder builder = new JsonDataEncoderBuilder().registerEncoder(Node.class,
            (Node node, ObjectEncoderContext context) -> context.add("name", node.name).add("value", node.value));

    @Test
    public void encodesObjectsThroughRegisteredEncodersAsJson() {
        // The value field is typed Object, so the expected text shows how each runtime kind is
        // written: the list and the int array as arrays, the map as an object, and null as null.
        Node node = new Node("a\"b", Arrays.asList(new Node("d", new Date(0)), new int[] {1, 2}, null,
                new Node("n", null), Collections.singletonMap("k", true)));

        // The expected text pins two details: the quote inside the name is escaped as \", and
        // Date(0) is written as an ISO-8601 UTC string with milliseconds.
        assertEquals("{\"name\":\"a\\\"b\",\"value\":[{\"name\":\"d\",\"value\":\"1970-01-01T00:00:00.000Z\"},"
                + "[1,2],null,{\"name\":\"n\",\"value\":null},{\"k\":true}]}", builder.build().encode(node));
        // Ignoring nulls drops null fields; a null in an array stays.
        assertEquals("{\"name\":\"a\\\"b\",\"value\":[{\"name\":\"d\",\"value\":\"1970-01-01T00:00:00.000Z\"},"
                + "[1,2],null,{\"name\":\"n\"},{\"k\":true}]}", builder.ignoreNullValues(true).build().encode(node));
    }

    @Test
    public void unregisteredTypeFailsInTheFallback() {
        // Object has no registered encoder, so encode ends in the fallback and throws an
        // EncodingException that names the class.
        EncodingException e = assertThrows(EncodingException.class, () -> builder.build().encode(new Object()));
        assertEquals("Couldn't find encoder for type java.lang.Object", e.getMessage());
    }
}
