package belvabex;

import javax.swing.JFrame;

/**
 * Runs a script's code block in the background and its callback (if any) afterwards on the event thread.
 */
final class BackgroundTask extends BackgroundTask2
{
    private Runnable bg;
    private Runnable callback;

    BackgroundTask(JFrame[] frames, Runnable bg, Runnable callback)
    {
        super(frames);
        this.bg = bg;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground()
    {
        // bg runs off the event thread, so it must not touch Swing components directly.
        bg.run();
        return null;
    }

    @Override
    protected final void onSuccess(Object result)
    {
        // the callback is optional; with null nothing runs after the block.
        if (callback != null)
        {
            callback.run();
        }
    }
}
