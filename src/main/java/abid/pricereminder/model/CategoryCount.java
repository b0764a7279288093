/*
 * Tallies how often a category occurs, starting at 1 when created and growing through increment.
 */
package abid.pricereminder.model;

public class CategoryCount implements Comparable {

    private Category category;
    private int count;

    @Override
    public int compareTo(Object other) {
        return compareWithCount((CategoryCount) other);
    }

    public CategoryCount(Category category) {
        this.category = category;
        count = 1;
    }

    public Category getCategory() {
        return category;
    }

    public void increment() {
        count++;
    }

    /**
     * Puts higher counts first and breaks ties by category name; e.g. this count 5 against 2
     * returns 2 - 5 = -3, so the 5 sorts ahead.
     */
    public int compareWithCount(CategoryCount other) {
        int diff = count - other.count;
        return diff == 0 ? category.compareByName(other.getCategory()) : (other.count - count);
    }

    @Override
    public String toString() {
        return category + "=" + count;
    }
}
