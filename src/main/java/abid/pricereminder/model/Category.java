/*
 * A named category with a Long id. Ordering, equality and hashing all use the name alone, so two
 * categories with the same name but different ids are equal and compare as 0. The name must be set
 * before any of these is called.
 */
package abid.pricereminder.model;

public class Category implements Comparable {

    private Long id;
    private String name;

    @Override
    public int compareTo(Object other) {
        return compareByName((Category) other);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Category) {
            Category that = (Category) obj;
            return name.equals(that.getName());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public int compareByName(Category category) {
        return name.compareTo(category.getName());
    }

}
