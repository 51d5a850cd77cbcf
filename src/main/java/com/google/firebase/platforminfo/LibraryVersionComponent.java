/*
 * Factories for container components that each add one LibraryVersion to the set
 * DefaultUserAgentPublisher depends on. create takes a fixed version, and fromContext reads the
 * version from the app Context.
 */
package com.google.firebase.platforminfo;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class LibraryVersionComponent {

    public interface VersionExtractor<T> {
        String extract(T source);
    }

    /**
     * The LibraryVersion object is built right away, when this method is called.
     */
    public static Component<?> create(String label, String value) {
        return Component.intoSet(LibraryVersion.create(label, value), LibraryVersion.class);
    }

    public static Component<?> fromContext(String label, VersionExtractor<Context> extractor) {
        // The extractor runs when the container builds the component, using the Context it
        // supplies.
        return Component.intoSetBuilder(LibraryVersion.class).add(Dependency.required(Context.class)).factory(container -> LibraryVersion.create(label, extractor.extract(container.get(Context.class)))).build();
    }
}
