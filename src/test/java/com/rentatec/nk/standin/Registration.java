package com.rentatec.nk.standin;

import java.lang.reflect.Field;

/** Test-only switch of the engine stand-in's kernel ID check. */
public final class Registration {
    private Registration() {
    }

    public static void accept(boolean accepted) throws Exception {
        Field field = KernelEngine.class.getDeclaredField("registrationAccepted");
        field.setAccessible(true);
        field.setBoolean(null, accepted);
    }
}
