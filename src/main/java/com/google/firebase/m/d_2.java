package com.google.firebase.m;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class d_2 implements i {
    private final e_2 b;
    private final String a;

    d_2(Set<g> set, e_2 provider) {
        this.a = d(set);
        this.b = provider;
    }

    public static Component<i> b() {
        return Component.builder(i.class).add(Dependency.setOf(g.class)).factory(container -> new d_2(container.setOf(g.class), e_2.a())).build();
    }

    /**
     * Joins entries as "b/c" with single spaces and no trailing space. {x/1, y/2} gives "x/1 y/2",
     * and an empty set gives "". Order follows set iteration.
     */
    private static String d(Set<g> set) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<g> it = set.iterator();
        while (it.hasNext()) {
            g entry = it.next();
            stringBuilder.append(entry.b());
            stringBuilder.append('/');
            stringBuilder.append(entry.c());
            if (it.hasNext()) {
                stringBuilder.append(' ');
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public String a() {
        // The static part is built once. The provider's set is re-read on every call and joined
        // only when non-empty, so there is no trailing space.
        if (this.b.b().isEmpty()) {
            return this.a;
        }
        return this.a + ' ' + d(this.b.b());
    }
}
