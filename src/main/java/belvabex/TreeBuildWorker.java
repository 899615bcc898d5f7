/*
 * Background task that calls BelvaBex.optionsChanged and then, on success, warns if the options
 * changed. It then installs the filter dialog panel's filters, copies them into preferences when
 * saving filters is on, and shows the current tree model.
 */
package belvabex;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

final class TreeBuildWorker extends BackgroundTask2
{
    private FilterDialogListener listener;

    TreeBuildWorker(FilterDialogListener listener, JFrame... frames)
    {
        super(frames);

        this.listener = listener;
    }

    @Override
    protected final Object doInBackground()
    {
        return BelvaBex.optionsChanged();
    }

    @Override
    protected final void onSuccess(Object result)
    {
        if ((Boolean) result)
        {
            JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Options changed. Tree build stopped.");
        }

        BelvaBex.setFilters(listener.panel.getFilters());
        // This changes only the in-memory preferences, and AppPrefs.save writes them to disk.
        if (AppPrefs.getInstance().isSaveFilters())
        {
            AppPrefs.getInstance().setFilters(BelvaBex.getFilters());
        }
        BelvaBex.showTreeModel(ImageTree.getTreeModel());
    }
}
