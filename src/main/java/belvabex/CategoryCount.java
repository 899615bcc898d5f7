package belvabex;

/** a group of the tree and its number of entries, one bar of the category chart */
final class CategoryCount implements Comparable<CategoryCount> {
    final String name;
    final Integer count;

    CategoryCount(String name, Integer count) {
        this.name = name;
        this.count = count;
    }

    /** the largest count first, equal counts by name */
    @Override
    public int compareTo(CategoryCount other) {
        // Arguments are swapped for descending order, e.g. counts 5 and 3 put 5 first; a null
        // count or name throws.
        int result = other.count.compareTo(this.count);
        return result != 0 ? result : this.name.compareTo(other.name);
    }
}
