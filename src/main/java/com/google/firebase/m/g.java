package com.google.firebase.m;

import java.util.Objects;

/**
 * A library's name and version, which the user-agent string names as "name/version". Two are equal
 * when both match, so a set holds each once.
 */
final class g {
    private final String name;
    private final String version;

    private g(String name, String version) {
        this.name = name;
        this.version = version;
    }

    static g a(String name, String version) {
        return new g(name, version);
    }

    String b() {
        return this.name;
    }

    String c() {
        return this.version;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof g && this.name.equals(((g) obj).name) && this.version.equals(((g) obj).version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.name, this.version);
    }
}
