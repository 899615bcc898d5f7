/*
 * Runs the check off the event thread and then reports the result. doInBackground reads the first
 * three lines from the configured address, or from a fixed default when none is set, and stores
 * the second line as the address for the next check. onSuccess compares the first line with a
 * version string built into the code. It then either offers to open the third line in a browser,
 * shows that line in a message, or reports that nothing is new. onError shows a generic failure
 * dialog.
 */
package belvabex;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Performs an update check to see if a new version of BelvaBex is released. Info about the latest version is read
 * from a version file at the update URL.
 */
final class UpdateCheckTask extends BackgroundTask2 {

    UpdateCheckTask(JFrame... frames) {
        super(frames);
    }

    protected final Object doInBackground() throws IOException {
        URL updateURL;
        String infoURL = AppPrefs.getInstance().getUpdateCheckUrl();
        if (infoURL == null) {
            infoURL = "http://www.update-host.example/belvabex/version.txt";
        }
        updateURL = new URL(infoURL);
        BufferedReader reader = new BufferedReader(new InputStreamReader(updateURL.openStream()));
        // Line layout: the version is at index 0, the next check address at 1 and the details page
        // at 2; each line is trimmed.
        String[] ar = new String[3];
        try {
            ar[0] = reader.readLine().trim();
            ar[1] = reader.readLine().trim();
            ar[2] = reader.readLine().trim();
        } finally {
            reader.close();
        }
        // Saved during the background step, before onSuccess runs, whether or not an update turns
        // out to be available.
        AppPrefs.getInstance().setUpdateCheckUrl(ar[1]);
        return ar;
    }

    @Override
    protected final void onSuccess(Object result) {
        String[] ar = (String[]) result;
        // Any difference from the built-in string counts as an update.
        if (!"2.46".equals(ar[0])) {
            // The browser is offered only when a Desktop exists and supports BROWSE; otherwise the
            // page address is shown as text.
            if (BelvaBex.desktop != null && BelvaBex.desktop.isSupported(
                Desktop.Action.BROWSE)) {
                if (JOptionPane.showConfirmDialog(BelvaBex.mainFrame,
                    "Update " + ar[0] + " is available. " +
                    "Do you want to visit the web page?",
                    "New Update", JOptionPane.YES_NO_OPTION) ==
                    JOptionPane.YES_OPTION) {
                    try {
                        // A failure to open the page is printed and otherwise ignored.
                        BelvaBex.desktop.browse(new URL(ar[2]).toURI());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                JOptionPane.showMessageDialog(BelvaBex.mainFrame,
                    "Update " + ar[0] + " is available. See " + ar[2] +
                    " for details.", "New Update",
                    JOptionPane.PLAIN_MESSAGE);
            }
        } else {
            JOptionPane.showMessageDialog(BelvaBex.mainFrame,
                "No updates available.", "Update Check",
                JOptionPane.PLAIN_MESSAGE);
        }
    }

    @Override
    protected final void onError(Throwable caught) {
        JOptionPane.showMessageDialog(BelvaBex.mainFrame,
            "Unable to check for updates. " + "Please try again later.",
            "Error", JOptionPane.ERROR_MESSAGE);
    }
}
