/*
 * Builds a user-agent string from two sources: the library versions the component container
 * collects into a set, and the versions registered at run time in the global registrar. The first
 * set is joined once, in the constructor. The registrar's versions are read and joined again on
 * each getUserAgent call. component() passes the container's set and the registrar singleton to
 * the constructor, so instances normally come from the container.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class DefaultUserAgentPublisher implements UserAgentPublisher {
    private final GlobalLibraryVersionRegistrar gamesSDKRegistrar;
    private final String javaSDKVersionUserAgent;

    /**
     * The set is read only here, so the component part of the string never changes after
     * construction.
     */
    DefaultUserAgentPublisher(Set<LibraryVersion> set, GlobalLibraryVersionRegistrar registrar) {
        this.javaSDKVersionUserAgent = toUserAgent(set);
        this.gamesSDKRegistrar = registrar;
    }

    public static Component<UserAgentPublisher> component() {
        return Component.builder(UserAgentPublisher.class).add(Dependency.setOf(LibraryVersion.class)).factory(container -> new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance())).build();
    }

    /**
     * Joins entries as "name/version" with single spaces and no trailing space. {x/1, y/2} gives
     * "x/1 y/2", and an empty set gives "". Order follows set iteration.
     */
    private static String toUserAgent(Set<LibraryVersion> set) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<LibraryVersion> it = set.iterator();
        while (it.hasNext()) {
            LibraryVersion entry = it.next();
            stringBuilder.append(entry.getLibraryName());
            stringBuilder.append('/');
            stringBuilder.append(entry.getVersion());
            if (it.hasNext()) {
                stringBuilder.append(' ');
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public String getUserAgent() {
        // The static part is built once. The registrar's set is re-read on every call and joined
        // only when non-empty, so there is no trailing space.
        if (this.gamesSDKRegistrar.getRegisteredVersions().isEmpty()) {
            return this.javaSDKVersionUserAgent;
        }
        // Example: component part "x/1" and registered {g/3} give "x/1 g/3". With an empty
        // component set the result starts with a space, as in " g/3".
        return this.javaSDKVersionUserAgent + ' ' + toUserAgent(this.gamesSDKRegistrar.getRegisteredVersions());
    }
}
