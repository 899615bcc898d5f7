// Stand-in for the Java 8 class com.sun.awt.AWTUtilities (removed in Java 11) that StartupTask, RoundedCornerListener and Substance 7.3 call.
package com.sun.awt;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Shape;
import java.awt.Window;

public final class AWTUtilities
{
    public enum Translucency
    {
        PERPIXEL_TRANSPARENT, TRANSLUCENT, PERPIXEL_TRANSLUCENT
    }

    private AWTUtilities()
    {
    }

    public static boolean isTranslucencySupported(Translucency translucency)
    {
        if (GraphicsEnvironment.isHeadless())
        {
            return false;
        }
        GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        return device.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.valueOf(translucency.name()));
    }

    public static void setWindowShape(Window window, Shape shape)
    {
        window.setShape(shape);
    }
}
