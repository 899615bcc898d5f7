/*
 * Holds the metadata of one file: its name, path, orientation, category and tags, plus flags
 * telling which embedded images it carries. Two records are equal when both name and path match,
 * and hashCode mixes the same two fields, so records behave consistently as keys in hash-based
 * collections.
 */
package belvabex;

import java.util.ArrayList;

public final class FileRecord {

    public String name;
    public String orientation;
    public String path;
    public String category;
    public boolean hasPreviewImage;
    public boolean hasJpgFromRaw;
    public boolean hasThumbnailImage;
    public boolean hasPicture;
    public ArrayList tags;
    public boolean isSettingsFile;

    public FileRecord(String name, String path, String orientation,
        String category, String previewImage, String jpgFromRaw, String thumbnailImage,
        ArrayList tags, String picture) {
        this.name = name;
        this.path = path;
        this.orientation = orientation;
        this.category = category;
        // Each image argument uses "-" to mark that image as absent; any other value sets the
        // matching flag.
        hasPreviewImage = !previewImage.equals("-");
        hasJpgFromRaw = !jpgFromRaw.equals("-");
        hasThumbnailImage = !thumbnailImage.equals("-");
        hasPicture = !picture.equals("-");
        this.tags = tags;
        // The record is flagged as a settings file when ".belvabex" appears anywhere in the path,
        // not only at its end.
        isSettingsFile = (path.indexOf(".belvabex") != -1);
    }

    public final String toString() {
        return this.name;
    }

    public final boolean equals(Object obj) {
        boolean b = false;
        if (obj instanceof FileRecord) {
            FileRecord p = (FileRecord) obj;
            // Only name and path are compared; orientation, category, tags and flags are ignored,
            // which keeps equals consistent with hashCode.
            b = p.name.equals(this.name) && p.path.equals(this.path);
        }
        return b;
    }

    public final int hashCode() {
        int hash = 7;
        hash = 11 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 11 * hash + (this.path != null ? this.path.hashCode() : 0);
        return hash;
    }
}
