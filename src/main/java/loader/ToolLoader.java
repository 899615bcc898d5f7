package loader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import belvabex.BelvaBex;

/**
 * Launcher helper: the program's version, and the tools bundled with it (a zip resource
 * /&lt;app&gt;/&lt;resource&gt;) unpacked into the data folder.
 */
public final class ToolLoader
{
    private static final String VERSION = "2.46";

    private static ToolLoader instance;

    private ToolLoader()
    {
    }

    /**
     * Built on first call; synchronized so two threads never make two instances.
     */
    public static synchronized ToolLoader get()
    {
        if (instance == null)
        {
            instance = new ToolLoader();
        }
        return instance;
    }

    public String getVersion()
    {
        return VERSION;
    }

    /**
     * Unpacks the bundled zip /app/resource into the data folder and returns the path of the tool:
     * the entry named as the zip (e.g. "exiftool" or "exiftool.exe" for "exiftool.zip"), else its first file.
     */
    public synchronized String extract(String app, String resource) throws IOException
    {
        // The leading slash makes the path absolute on the class path, not relative to this
        // package.
        InputStream in = ToolLoader.class.getResourceAsStream("/" + app + "/" + resource);
        if (in == null)
        {
            throw new IOException(resource + " is not bundled with " + app);
        }
        File dir = new File(BelvaBex.appDataDir);
        // Only a ".zip" suffix is dropped: "exiftool.zip" looks for "exiftool" or "exiftool.exe",
        // while "tool.jar" looks for "tool.jar".
        String toolName = resource.endsWith(".zip") ? resource.substring(0, resource.length() - 4) : resource;
        File tool = null;
        File first = null;
        // Entries are written under the data folder in zip order, and a file already there is
        // overwritten.
        ZipInputStream zip = new ZipInputStream(in);
        try
        {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null;)
            {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory())
                {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made even when the zip lists no directory entry for them.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try
                {
                    // Reading stops at the end of the current entry, so each file gets only its
                    // own bytes.
                    for (int n; (n = zip.read(buffer)) > 0;)
                    {
                        out.write(buffer, 0, n);
                    }
                }
                finally
                {
                    out.close();
                }
                if (first == null)
                {
                    first = file;
                }
                // The first match wins; a later entry of the same name is still written but not
                // returned.
                if (tool == null && (file.getName().equals(toolName) || file.getName().equals(toolName + ".exe")))
                {
                    tool = file;
                }
            }
        }
        finally
        {
            zip.close();
        }
        // With no entry named as the zip, the first file written is taken as the tool.
        if (tool == null)
        {
            tool = first;
        }
        if (tool == null)
        {
            throw new IOException(resource + " holds no file");
        }
        // Unpacked files lose their permission bits, so the tool is marked runnable before its
        // path is handed out.
        tool.setExecutable(true);
        return tool.getAbsolutePath();
    }
}
