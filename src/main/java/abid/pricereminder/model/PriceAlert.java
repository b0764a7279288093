package abid.pricereminder.model;

/**
 * An alert is either about a product or about a price.
 */
public class PriceAlert {

    public enum AlertType {
        PRODUCT,
        PRICE
    }

    private Long id;
    private String name;
    private String note;
    private AlertType type;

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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public AlertType getType() {
        return type;
    }

    public void setType(AlertType type) {
        this.type = type;
    }
}
