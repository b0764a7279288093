package abid.pricereminder;

import abid.pricereminder.model.Product;

import java.util.List;

/**
 * A display group: a product category with the products listed under it.
 */
public class Category {

    public Long id;
    public String name;
    /**
     * products stays null until setProducts is called.
     */
    private List<Product> products;

    public String getName() {
        return name;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }
}
