package belvabex;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

final class TreeBuildWorker extends BackgroundTask2
{
    private FilterDialogListener options;

    TreeBuildWorker(FilterDialogListener options, JFrame... frames)
    {
        super(frames);

        this.options = options;
    }

    @Override
    protected final Object doInBackground()
    {
        return BelvaBex.optionsChanged();
    }

    @Override
    protected final void onSuccess(Object obj)
    {
        if ((Boolean) obj)
        {
            JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Options changed. Tree build stopped.");
        }

        BelvaBex.setFilters(options.panel.getFilters());
        if (AppPrefs.getInstance().isSaveFilters())
        {
            AppPrefs.getInstance().setFilters(BelvaBex.getFilters());
        }
        BelvaBex.showTreeModel(ImageTree.getTreeModel());
    }
}
