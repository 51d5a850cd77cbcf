/*
 * Gets the UserAgentPublisher from a ComponentRuntime that runs its work on the calling thread and
 * holds a fire-core version component. It checks that getUserAgent gives component versions first,
 * then versions added to the global registrar, in the order they were added. The second read shows
 * that versions registered after the publisher was obtained still appear.
 */
package com.google.firebase.platforminfo;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;

import java.util.Collections;

public class UserAgentTest {
    @Test
    public void publishesComponentVersionsThenRegisteredOnes() {
        UserAgentPublisher publisher = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                LibraryVersionComponent.create("fire-core", "19.5.0"), DefaultUserAgentPublisher.component())
                .get(UserAgentPublisher.class);

        assertEquals("fire-core/19.5.0", publisher.getUserAgent());
        GlobalLibraryVersionRegistrar.getInstance().registerVersion("kotlin", "1.4.10");
        GlobalLibraryVersionRegistrar.getInstance().registerVersion("fire-fcm", "22.0.0");
        assertEquals("fire-core/19.5.0 kotlin/1.4.10 fire-fcm/22.0.0", publisher.getUserAgent());
    }
}
