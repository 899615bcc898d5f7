/*
 * List model for the metadata JLists, whose items can be replaced in one call through setItems.
 * setItems keeps the caller's list itself rather than a copy, so the model and the caller share
 * it. Elements are read back as Comparable, so they must implement it, as the String lines
 * ExifPane supplies do.
 */
package belvabex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * A simple, unsynchronized ListModel backed by a List.
 */
@SuppressWarnings("unchecked")
public class FastListModel extends AbstractListModel {
    
    private List list = new ArrayList();

    @Override
    public int getSize() {
        return list.size();
    }

    public final Comparable getItemAt(final int i) {
        return (Comparable) list.get(i);
    }

    public final void addItem(final Comparable obj) {
        final int i = list.size();
        list.add(obj);
        fireIntervalAdded(this, i, i);
    }

    public final void addItems(final Comparable[] array) {
        final List list = Arrays.asList(array);
        this.list.addAll(list);
        // The whole list is sorted after appending, so insertion order is not kept.
        Collections.sort(this.list);
        fireContentsChanged(this, 0, this.list.size());
    }
    
    public final void setItems(final List list2) {
        list = list2;
        fireContentsChanged(this, 0, list.size());
    }
    
    public final void removeItems(final Comparable[] array) {
        final List list = Arrays.asList(array);
        this.list.removeAll(list);
        fireContentsChanged(this, 0, this.list.size());
    }

    @Override
    public Object getElementAt(int index) {
        return getItemAt(index);
    }
}
