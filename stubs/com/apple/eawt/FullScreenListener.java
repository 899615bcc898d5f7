// Stand-in for macOS's com.apple.eawt API (absent on this host), only what belvabex.AppleServices calls: it keeps what it is given.
package com.apple.eawt;

import java.util.EventListener;

public interface FullScreenListener extends EventListener
{
    void windowEnteringFullScreen(AppEvent.FullScreenEvent event);

    void windowEnteredFullScreen(AppEvent.FullScreenEvent event);

    void windowExitingFullScreen(AppEvent.FullScreenEvent event);

    void windowExitedFullScreen(AppEvent.FullScreenEvent event);
}
