package belvabex;

import java.util.ArrayList;

public final class FileRecord {

    public String name;
    public String displayName;
    public String path;
    public String category;
    public boolean hasExif;
    public boolean hasIptc;
    public boolean hasXmp;
    public boolean hasSidecar;
    public ArrayList tags;
    public boolean isSettingsFile;

    public FileRecord(String name, String path, String displayName,
        String category, String exif, String iptc, String xmp,
        ArrayList tags, String sidecar) {
        this.name = name;
        this.path = path;
        this.displayName = displayName;
        this.category = category;
        hasExif = !exif.equals("-");
        hasIptc = !iptc.equals("-");
        hasXmp = !xmp.equals("-");
        hasSidecar = !sidecar.equals("-");
        this.tags = tags;
        isSettingsFile = (path.indexOf(".belvabex") != -1);
    }

    public final String toString() {
        return this.name;
    }

    public final boolean equals(Object obj) {
        boolean b = false;
        if (obj instanceof FileRecord) {
            FileRecord p = (FileRecord) obj;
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
