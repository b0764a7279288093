/*
 * Units a weight or size can be given in, each with a display symbol and a multiplier that
 * toBaseValue applies.
 */
package abid.pricereminder.model;

import java.math.BigDecimal;

public enum MeasureUnit {

    // Weight Measurements
    GRAMS("g", new BigDecimal(1)),
    /**
     * KILOGRAMS and LITRE use 1000, so toBaseValue turns 2 kg into 2000 and 1.5 l into 1500.0,
     * keeping the input's scale. Every other unit uses 1, so its value comes back unchanged and is
     * not converted into any other unit.
     */
    KILOGRAMS("kg", new BigDecimal(1000)),
    // Volume
    LITRE("l", new BigDecimal(1000)),
    MILLILITRE("ml", new BigDecimal(1)),
    // Weight British
    OUNCE("oz", new BigDecimal(1)),
    // British / U.S. Customary
    FL_OZ("fl oz", new BigDecimal(1)),
    POUND("lb", new BigDecimal(1)),
    PINT("pint", new BigDecimal(1)),
    GALLON("gal", new BigDecimal(1)),
    STONE("stone", new BigDecimal(1)),
    TON("ton", new BigDecimal(1)),
    // Area
    SQUARE_MM("mm^2", new BigDecimal(1)),
    SQUARE_CM("cm^2", new BigDecimal(1)),
    SQUARE_METER("m^2", new BigDecimal(1)),
    SQUARE_FEET("ft^2", new BigDecimal(1)),
    SQUARE_INCH("in^2", new BigDecimal(1)),
    // Electric
    WATTS("watt", new BigDecimal(1)),
    LUMENS("lumen", new BigDecimal(1)),
    JOULES("joules", new BigDecimal(1)),
    // Jewellery
    CARAT("kt", new BigDecimal(1)),
    // Miscellaneous
    CANDREEN("candreen", new BigDecimal(1)),
    CATTY("catty", new BigDecimal(1)),
    TAEL("tael", new BigDecimal(1)),
    PICUL("picul", new BigDecimal(1)),
    MACE("mace", new BigDecimal(1));

    private final String symbol;
    private final BigDecimal multiplier;

    MeasureUnit(String symbol, BigDecimal multiplier) {
        this.symbol = symbol;
        this.multiplier = multiplier;
    }

    public BigDecimal toBaseValue(BigDecimal value) {
        return value.multiply(multiplier);
    }

    public String getSymbol() {
        return symbol;
    }

    @Override
    public String toString() {
        // Returns the symbol, so string concatenation and list displays show kg rather than
        // KILOGRAMS.
        return symbol;
    }

    /**
     * Matches the constant name exactly and case-sensitively, not the symbol. "KILOGRAMS" finds a
     * unit, while "kg", "kilograms" or null returns null.
     */
    public static MeasureUnit fromName(String name) {
        for (MeasureUnit unit: values()) {
            if (unit.name().equals(name)) {
                return unit;
            }
        }
        return null;
    }
}
