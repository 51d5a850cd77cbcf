/*
 * Holds one process-wide, ordered set of library versions that callers add to at run time and the
 * publisher reads. Both methods lock the same instance, so reads and writes from different threads
 * don't interleave.
 */
package com.google.firebase.platforminfo;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The app-wide registrar of library versions registered at run time, which
 * {@link DefaultUserAgentPublisher} adds to the versions of the components.
 */
public final class GlobalLibraryVersionRegistrar {
    private static final GlobalLibraryVersionRegistrar INSTANCE = new GlobalLibraryVersionRegistrar();
    private final Set<LibraryVersion> versions = new LinkedHashSet<>();

    public static GlobalLibraryVersionRegistrar getInstance() {
        return INSTANCE;
    }

    /** The versions registered so far, in the order of registration. */
    synchronized Set<LibraryVersion> getRegisteredVersions() {
        // Returns a read-only copy, so callers can iterate without the lock and can't change the
        // registry.
        return Collections.unmodifiableSet(new LinkedHashSet<>(this.versions));
    }

    public synchronized void registerVersion(String name, String version) {
        this.versions.add(LibraryVersion.create(name, version));
    }
}
