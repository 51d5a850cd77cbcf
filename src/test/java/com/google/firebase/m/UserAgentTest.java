package com.google.firebase.m;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;

import java.util.Collections;

public class UserAgentTest {
    @Test
    public void publishesComponentVersionsThenRegisteredOnes() {
        i publisher = new ComponentRuntime(Runnable::run, Collections.emptyList(), h.a("fire-core", "19.5.0"), d_2.b())
                .get(i.class);

        assertEquals("fire-core/19.5.0", publisher.a());
        e_2.a().c("kotlin", "1.4.10");
        e_2.a().c("fire-fcm", "22.0.0");
        assertEquals("fire-core/19.5.0 kotlin/1.4.10 fire-fcm/22.0.0", publisher.a());
    }
}
