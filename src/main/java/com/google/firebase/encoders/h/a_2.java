package com.google.firebase.encoders.h;

import com.google.firebase.encoders.ObjectEncoder;

/** Holds {@link d_2}'s default fallback encoder, which fails for every type it is given. */
final class a_2 {
    static final ObjectEncoder<Object> a = d_2::access$1100;

    private a_2() {
    }
}
