package belvabex;

import javax.swing.JOptionPane;

/** Asks the user for a script's input (JSInterface.request); the answer goes to response[0]. */
final class RequestDialogTask implements Runnable
{
    private String[] response;
    private String message;

    RequestDialogTask(String[] response, String message)
    {
        this.response = response;
        this.message = message;
    }

    @Override
    public final void run()
    {
        // response[0] becomes null when the user cancels the dialog.
        response[0] = JOptionPane.showInputDialog(BelvaBex.mainFrame, message, "JavaScript Request",
                JOptionPane.QUESTION_MESSAGE);
    }
}
