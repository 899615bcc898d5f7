/*
 * Busy indicator that a task starts before its dialog shows, stops when the task finishes, and
 * feeds status text.
 */
package belvabex;

public interface BusyPanel
{
    void start();

    void stop();

    void showMessage(String message);
}
