// Stand-in for macOS's com.apple.eawt API (absent on this host), only what belvabex.AppleServices calls: it keeps what it is given.
package com.apple.eawt;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class FullScreenUtilities
{
    private static final Map<Window, Boolean> canFullScreen = new WeakHashMap<>();
    private static final Map<Window, List<FullScreenListener>> listeners = new WeakHashMap<>();

    private FullScreenUtilities()
    {
    }

    public static synchronized void setWindowCanFullScreen(Window window, boolean canFullScreen)
    {
        // Only stored; macOS enables the window's full-screen button.
        FullScreenUtilities.canFullScreen.put(window, Boolean.valueOf(canFullScreen));
    }

    public static synchronized void addFullScreenListenerTo(Window window, FullScreenListener listener)
    {
        listeners.computeIfAbsent(window, w -> new ArrayList<>()).add(listener);
    }
}
