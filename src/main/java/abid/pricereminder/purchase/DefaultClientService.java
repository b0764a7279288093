package abid.pricereminder.purchase;

import abid.pricereminder.common.api.product.ProductUpdateRequest;
import abid.pricereminder.common.api.product.ProductUpdateResponse;
import abid.pricereminder.common.model.JsonProduct;
import abid.pricereminder.data.AlertRecord;
import abid.pricereminder.data.AppDao;
import abid.pricereminder.data.LocaleStore;
import abid.pricereminder.data.database.ProductStore;
import abid.pricereminder.model.Product;
import abid.pricereminder.store.local.LocalePreferences;

import android.content.Context;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

/**
 * Feedback goes to the server as {"text": ...}. A barcode is looked up locally first, then on the
 * server; a product found there is saved locally so it can be opened by its id.
 */
public class DefaultClientService implements ClientService {

    private static final String URL_FEEDBACK = "/feedback";
    private static final String URL_UPDATE = "/product/update";

    private final Gson gson = new Gson();
    private final HttpClient httpService;
    private final AppDao productDao;
    private final LocaleStore localeDao;

    public DefaultClientService(Context context) {
        httpService = new DefaultHttpService(context);
        productDao = new ProductStore(context);
        localeDao = new LocalePreferences(context);
    }

    @Override
    public void sendFeedback(String text) {
        // The reply is ignored; a failed post is only logged by the HTTP service.
        httpService.post(URL_FEEDBACK, gson.toJson(Collections.singletonMap("text", text)));
    }

    /**
     * Returns the first local product with the barcode, else the first product the server knows
     * for it (saved locally with its barcode type), else null.
     */
    @Override
    public Product findProduct(String barcode, String barcodeType) {
        AlertRecord query = new AlertRecord();
        query.setBarcode(barcode);
        List<Product> products = productDao.getProducts(query);
        // Only the first of several local matches is returned.
        if (products.size() > 0) {
            return products.get(0);
        }

        ProductUpdateRequest request = new ProductUpdateRequest();
        // A null stored locale would throw here, before any request is sent.
        request.setCountryCode(localeDao.getLocale().getCountry());
        request.setLastSynchTime(-1);
        // The request carries only this barcode, and only the first product of the reply is used.
        request.addProduct(barcode, barcodeType);
        String response = httpService.post(URL_UPDATE, gson.toJson(request));
        // A failed post gives a null response, which Gson turns into a null result.
        ProductUpdateResponse result = gson.fromJson(response, ProductUpdateResponse.class);
        if (result == null || result.getProducts() == null || result.getProducts().isEmpty()) {
            return null;
        }
        JsonProduct jsonProduct = result.getProducts().get(0);
        // Only name, brand, barcode and barcode type are copied; no prices or category come with
        // it.
        Product product = new Product();
        product.setName(jsonProduct.getName());
        product.setBrand(jsonProduct.getBrand());
        product.setBarcode(jsonProduct.getBarcode());
        // The product category carries the barcode type.
        product.setBarcodeType(jsonProduct.getBarcodeType());
        // Saved with its barcode, so the next lookup of the same barcode finds it locally.
        productDao.saveProduct(product);
        return product;
    }
}
