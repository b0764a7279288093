package abid.pricereminder.utils;

public interface StringGenerator {
    /**
     * Returns a string built from numBits random bits.
     */
    public String generate(int numBits);
}
