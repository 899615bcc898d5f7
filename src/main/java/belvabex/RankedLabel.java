/*
 * Pairs a display label with an Integer rank. Instances sort by rank alone, and toString returns
 * the label so it displays as-is.
 */
package belvabex;

public final class RankedLabel implements Comparable {

    String label;
    private Integer rank;

    public RankedLabel(String label, Integer index) {
        this.label = label;
        this.rank = index;
    }

    public final int compareTo(Object b) {
        return rank.compareTo(((RankedLabel) b).rank);
    }

    public final String toString() {
        return label;
    }
}
