package belvabex;

/**
 * Filter conditions like "ends with", OR the much more powerful "Javascript".
 * 
 * The Custom Tags & Filters system keeps one in the fc field of each Filter.
 */
public enum FilterCondition {
    
    /**
     * Java serializes enum constants by name, so renaming a constant breaks stored filters.
     * Changing a label does not.
     */
    CONTAINS("Contains"),
    DOESNT_CONTAIN("Doesn't Contain"),
    IS("Is"),
    ISNT("Isn't"),
    STARTS_WITH("Starts With"),
    ENDS_WITH("Ends With"),
    JAVASCRIPT("Javascript Expression");

    private static final long serialVersionUID = 1L;

    private String label;

    private FilterCondition(String label) {
        this.label = label;
    }

    @Override
    public final String toString() {
        return label;
    }
    
}
