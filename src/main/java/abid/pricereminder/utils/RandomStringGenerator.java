package abid.pricereminder.utils;

import java.math.BigInteger;
import java.security.SecureRandom;

public class RandomStringGenerator implements StringGenerator {
    private SecureRandom random = new SecureRandom();

    @Override
    public String generate(int numBits) {
        // Random number below 2^numBits, written in base 32. The string length varies.
        return new BigInteger(numBits, random).toString(32);
    }
}
