// Stand-in for macOS's com.apple.eawt API (absent on this host), only what belvabex.AppleServices calls: it keeps what it is given.
package com.apple.eawt;

import java.util.EventObject;

public abstract class AppEvent extends EventObject
{
    AppEvent()
    {
        super(Application.getApplication());
    }

    public static class QuitEvent extends AppEvent
    {
    }

    public static class AboutEvent extends AppEvent
    {
    }

    public static class PreferencesEvent extends AppEvent
    {
    }

    public static class FullScreenEvent extends AppEvent
    {
    }
}
