package abid.pricereminder.data;

/**
 * Basket filter on the done flag; null adds no condition.
 */
public class AlertQuery {

    /**
     * Boxed so that null can mean no filter, apart from true and false.
     */
    private Boolean done;

    public Boolean isDone() {
        return done;
    }
}
