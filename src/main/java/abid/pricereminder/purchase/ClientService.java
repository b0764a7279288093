package abid.pricereminder.purchase;

import abid.pricereminder.model.Product;

/**
 * Sends feedback to the server and looks up scanned barcodes.
 */
public interface ClientService {

    void sendFeedback(String text);

    /**
     * In DefaultClientService, null means neither local data nor the server knows the barcode.
     */
    Product findProduct(String barcode, String barcodeType);
}
