package belvabex;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javafx.scene.control.Label;

/**
 * Watches the browser's load progress: the proxy hint label stays visible until loading makes progress,
 * then it is hidden and the listener removes itself.
 */
final class ProgressListener implements ChangeListener<Number>
{
    private Label label;

    ProgressListener(Label label)
    {
        this.label = label;
    }

    @Override
    public final void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
    {
        // 0 means loading has not started yet; the first positive value hides the label.
        if (newValue.doubleValue() > 0.0)
        {
            label.setVisible(false);
            // Unmanaged, the label also gives up its space in the layout.
            label.setManaged(false);
            // The listener runs only once.
            observable.removeListener(this);
        }
    }
}
