package abid.pricereminder.utils;

public interface StringGenerator {
    /**
     * Returns a string built from length random units.
     */
    public String generate(int length);
}
