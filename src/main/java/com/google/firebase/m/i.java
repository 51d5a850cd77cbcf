package com.google.firebase.m;

/** Publishes the user-agent string naming the libraries in use and their versions. */
public interface i {
    String a();
}
