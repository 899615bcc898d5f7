// Stand-in for macOS's com.apple.eawt API (absent on this host), only what belvabex.AppleServices calls: it keeps what it is given.
package com.apple.eawt;

public interface AboutHandler
{
    void handleAbout(AppEvent.AboutEvent event);
}
