/*
 * A named store with a Long id. Natural ordering compares names case-sensitively, and equals is
 * not overridden, so two Store objects are equal only when they are the same instance.
 */
package abid.pricereminder.model;

public class Store implements Comparable {

    private Long id;
    private String name;

    @Override
    public int compareTo(Object other) {
        return compareByName((Store) other);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int compareByName(Store other) {
        return name.compareTo(other.name);
    }
}
