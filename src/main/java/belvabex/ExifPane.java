/*
 * Swing panel with three tabbed lists of metadata lines in the form "Name: value": the full
 * ExifTool list and two user lists filtered by tag-name sets loaded from the preferences. showTags
 * is the entry point. It extends the lines through buildTagList with an elapsed time and custom
 * tags, shows them in the ExifTool list, keeps them in allData and rebuilds the user lists from
 * them. The context-menu action classes change userTags or userTags2 and call the static
 * refreshUserLists, which reuses allData. getInstance creates the single instance lazily.
 */
package belvabex;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.pushingpixels.substance.api.SubstanceConstants;

/**
 * Panel containing the metadata tabs: ExifTool, User 1 and User 2.
 */
@SuppressWarnings({"serial", "CanBeFinal"})
public class ExifPane extends JPanel {

    // Tag names with their trailing colon, e.g. "ISO:". A line is shown in User 1 only when its
    // name with the colon is in this list.
    ArrayList userTags = new ArrayList();
    ArrayList userTags2 = new ArrayList();

    // Shared parser for DateTimeOriginal values, set once in the static initializer.
    private static DateFormat dateFormat;

    // The list last passed through buildTagList by showTags, which the user-list actions use to
    // rebuild the user tabs.
    List allData;
    JList allList;
    JList userList;
    JList userList2;

    // Created on the first getInstance call and then reused.
    private static ExifPane instance;

    private JTabbedPane tabbedPane;
    
    // Only read and written through getLoadedTag and setLoadedTag, and separate from
    // lastLoadedTag, which showTags sets.
    private FileRecord loadedTag;
    FileRecord lastLoadedTag;
    
    //=================================================================================
    private ExifPane() {

        setLayout(new BorderLayout());

        this.allList = new JList();
        this.userList = new JList();
        this.userList2 = new JList();

        // One renderer instance serves all three lists.
        SubstanceListRenderer renderer = new SubstanceListRenderer();
        this.allList.setCellRenderer(renderer);
        // Every list gets a FastListModel, and the casts in showTags and refreshUserLists depend
        // on this when they swap whole item lists with setItems.
        this.allList.setModel(new FastListModel());
        this.userList.setCellRenderer(renderer);
        this.userList.setModel(new FastListModel());
        this.userList2.setCellRenderer(renderer);
        this.userList2.setModel(new FastListModel());
        
        // Add tabs
        tabbedPane = new JTabbedPane();
        tabbedPane.putClientProperty("substancelaf.tabbedPaneContentBorderKind", SubstanceConstants.TabContentPaneBorderKind.SINGLE_FULL);
        tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);

        JScrollPane allScrollPane = new JScrollPane(allList);
        allScrollPane.setBorder(BorderFactory.createEmptyBorder());
        // The tab order fixes the indices 0, 1 and 2 that getSelectedTabIndex reports and that the
        // constructor restores from the preferences.
        tabbedPane.addTab("ExifTool", allScrollPane);
        
        JScrollPane userScrollPane = new JScrollPane(userList);
        userScrollPane.setBorder(BorderFactory.createEmptyBorder());
        tabbedPane.addTab("  User 1  ", userScrollPane);

        JScrollPane userScrollPane2 = new JScrollPane(userList2);
        userScrollPane2.setBorder(BorderFactory.createEmptyBorder());
        tabbedPane.addTab("  User 2 ", userScrollPane2);

        add(tabbedPane, BorderLayout.CENTER);

        ExifListMouseHandler exifHandler = new ExifListMouseHandler(this);
        this.allList.addMouseListener(exifHandler);

        UserListPopupHandler uhandler = new UserListPopupHandler(ExifPane.this);
        this.userList.addMouseListener(uhandler);

        UserList2PopupHandler uhandler2 = new UserList2PopupHandler(ExifPane.this);
        this.userList2.addMouseListener(uhandler2);

        // Stored lists replace the empty defaults only when present, so the fields stay non-null.
        if (AppPrefs.getInstance().getUserTags() != null) {
            this.userTags = AppPrefs.getInstance().getUserTags();
        }

        if (AppPrefs.getInstance().getUserTags2() != null) {
            this.userTags2 = AppPrefs.getInstance().getUserTags2();
        }

        // JTabbedPane throws if the stored index is outside -1 to 2.
        tabbedPane.setSelectedIndex(AppPrefs.getInstance().getSelectedExifTab());
    }
    
    //=================================================================================
    public final File promptSaveFile()
    {
        File file = null;
        // The native dialog is used only on macOS with the preference set, and every other case
        // uses Swing's chooser.
        if (AppPrefs.getInstance().isUseNativeChooser() && BelvaBex.isMac()) {
            FileDialog fileDialog = new FileDialog(BelvaBex.mainFrame, "Binary File");
            fileDialog.setMultipleMode(false);
            fileDialog.setMode(FileDialog.SAVE);
            fileDialog.setVisible(true);
            File[] files = fileDialog.getFiles();
            // An empty result means the dialog closed without a file, and the method returns null.
            if (files.length == 0) {
                // Canceled
                return null;
            }
            file = files[0];
            // Confirm overwrite?
            if (file.exists()) {
                String message = MessageFormat.format(
                        "The file \"{0}\" already exists!\nDo you want to replace it?", 
                        file.getName());
                int choice = JOptionPane.showConfirmDialog(BelvaBex.mainFrame, 
                        message, "Binary File", JOptionPane.YES_NO_OPTION, 
                        JOptionPane.WARNING_MESSAGE);
                if (choice != JOptionPane.YES_OPTION) {
                    // Canceled
                    return null;
                }
            }
        }
        else {
            // The wait cursor covers building the chooser and is reset after the modal dialog
            // returns.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setMultiSelectionEnabled(false);
            fileChooser.setApproveButtonText("Save");
            fileChooser.setDialogTitle("Binary File");
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            
            // modal
            int result = fileChooser.showSaveDialog(BelvaBex.mainFrame);
            
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            // Any result other than CANCEL_OPTION goes on to read the selected file.
            if (result == JFileChooser.CANCEL_OPTION) {
                // Canceled
                return null;
            }
            file = fileChooser.getSelectedFile();
        }
        return file;
    }

    //=================================================================================
    public final void setUserTags(ArrayList userTags) {

        // Null becomes an empty list, so the contains, add and remove calls in refreshUserLists
        // and the actions always have a list to work on.
        if (userTags != null) {
            this.userTags = userTags;
        } else {
            this.userTags = new ArrayList();
        }

    }

    //=================================================================================
    public final void setUserTags2(ArrayList userTags2) {

        if (userTags2 != null) {
            this.userTags2 = userTags2;
        } else {
            this.userTags2 = new ArrayList();
        }
    }

    //=================================================================================
    public final int getSelectedTabIndex() {
        return this.tabbedPane.getSelectedIndex();
    }

    //=================================================================================
    public final ArrayList getUserTags() {
        // Returns the live list, so changes made by the caller show in the pane on the next
        // refresh.
        return this.userTags;
    }

    //=================================================================================
    public final ArrayList getUserTags2() {
        return this.userTags2;
    }

    //=================================================================================
    public final String getTagValue(String tag) {

        String tagValue;

        // Scans the lines in order, and the colon in the prefix keeps "ISO" from matching
        // "ISOSetting: 3". "ISO: 200" returns "200", the first match wins, and null comes back
        // when no line matches.
        int lines = this.allList.getModel().getSize();

        for (int i = 0; i < lines; i++) {
            tagValue = (String) this.allList.getModel().getElementAt(i);

            if (tagValue.startsWith(tag + ":")) {
                return tagValue.substring(tagValue.indexOf(":") + 2);
            }
        }

        return null;
    }

    //=================================================================================
    public final ArrayList qualifyTagNames(ArrayList names) {

        String tagName;
        String tagValue;

        // Replaces each bare name in names, in place, with its full line, so ["ISO"] becomes
        // ["ISO: 200"]. Once replaced the bare name is gone, so a later line with the same name
        // leaves the entry alone. Names with no matching line stay bare, and the same list is
        // returned.
        int lines = this.allList.getModel().getSize();

        for (int i = 0; i < lines; i++) {
            tagValue = (String) this.allList.getModel().getElementAt(i);

            if (tagValue.indexOf(':') != -1) {
                tagName = tagValue.substring(0, tagValue.indexOf(':'));

                if (names.contains(tagName)) {
                    names.set(names.indexOf(tagName), tagValue);
                }
            }
        }

        return names;
    }

    //=================================================================================
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(300, 200);
    }

    //=================================================================================
    private void refreshUserLists(List list) {

        String item;
        String item_tag;
        int colon;

        // Both selections are cleared before the models are replaced.
        this.userList.clearSelection();
        this.userList2.clearSelection();

        ArrayList user = new ArrayList();
        ArrayList user2 = new ArrayList();

        Iterator items = list.iterator();

        while (items.hasNext()) {
            item = (String) items.next();

            colon = item.indexOf(':');

            if (colon != -1) {
                // The key keeps the colon (substring up to colon + 1) because the stored user tag
                // names end with it. Lines without a colon, such as the "---- BelvaBex ----"
                // marker, are never matched.
                item_tag = item.substring(0, colon + 1);

                if (this.userTags.contains(item_tag)) {
                    user.add(item);
                }

                if (this.userTags2.contains(item_tag)) {
                    user2.add(item);
                }
            }
        }

        Collections.sort(user);
        Collections.sort(user2);

        // The "-User" header goes first only when the list has entries, so a tab with no matches
        // stays empty.
        if (user.size() > 0) {
            user.add(0, "-User");
        }

        if (user2.size() > 0) {
            user2.add(0, "-User");
        }

        ((FastListModel) this.userList.getModel()).setItems(user);
        ((FastListModel) this.userList2.getModel()).setItems(user2);
    }

    //=================================================================================
    static {
        // The pattern matches the colon-separated date layout in which DateTimeOriginal values
        // appear.
        dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
    }
    
    //=================================================================================
    public static List buildTagList(List tags)
    {
        // Empty input is returned as is, so no marker, custom tag or elapsed time is added.
        if (tags.isEmpty()) {
            return tags;
        }
        String et = null;
        tags.add("---- BelvaBex ----");
        // The size is taken after the marker is appended. If nothing else is appended later the
        // size is unchanged, and the marker is removed at the end.
        int sz = tags.size();
        Iterator iter = tags.iterator();
        String item;
        // Compute the elapsed time from "DateTimeOriginal"
        while (iter.hasNext()) {
            // Only the first DateTimeOriginal line is used, and the loop stops there even when
            // parsing fails, leaving et null so no ElapsedTime line is added.
            item = (String) iter.next();
            if (item.startsWith("DateTimeOriginal:")) {
                item = item.substring(item.indexOf(':') + 2);
                try {
                    Date date = dateFormat.parse(item);
                    et = AppUtils.formatElapsedTime(date);
                }
                catch (ParseException ex) {}
                break;
            }
        }
        // Custom Tags?
        HashMap<String,ArrayList<CustomTagInfo>> customTags = AppPrefs.getInstance().getCustomTags();
        if (customTags != null) {
            ArrayList allTags = new ArrayList();
            Iterator<String> it = customTags.keySet().iterator();
            while (it.hasNext()) {
                allTags.add(it.next());
            }
            // Rank the available custom tags
            ArrayList<RankedLabel> availableCustomTags = BelvaBex.rankTags(allTags, false);
            // Iterate over the custom tags in rank-order
            Iterator<RankedLabel> iter2 = availableCustomTags.iterator();
            while (iter2.hasNext()) {
                String label = iter2.next().label;
                // filterTags collects the distinct tag names that any filter of any rule for this
                // label refers to, in order of first appearance, and filterValues holds the
                // matching value at the same index.
                ArrayList filterTags = new ArrayList();
                ArrayList filterValues = new ArrayList();
                // Push tags and values into filterTags/filterValues
                ArrayList<CustomTagInfo> infoList = customTags.get(label);
                for (CustomTagInfo customTagInfo : infoList) {
                    ArrayList<ArrayList<Filter>> perms;
                    if ((perms = customTagInfo.filters) != null) {
                        Iterator perm = perms.iterator();
                        while (perm.hasNext()) {
                            ArrayList<Filter> filters = (ArrayList<Filter>) perm.next();
                            for (Filter filter : filters) {
                                // getTags splits the filter's comma-separated tag field, so one
                                // filter can refer to several tags.
                                for (String tag : filter.getTags()) {
                                    if (!filterTags.contains(tag)) {
                                        filterTags.add(tag);
                                    }
                                }
                            }
                        }
                    }
                }
                // Populate filterValues
                for (String tag2 : (ArrayList<String>)filterTags) {
                    boolean added = false;
                    // The search also sees lines appended for earlier labels in this loop, so a
                    // rule can read a custom tag produced before it. For filterTags ["ISO",
                    // "Lens"] with only "ISO: 200" present, filterValues becomes ["200", "-"].
                    for (String tagData : (List<String>)tags) {
                        int colon;
                        if ((colon = tagData.indexOf(':')) != -1 
                                && tagData.substring(0, colon).equals(tag2)) 
                        {
                            // Add the value
                            added = true;
                            filterValues.add(tagData.substring(colon + 2));
                            break;
                        }
                    }
                    if (!added) {
                        // Tag not present
                        filterValues.add("-");
                    }
                }
                // Iterate over filters; the first match wins
                for (CustomTagInfo customTagInfo : infoList) {
                    // Rules are tried in list order, and the first whose filters evaluate to true
                    // ends the loop. A value starting with "=" is a script: the rest runs with the
                    // tag names and values, and its result is appended as "label: result" unless
                    // it is null, though the loop stops either way.
                    if (customTagInfo.value.startsWith("=")) {
                        String evaluation = BelvaBex.evaluateFilters(customTagInfo.filters, filterTags, filterValues);
                        if (Boolean.TRUE.equals(BelvaBex.evaluateExpression(evaluation))) {
                            Object o;
                            if ((o = BelvaBex.evaluateJavascript((String[]) filterTags.toArray(BelvaBex.EMPTY_STRINGS), (String[]) filterValues.toArray(BelvaBex.EMPTY_STRINGS), customTagInfo.value.substring(1))) != null) {
                                tags.add(label + ": " + o.toString());
                            }
                            break;
                        }
                    }
                    else {
                        String evaluation = BelvaBex.evaluateFilters(customTagInfo.filters, filterTags, filterValues);
                        if (Boolean.TRUE.equals(BelvaBex.evaluateExpression(evaluation))) {
                            // A value without "=" is appended literally, e.g. "Label: text".
                            tags.add(label + ": " + customTagInfo.value);
                            break;
                        }
                    }
                }
            }
        }
        // The elapsed time is appended after all custom tags, so it comes last.
        if (et != null) tags.add("ElapsedTime: " + et);
        if (sz == tags.size()) {
            tags.remove("---- BelvaBex ----");
        }
        return tags;
    }

    //=================================================================================
    // Entry-point for showing metadata for any file in the catalog
    //
    public final void showTags(List tags, FileRecord imageTag)
    {
        // Take a reference
        this.lastLoadedTag = imageTag;
        
        // Build the FastListModel items
        List finalTags = buildTagList(tags);
        
        // Clear the ExifTool list selection
        this.allList.clearSelection();
        
        // Set the items
        ((FastListModel) this.allList.getModel()).setItems(finalTags);
        
        // Reference the entire collection
        this.allData = finalTags;
        
        // Refresh the 2 "User" lists
        refreshUserLists(finalTags);
    }

    //=================================================================================
    public static synchronized ExifPane getInstance() {
        // Synchronized, so concurrent first calls still create only one pane.
        if (instance == null) {
            instance = new ExifPane();
        }
        return instance;
    }

    //=================================================================================
    public final FileRecord getLoadedTag() {
        return loadedTag;
    }

    //=================================================================================
    public final void setLoadedTag(FileRecord loadedTag) {
        this.loadedTag = loadedTag;
    }

    //=================================================================================
    static void exportBinaryTag(ExifPane pane, File file, String tagName) {
        // The tag name and file are handed to the task as given.
        new BinaryExportTask(pane, new JFrame[]{BelvaBex.mainFrame}, tagName, file).start();
    }

    //=================================================================================
    // Tag names of the selected list items, with or without the trailing colon
    static ArrayList<String> selectedTagNames(JList list, boolean withColon) {
        // Results follow the selection order and skip lines without a colon, such as the "-User"
        // header. "ISO: 200" yields "ISO:" with withColon and "ISO" without it.
        Object[] selections = list.getSelectedValues();
        ArrayList<String> tags = new ArrayList<>();
        for (int i = 0; i < selections.length; i++) {
            String item;
            int colon;
            if ((colon = (item = (String) selections[i]).indexOf(":")) != -1) {
                if (withColon) {
                    tags.add(item.substring(0, colon + 1));
                } else {
                    tags.add(item.substring(0, colon));
                }
            }
        }
        return tags;
    }

    //=================================================================================
    static void refreshUserLists(ExifPane pane, List list) {
        // Static bridge that lets the action classes trigger the private instance method.
        pane.refreshUserLists(list);
    }

    //=================================================================================
    static void removeTagsFromCatalog(ArrayList tags) {
        // The tags to remove are handed to a background task, with the main frame as its parent
        // window.
        new RemoveTagsTask(new JFrame[]{BelvaBex.mainFrame}, tags).start();
    }
}
