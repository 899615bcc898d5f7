package belvabex;

import java.io.Serializable;

/**
 * A Filter is part of a CustomTag, which in turn is part of the complete Custom Tags 
 * + Filters system.
 */
public class Filter implements Serializable {
    
    private static final long serialVersionUID = 1L;
    public String tag;
    /**
     * Cached split of tag on commas, so "Make,Model" gives "Make" and "Model". Assigning tag later
     * does not refresh this cache.
     */
    private String[] tags;
    public FilterCondition fc;
    public String value;
    public boolean matchAll;
    public boolean andWithPrevFilter;
    
    public Filter(String tag, FilterCondition fc, String value) {
        this.tag = tag;
        this.fc = fc;
        this.value = value;
        this.tags = AppUtils.split(tag, ',');
    }
    
    public final String[] getTags() {
        // Rebuilt here when null, so callers always get the split names.
        if (this.tags == null) {
            this.tags = AppUtils.split(this.tag, ',');
        }
        return this.tags;
    }
    
    @Override
    public String toString() {
        return tag + " " + fc + " " + value;
    }
}
