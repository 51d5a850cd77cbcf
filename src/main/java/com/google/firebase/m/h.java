package com.google.firebase.m;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class h {

    public interface a_2<T> {
        String a(T source);
    }

    public static Component<?> a(String label, String value) {
        return Component.intoSet(g.a(label, value), g.class);
    }

    public static Component<?> b(String label, a_2<Context> extractor) {
        // The extractor runs when the container builds the component, using the Context it
        // supplies.
        return Component.intoSetBuilder(g.class).add(Dependency.required(Context.class)).factory(container -> g.a(label, extractor.a(container.get(Context.class)))).build();
    }
}
