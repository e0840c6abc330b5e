package com.ixrolix.awax.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.ixrolix.awax.LocalizationUtils;
import com.ixrolix.awax.Utils;
import com.ixrolix.awax.databinding.ActivityShopBinding;
import com.ixrolix.awax.model.Product;
import com.ixrolix.awax.viewModel.ShopViewModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the three tariffs with the server's prices. Until the server answers, the preset
 * Product.PRODUCTS are shown. A tariff opens PaymentActivity; when the caller asked for it with
 * "return key and finish", the bought key is handed back as the "key" extra.
 */
public class ShopActivity extends BaseActivity {

    private static final int REQUEST_CODE_PAYMENT = 452;

    private ActivityShopBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityShopBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, systemBars.top, 0, systemBars.bottom);
            return insets;
        });

        showProducts(Product.PRODUCTS);

        ShopViewModel viewModel = new ViewModelProvider(this).get(ShopViewModel.class);
        viewModel.productsLiveData.observe(this, this::onProductsLoaded);
        viewModel.loadProducts();
    }

    /**
     * Products missing from the server's list keep their preset.
     */
    private void onProductsLoaded(List<Product> products) {
        binding.progressBar.setVisibility(View.GONE);
        Map<Integer, Product> productsById = new HashMap<>(Product.PRODUCTS);
        for (Product product : products) {
            productsById.put(product.id, product);
        }
        showProducts(productsById);
    }

    private void showProducts(Map<Integer, Product> products) {
        showProduct(products.get(4), binding.btnPriceTest, binding.titlePriceTest, binding.textPriceTest, binding.currencyTest);
        showProduct(products.get(2), binding.btnPriceBasic, binding.titlePriceBasic, binding.textPriceBasic, binding.currencyBasic);
        showProduct(products.get(3), binding.btnPriceUnlim, binding.titlePriceUnlim, binding.textPriceUnlim, binding.currencyUnlim);
    }

    /**
     * The preset products carry only a price, so their title and currency stay as the layout has
     * them.
     */
    private void showProduct(Product product, View button, TextView title, TextView price, TextView currency) {
        button.setVisibility(product.hidden != 0 ? View.GONE : View.VISIBLE);
        if (product.name != null) {
            title.setText(LocalizationUtils.localize(this, product.name));
        }
        price.setText(product.price_local != null ? product.price_local : product.price);
        if (product.currency_local != null) {
            currency.setText(product.currency_local);
        }
        button.setOnClickListener(v -> buyProduct(product));
    }

    private void buyProduct(Product product) {
        Intent intent = new Intent(this, PaymentActivity.class);
        Utils.putExtra(intent, PaymentActivity.EXTRA_PRODUCT, product);
        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // PaymentActivity returns the key as the "key" extra, which is passed on unchanged.
        if (requestCode == REQUEST_CODE_PAYMENT && resultCode == RESULT_OK && data != null
                && getIntent().getBooleanExtra("return key and finish", false)) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
