package belvabex;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFrame;

/**
 * Loads the image and the tags of the record selected in the tree and shows them; the tree's image map
 * keeps the image and its next and previous neighbours, preloaded.
 */
final class ImageLoadTask extends BackgroundTask2 {

    private ImageTree tree;
    private FileRecord rec, recNext, recPrev;
    private HashMap known;          // the tree's images when the task was made
    private BufferedImage image;
    private List tags;

    ImageLoadTask(ImageTree tree, JFrame[] frames, FileRecord rec, FileRecord recNext, FileRecord recPrev) {
        super(frames);
        this.tree = tree;
        this.rec = rec;
        this.recNext = recNext;
        this.recPrev = recPrev;
        // This is a copy taken now, so later changes to the tree's map do not reach the background
        // work.
        known = new HashMap(tree.imageMap);
    }

    @Override
    protected final Object doInBackground() throws IOException {
        Dimension size = ImagePanel.getInstance().getSize();
        // A panel not laid out yet has no size, so null is passed as the size.
        if (size.width <= 0 || size.height <= 0) {
            size = null;
        }
        // A failure on the main image ends the task in onError, while failures on the neighbours
        // are ignored.
        image = load(rec, size);
        tags = AppUtils.readExifData(new File(rec.path, rec.name));

        // the new image map: this image and its neighbours
        HashMap images = new HashMap();
        if (image != null) {
            images.put(rec, image);
        }
        preload(recNext, size, images);
        preload(recPrev, size, images);
        return images;
    }

    private BufferedImage load(FileRecord r, Dimension size) throws IOException {
        BufferedImage img = (BufferedImage) known.get(r);
        // An image the tree already held is reused instead of being read again.
        return img != null ? img : ImageTree.loadImage(r, size, "");
    }

    private void preload(FileRecord r, Dimension size, HashMap images) {
        if (r == null) {
            return;
        }
        try {
            BufferedImage img = load(r, size);
            if (img != null) {
                images.put(r, img);
            }
        } catch (Exception e) {
            // loaded again when selected
        }
    }

    @Override
    protected final void onSuccess(Object result) {
        // The map is replaced, not merged, so it holds only the shown image and its two
        // neighbours.
        tree.imageMap.clear();
        tree.imageMap.putAll((HashMap) result);
        MainPane.getInstance().setThumbnailMode(false);
        ImagePanel.getInstance().showImage(image, false, true, rec, true);
        ExifPane.getInstance().setLoadedTag(rec);
        ExifPane.getInstance().showTags(tags, rec);
    }

    @Override
    protected final void onError(Throwable e) {
        // Some exceptions have no message, and their toString at least names the type.
        AppUtils.showError(e, "Unable to load " + rec.name + ": "
                + (e.getMessage() != null ? e.getMessage() : e.toString()));
    }
}
