/*
 * Background task that checks off the event thread whether the options changed. On success it
 * warns that the tree build stopped if they did, and in every case it applies the picker's current
 * value as the tags.
 */
package belvabex;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

final class PickerSettingsTask extends BackgroundTask2 {

    private PickerPanel picker;

    PickerSettingsTask(JFrame[] frames, PickerPanel pickerPanel) {
        super(frames);
        this.picker = pickerPanel;
    }

    @Override
    protected final Object doInBackground() {
        return BelvaBex.optionsChanged();
    }

    @Override
    protected final void onSuccess(Object result) {
        boolean optionsChanged = (Boolean) result;
        if (optionsChanged) {
            JOptionPane.showMessageDialog(BelvaBex.mainFrame,
                "Options changed. Tree build stopped.");
        }
        // This runs whether or not the options changed, and passes true as setTags' second
        // argument.
        BelvaBex.setTags(picker.getValue(), true);
    }
}
