/*
 * Writes keywords into image files in the background, with one ExifTool run per file.
 * doInBackground gathers the FileRecords, either from the buttons in items or from every file
 * under root. It builds one shared argument list from op and the comma-separated keywords, then
 * runs ExifTool with each file's path appended in turn. The count of successes and the list of
 * failed paths are kept in fields, and onSuccess reports them afterwards.
 */
package belvabex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import lorbefen.UserCancelException;

/** adds (op 1), removes (op 2) or replaces (op 0) the IPTC keywords of files with ExifTool */
final class KeywordUpdateTask extends BackgroundTask2 {
    private List items;
    private DefaultMutableTreeNode root;
    private String keywords;
    private int op;
    private int updated;
    /**
     * Paths whose ExifTool run returned non-zero; a failure does not stop the loop.
     */
    private ArrayList failures = new ArrayList();

    /** the files: the image buttons in items, or when root is given all files under it */
    KeywordUpdateTask(JFrame[] frames, List items, DefaultMutableTreeNode root, String keywords, int op) {
        super(true, frames);
        this.items = items;
        this.root = root;
        this.keywords = keywords;
        this.op = op;
    }

    @Override
    protected Object doInBackground() throws IOException {
        ArrayList records = new ArrayList();
        if (root != null) {
            ImageTree.collectFiles(records, root);
        } else {
            for (ImageButton ib : (List<ImageButton>) items) {
                records.add(ib.getRecord());
            }
        }
        // "-keywords=" first clears the list, later "=" values make the new one
        ArrayList args = new ArrayList();
        // For example, keywords "a,b" with op 0 give -keywords= -keywords=a -keywords=b, while op
        // 1 gives -keywords+=a -keywords+=b and op 2 gives -keywords-=a -keywords-=b.
        if (op == 0) {
            args.add("-keywords=");
        }
        for (String keyword : AppUtils.split(keywords, ',')) {
            args.add((op == 1 ? "-keywords+=" : op == 2 ? "-keywords-=" : "-keywords=") + keyword);
        }
        // Without backups, ExifTool is told to overwrite the original file instead of keeping a
        // copy of it.
        if (!AppPrefs.getInstance().isBackup()) {
            args.add("-overwrite_original");
        }
        for (FileRecord rec : (ArrayList<FileRecord>) records) {
            // A cancel is noticed only between files, so the run in progress always completes.
            throwIfCancelled();
            String path = new File(rec.path, rec.name).getAbsolutePath();
            showStatus(path);
            args.add(path);
            ExecResult result = AppUtils.runExifTool((String[]) args.toArray(new String[args.size()]));
            // The path is taken off again so the next file reuses the same keyword arguments.
            args.remove(args.size() - 1);
            if (result.returnCode == 0) {
                updated++;
            } else {
                failures.add(path);
            }
        }
        return null;
    }

    @Override
    protected void onSuccess(Object result) {
        StringBuilder msg = new StringBuilder("Keywords updated in ").append(updated).append(" file(s).");
        if (failures.size() > 0) {
            msg.append("\n\nExifTool could not update ").append(failures.size()).append(" file(s), e.g.\n")
                    .append(failures.get(0));
        }
        JOptionPane.showMessageDialog(BelvaBex.mainFrame, msg.toString(), "Keywords",
                failures.size() > 0 ? JOptionPane.WARNING_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
    }

    @Override
    protected void onError(Throwable e) {
        // A cancel by the user is passed over without an error dialog.
        if (!(e instanceof UserCancelException)) {
            AppUtils.showError(e, "The keywords could not be updated.");
        }
    }
}
