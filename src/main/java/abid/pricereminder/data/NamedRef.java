package abid.pricereminder.data;

/**
 * Category lookup by id and/or name; a null field adds no condition.
 */
public class NamedRef {

    /**
     * There is no setter for id, so only the name can be set.
     */
    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
