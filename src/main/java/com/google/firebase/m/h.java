package com.google.firebase.m;

import android.content.Context;

import com.google.firebase.components.m;
import com.google.firebase.components.t;

public class h {

    public interface a_2<T> {
        String a(T source);
    }

    public static m<?> a(String label, String value) {
        return m.g(g.a(label, value), g.class);
    }

    public static m<?> b(String label, a_2<Context> extractor) {
        // The extractor runs when the container builds the component, using the Context it
        // supplies.
        return m.h(g.class).b(t.i(Context.class)).f(container -> g.a(label, extractor.a(container.get(Context.class)))).d();
    }
}
