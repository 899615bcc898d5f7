package belvabex;

import javax.script.Invocable;
import javax.script.ScriptEngine;

/**
 * The script host (BelvaBex.eventHub): runs the user's JavaScript from the preferences and calls its
 * event functions (e.g. onLoadSettings, onBuildCatalog). The engine is used under its own lock.
 */
public abstract class ScriptEngineBase
{
    protected ScriptEngine engine;

    /**
     * Builds the engine and stores it in engine; getEngine relies on it being set here.
     */
    protected abstract void setup();

    /** A fresh engine: the script's globals, commands and image painter are gone. */
    public final synchronized void reset()
    {
        // The script's registered menu items and painter go away with the old engine.
        BelvaBex.customMenuItems.clear();
        ImagePanel.getInstance().setPainter(null);
        setup();
    }

    /** Runs the preferences' script, with JSInterface reachable from it. */
    public final void reload()
    {
        String js = AppPrefs.getInstance().getJs();
        // An empty script runs nothing and leaves the engine untouched.
        if (js == null || js.trim().isEmpty())
        {
            return;
        }
        ScriptEngine e = getEngine();
        if (e == null)
        {
            return;
        }
        // Reload and fireEvent lock the engine itself, so a script and an event never run at the
        // same time.
        synchronized (e)
        {
            try
            {
                // JSInterface is defined before the user's script so that the script can use it at
                // its top level.
                e.eval("var JSInterface = Java.type('belvabex.JSInterface');");
                e.eval(js);
            }
            catch (Exception ex)
            {
                // Errors are shown to the user, never thrown to the caller.
                AppUtils.showError(ex, "JavaScript error: " + ex.getMessage());
            }
        }
    }

    /** Calls the script's global function of that name when it has one. */
    public final void fireEvent(String name)
    {
        ScriptEngine e = getEngine();
        if (e == null)
        {
            return;
        }
        synchronized (e)
        {
            // Event functions are optional, so a missing one is ignored silently.
            try
            {
                ((Invocable) e).invokeFunction(name);
            }
            catch (NoSuchMethodException ex)
            {
                // the script has no such function
            }
            catch (Exception ex)
            {
                AppUtils.showError(ex, "JavaScript error in " + name + ": " + ex.getMessage());
            }
        }
    }

    private synchronized ScriptEngine getEngine()
    {
        if (engine == null)
        {
            // setup may leave engine null; then the callers do nothing.
            setup();
        }
        return engine;
    }
}
