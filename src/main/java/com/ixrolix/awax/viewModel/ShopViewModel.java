/*
 * Holds the product list fetched from the server in productsLiveData. It also holds LiveData for a
 * payment nonce and token, each created on first request, and a selected product pair.
 */
package com.ixrolix.awax.viewModel;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixrolix.awax.model.PaymentTokenModel;
import com.ixrolix.awax.model.Product;
import com.ixrolix.awax.model.ProductsResponse;
import com.ixrolix.awax.network.ApiClient;
import com.ixrolix.awax.network.NetworkCallback;

import java.util.List;

public class ShopViewModel extends ViewModel {
    private MutableLiveData<Boolean> paymentNonceData;
    private MutableLiveData<PaymentTokenModel> paymentTokenData;

    public final MutableLiveData<List<Product>> productsLiveData = new MutableLiveData<>();
    public Pair<Integer, String> selectedProduct;

    private List<Product> products = null;

    /**
     * Created on first call, then the same instance is returned, so every observer shares it.
     */
    public MutableLiveData<Boolean> getPaymentNonceData() {
        if (paymentNonceData == null) {
            paymentNonceData = new MutableLiveData<>();
        }
        return paymentNonceData;
    }

    public MutableLiveData<PaymentTokenModel> getPaymentTokenData() {
        if (paymentTokenData == null) {
            paymentTokenData = new MutableLiveData<>();
        }
        return paymentTokenData;
    }

    /**
     * Starts an asynchronous fetch; only a successful response updates productsLiveData, and a
     * failure leaves the previous list in place.
     */
    public void loadProducts() {
        ApiClient.getClient().getProducts().enqueue(new NetworkCallback<ProductsResponse>() {
            @Override
            public void onSuccessResponse(@NonNull ProductsResponse response) {
                productsLiveData.setValue(response.products);
            }
        });
    }
}
