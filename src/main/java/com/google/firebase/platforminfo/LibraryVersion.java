/*
 * A value type for one name and version pair, made only through create and compared by both
 * fields.
 */
package com.google.firebase.platforminfo;

import java.util.Objects;

/**
 * A library's name and version, which the user-agent string names as "name/version". Two are equal
 * when both match, so a set holds each once.
 */
final class LibraryVersion {
    private final String name;
    private final String version;

    private LibraryVersion(String name, String version) {
        this.name = name;
        this.version = version;
    }

    static LibraryVersion create(String name, String version) {
        return new LibraryVersion(name, version);
    }

    String getLibraryName() {
        return this.name;
    }

    String getVersion() {
        return this.version;
    }

    @Override
    public boolean equals(Object obj) {
        // The same name with another version is a separate entry, so {x/1, x/2} keeps both and the
        // user agent lists "x/1 x/2".
        return obj instanceof LibraryVersion && this.name.equals(((LibraryVersion) obj).name) && this.version.equals(((LibraryVersion) obj).version);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so hashed sets find equal entries.
        return Objects.hash(this.name, this.version);
    }
}
