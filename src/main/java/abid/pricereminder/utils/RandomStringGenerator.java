package abid.pricereminder.utils;

import java.math.BigInteger;
import java.security.SecureRandom;

public class RandomStringGenerator implements StringGenerator {
    private SecureRandom random = new SecureRandom();

    @Override
    public String generate(int length) {
        // Random number below 2^length, written in base 32. The string length varies and is not
        // equal to length.
        return new BigInteger(length, random).toString(32);
    }
}
