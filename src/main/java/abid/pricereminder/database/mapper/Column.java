/*
 * Describes one table column: its name, SQL type, key and nullability flags.
 */
package abid.pricereminder.database.mapper;

public interface Column {

    boolean isPrimaryKey();

    boolean isNullable();

    String getType();

    String name();


}
