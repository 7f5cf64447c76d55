/*
 * Stand-in for the JDK's former com.sun.awt.AWTUtilities (gone since Java 11), which
 * GLSplashScreen looks up by name to fade its window: the opacity goes to Window.setOpacity.
 */
package com.sun.awt;

import java.awt.Window;

public class AWTUtilities {

    public static void setWindowOpacity(Window window, float opacity) {
        window.setOpacity(opacity);
    }
}
