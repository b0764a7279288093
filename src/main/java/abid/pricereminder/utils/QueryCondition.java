/*
 * Holds one column condition for building queries: a column, a value, an operator whose toString
 * gives its symbol, and a flag saying whether a value must be supplied.
 */
package abid.pricereminder.utils;

public class QueryCondition {
    public enum Operator {
        /**
         * IS_NULL is the only operator that takes no value, and its symbol already contains "is
         * null".
         */
        EQUALS("=", true), NOT_EQUALS("!=", true), GREATER_THAN(">", true), IS_NULL("is null", false);

        private final String symbol;
        private final boolean takesValue;

        Operator(String symbol, boolean takesValue) {
            this.symbol = symbol;
            this.takesValue = takesValue;
        }

        public boolean isTakesValue() {
            return takesValue;
        }

        @Override
        public String toString() {
            return symbol;
        }
    }

    private final String column;
    private final Object value;
    private final Operator operator;
    /**
     * This flag is kept apart from the operator's takesValue and is not checked against it.
     */
    private final boolean valueRequired;

    public QueryCondition(String column, Object value, Operator operator, boolean valueRequired) {
        this.column = column;
        this.value = value;
        this.operator = operator;
        this.valueRequired = valueRequired;
    }

    public String getColumn() {
        return column;
    }

    public Object getValue() {
        return value;
    }

    public Operator getOperator() {
        return operator;
    }

    public boolean isValueRequired() {
        return valueRequired;
    }
}
