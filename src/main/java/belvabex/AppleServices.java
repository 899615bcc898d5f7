/*
 * Connects the main window to the macOS application services. The system Quit, About and
 * Preferences items are routed to BelvaBex, the dock icon is set, and the main frame is made
 * full-screen capable, with this object listening to its transitions. The full-screen callbacks
 * save and restore the frame's extended state and keep BelvaBex.fullScreen in step.
 */
package belvabex;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.FullScreenListener;
import com.apple.eawt.FullScreenUtilities;
import com.apple.eawt.PreferencesHandler;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

public class AppleServices
        implements AboutHandler, FullScreenListener, PreferencesHandler, QuitHandler
{
    private int savedWindowState;

    /**
     * Construct only after BelvaBex.mainFrame exists, since it is registered for full screen here.
     */
    public AppleServices()
    {
        Application.getApplication().setQuitHandler(this);
        Application.getApplication().setAboutHandler(this);
        Application.getApplication().setPreferencesHandler(this);

        Application.getApplication().setDockIconImage(AppUtils.loadIcon(this, "64x64.png", "").getImage());

        FullScreenUtilities.setWindowCanFullScreen(BelvaBex.mainFrame, true);
        FullScreenUtilities.addFullScreenListenerTo(BelvaBex.mainFrame, this);
    }

    @Override
    public void handleQuitRequestWith(AppEvent.QuitEvent evt, QuitResponse response)
    {
        // Cancels the system quit so that shutting down is left to BelvaBex.exit.
        response.cancelQuit();

        BelvaBex.exit();
    }

    @Override
    public void handleAbout(AppEvent.AboutEvent evt)
    {
        BelvaBex.showAbout();
    }

    public void toggleFullScreen(Window window)
    {
        Application.getApplication().requestToggleFullScreen(window);
    }

    @Override
    public void handlePreferences(AppEvent.PreferencesEvent evt)
    {
        BelvaBex.showPreferences();
    }

    @Override
    public void windowEnteringFullScreen(AppEvent.FullScreenEvent evt)
    {
        // Remembered here and restored by windowExitingFullScreen.
        savedWindowState = BelvaBex.mainFrame.getExtendedState();

       // Oracle runtimes get the frame sized to the default screen before the transition, and
       // other runtimes get it after, in windowEnteredFullScreen.
       if (System.getProperty("java.vendor").indexOf("Oracle") != -1)
       {
            Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();

            BelvaBex.mainFrame.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    @Override
    public void windowEnteredFullScreen(AppEvent.FullScreenEvent evt)
    {
        if (System.getProperty("java.vendor").indexOf("Oracle") == -1)
        {
            Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();

            BelvaBex.mainFrame.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        // Flipped once when entering completes and again when exiting starts, so one full cycle
        // returns it to its start value.
        BelvaBex.fullScreen = !BelvaBex.fullScreen;
    }

    @Override
    public void windowExitingFullScreen(AppEvent.FullScreenEvent evt)
    {
        BelvaBex.mainFrame.setExtendedState(savedWindowState);

        BelvaBex.fullScreen = !BelvaBex.fullScreen;
    }

    @Override
    public void windowExitedFullScreen(AppEvent.FullScreenEvent evt)
    {
    }
}
