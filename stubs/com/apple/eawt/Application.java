// Stand-in for macOS's com.apple.eawt API (absent on this host), only what belvabex.AppleServices calls: it keeps what it is given.
package com.apple.eawt;

import java.awt.Image;
import java.awt.Window;

/**
 * Only stores the handlers, icon and window it is given, unlike macOS, where they drive the app
 * menu, Dock icon and full screen.
 */
public class Application
{
    private static Application instance;

    private AboutHandler aboutHandler;
    private PreferencesHandler preferencesHandler;
    private QuitHandler quitHandler;
    private Image dockIconImage;
    private Window fullScreenRequest;

    private Application()
    {
    }

    public static synchronized Application getApplication()
    {
        if (instance == null)
        {
            instance = new Application();
        }
        return instance;
    }

    public void setAboutHandler(AboutHandler handler)
    {
        aboutHandler = handler;
    }

    public void setPreferencesHandler(PreferencesHandler handler)
    {
        preferencesHandler = handler;
    }

    public void setQuitHandler(QuitHandler handler)
    {
        quitHandler = handler;
    }

    public void setDockIconImage(Image image)
    {
        dockIconImage = image;
    }

    public void requestToggleFullScreen(Window window)
    {
        fullScreenRequest = window;
    }
}
