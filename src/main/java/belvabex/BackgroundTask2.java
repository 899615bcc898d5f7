/*
 * Runs one unit of work off the event thread behind a busy indicator, one task at a time. start()
 * counts the task as active and hands a TaskStarter to the shared static TaskQueue, which runs
 * queued starters in order on a background thread. The starter shows a modal busy dialog or
 * blocking glass panes on the event thread, calls doInBackground(), and waits for any worker
 * threads added with addTask(). It then posts a TaskFinisher, which calls onSuccess or onError and
 * then afterDone on the event thread. The static busy, blocking, signalled and activeCount fields
 * are shared by all tasks and coordinate this hand-off across the helper classes.
 */
package belvabex;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

import lorbefen.BlockingGlassPane;
import lorbefen.UserCancelException;

public abstract class BackgroundTask2
{
    boolean interactive;
    Object result;
    JDialog busyDialog;
    BusyPanel busyPanel;
    Window owner;
    boolean useDialog;
    /**
     * Tasks started but not yet finished: start() raises it and TaskFinisher lowers it, hiding the
     * glass panes only when it reaches zero.
     */
    static volatile int activeCount;
    static boolean signalled;
    private static TaskQueue queue;
    static volatile boolean busy;
    static boolean blocking;
    boolean cancellable;
    volatile boolean cancelled;
    volatile boolean failed;
    JButton cancelButton;
    BusyPanel glassPanePainter;
    public ArrayList threads;
    boolean running;
    public final Object threadLock;
    public int startedCount;
    public int maxThreads;
    JFrame[] frames;

    /**
     * Glass-pane form with no dialog; TaskDialogShower reads frames[0], so at least one frame is
     * expected.
     */
    public BackgroundTask2(final JFrame ... frames)
    {
        super();
        this.interactive = true;
        this.threadLock = new Object();
        this.useDialog = false;
        this.frames = frames;
    }

    /**
     * Dialog form: a modal, undecorated busy dialog over the first frame, with a Cancel button
     * when cancellable is true.
     */
    public BackgroundTask2(final boolean cancellable, final JFrame ... frames)
    {
        super();
        this.interactive = true;
        this.threadLock = new Object();
        this.frames = frames;
        this.useDialog = true;
        this.cancellable = cancellable;
    }

    protected abstract Object doInBackground()
                     throws Exception;

    protected void onSuccess(final Object result)
    {
    }

    protected void afterDone()
    {
    }

    protected void onError(final Throwable e)
    {
        e.printStackTrace();
    }

    public final void showStatus(final String message)
    {
        EventQueue.invokeLater(new TaskStatusUpdater(this, message));
    }

    public final void start()
    {
        running = true;
        // The count rises before queuing, so a finisher of an earlier task that runs in the
        // meantime sees a nonzero count and leaves the panes up.
        ++BackgroundTask2.activeCount;
        final Runnable task = new TaskStarter(this);
        synchronized (queue.lock)
        {
            // When idle, a new queue thread starts with this task; otherwise the task waits in
            // pending and is later run on the thread already working.
            if (!queue.running)
            {
                queue.running = true;
                queue.dispatch(task, null);
            }
            else
            {
                queue.pending.add(task);
            }
        }
    }

    /**
     * Installs a BlockingGlassPane on any frame that lacks one and sets its painter; it only
     * paints, and visibility is switched by TaskDialogShower and TaskFinisher.
     */
    protected final void setBusyPanel(final BusyPanel busyPanel)
    {
        this.glassPanePainter = busyPanel;
        for (final JFrame window : this.frames)
        {
            if (!(window.getGlassPane() instanceof BlockingGlassPane))
            {
                window.setGlassPane(new BlockingGlassPane());
            }
            ((BlockingGlassPane)window.getGlassPane()).setPainter(busyPanel);
            window.getGlassPane().repaint();
        }
    }

    public final void setNonInteractive()
    {
        // Without a dialog, a non-interactive task shows no glass panes when it starts.
        this.interactive = false;
    }

    public static void onCancelPressed()
    {
    }

    public final void throwIfCancelled()
    {
        // Meant to be polled from the background work; once cancel() or the Cancel button sets the
        // flag, it throws UserCancelException, which TaskStarter passes to onError if it escapes
        // doInBackground.
        try
        {
            if (this.cancelled)
            {
                throw new UserCancelException();
            }
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    // rethrows the given throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T
    {
        // The cast is erased, so the throwable leaves unchanged whatever its type; the return type
        // lets callers write throw sneakyThrow(t).
        throw (T)t;
    }

    public final void cancel()
    {
        this.cancelled = true;
    }

    public final synchronized void addTask(final ThreadTask task)
    {
        // Only creates a thread that runs the task through a TaskWorker and appends it; nothing is
        // started here. Names follow list order: the first is BST Thread [0].
        if (this.threads == null)
        {
            this.threads = new ArrayList();
        }
        final Runnable delegate = new TaskWorker(this, task);
        final Thread thread = new Thread(delegate, "BST Thread [" + this.threads.size() + "]");
        this.threads.add(thread);
    }

    public final boolean awaitCompletion()
    {
        // With no workers added, returns at once.
        if (this.threads == null)
        {
            return this.running;
        }
        synchronized (this.threadLock)
        {
            // Waits until every listed thread has started or a failure clears running. TaskWorker
            // notifies threadLock after each start and on failure; interrupts are ignored and the
            // wait goes on.
            while (this.running && this.startedCount < this.threads.size())
            {
                try
                {
                    this.threadLock.wait();
                }
                catch (InterruptedException ex) {}
            }
        }
        for (Thread thread : (ArrayList<Thread>)this.threads)
        {
            try
            {
                // Joining a thread that never started returns at once.
                thread.join();
            }
            catch (InterruptedException ex2) {}
        }
        this.threads.clear();
        return this.running;
    }

    public static boolean isBusy()
    {
        return BackgroundTask2.busy;
    }

    static {
        queue = new TaskQueue();
    }
}
