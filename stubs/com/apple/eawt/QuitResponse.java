// Stand-in for macOS's com.apple.eawt API (absent on this host), only what belvabex.AppleServices calls: it keeps what it is given.
package com.apple.eawt;

public class QuitResponse
{
    private boolean cancelled;

    public void cancelQuit()
    {
        // Only sets a flag; macOS's version cancels the quit.
        cancelled = true;
    }
}
