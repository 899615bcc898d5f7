package belvabex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** a click on the slideshow panel stops the show */
final class SlideShowMouseListener extends MouseAdapter {
    private ImageTree tree;
    private boolean random;
    private BackgroundTask2 task;

    /** random: the pointer is shown and the image can be dragged, so only a click without a drag stops */
    SlideShowMouseListener(ImageTree tree, boolean random, BackgroundTask2 task) {
        this.tree = tree;
        this.random = random;
        this.task = task;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Without random, a press stops the show at once, before any release.
        if (!random) {
            SlideShowTask.stop(tree, task);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // With random, dragging produces no click, so moving the image keeps the show running.
        if (random) {
            SlideShowTask.stop(tree, task);
        }
    }
}
