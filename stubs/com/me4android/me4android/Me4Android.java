/*
 * Stand-in for the Me4Android runtime's resource helper, which no registry serves. It hands back
 * the class's own resource stream, as MicroEmulator's class loader serves the MIDlet's resources.
 */
package com.me4android.me4android;

import java.io.InputStream;

public final class Me4Android {

    public static InputStream getResourceAsStream(Class cls, String name) {
        return cls.getResourceAsStream(name);
    }
}
