package com.google.firebase.m;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The app-wide registrar of library versions registered at run time, which {@link d_2} adds to
 * the versions of the components.
 */
public final class e_2 {
    private static final e_2 INSTANCE = new e_2();
    private final Set<g> versions = new LinkedHashSet<>();

    public static e_2 a() {
        return INSTANCE;
    }

    /** The versions registered so far, in the order of registration. */
    synchronized Set<g> b() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(this.versions));
    }

    public synchronized void c(String name, String version) {
        this.versions.add(g.a(name, version));
    }
}
