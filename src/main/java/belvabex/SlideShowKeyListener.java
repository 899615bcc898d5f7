package belvabex;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** keys of the slideshow window: the arrows set the direction, any other key stops the show */
final class SlideShowKeyListener extends KeyAdapter {
    private ImageTree tree;
    private BackgroundTask2 task;

    /** random: the pointer is shown and the image can be zoomed; keys work the same either way */
    SlideShowKeyListener(ImageTree tree, boolean random, BackgroundTask2 task) {
        this.tree = tree;
        this.task = task;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // The arrows only set tree.forward and leave the show running. Every other key, Escape
        // included, stops it.
        switch (e.getKeyCode()) {
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_UP:
                tree.forward = false;
                break;
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_DOWN:
                tree.forward = true;
                break;
            default:
                SlideShowTask.stop(tree, task);
        }
    }
}
