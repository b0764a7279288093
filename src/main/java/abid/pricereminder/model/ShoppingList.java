package abid.pricereminder.model;

/**
 * A named list with a note; its type tells a current bill from one kept in history.
 */
public class ShoppingList {

    public enum ListType {
        BILL, BILL_HISTORY
    }

    private Long id;
    private String name;
    private String note;
    private ListType type;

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

    public ListType getType() {
        return type;
    }

    public void setType(ListType type) {
        this.type = type;
    }
}
