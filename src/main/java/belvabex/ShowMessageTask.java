package belvabex;

import javax.swing.JOptionPane;

/** Shows a script's message over the main window (JSInterface.showMessage). */
final class ShowMessageTask implements Runnable
{
    private String message;

    ShowMessageTask(String message)
    {
        this.message = message;
    }

    @Override
    public final void run()
    {
        // The dialog is modal, so run() returns only once the user has closed it.
        JOptionPane.showMessageDialog(BelvaBex.mainFrame, message);
    }
}
