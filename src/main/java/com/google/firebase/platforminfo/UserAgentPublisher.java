/*
 * The type DefaultUserAgentPublisher.component() registers its implementation under.
 */
package com.google.firebase.platforminfo;

/** Publishes the user-agent string naming the libraries in use and their versions. */
public interface UserAgentPublisher {
    String getUserAgent();
}
