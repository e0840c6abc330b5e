package com.ixrolix.awax.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.ixrolix.awax.databinding.ActivityWebPageBinding;

/**
 * Opens the "url" extra, e.g. a PayPal checkout. The page hands the bought key back by leading to
 * an address with a "key" query parameter; that key is returned as the "key" extra with RESULT_OK.
 * Leaving the page any other way returns RESULT_CANCELED.
 */
public class WebPageActivity extends BaseActivity {

    private ActivityWebPageBinding binding;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityWebPageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, systemBars.top, 0, systemBars.bottom);
            return insets;
        });

        binding.backButton.setOnClickListener(v -> {
            if (binding.webView.canGoBack()) {
                binding.webView.goBack();
            } else {
                finish();
            }
        });
        binding.closeButton.setOnClickListener(v -> finish());

        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.getSettings().setDomStorageEnabled(true);
        binding.webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return returnKey(Uri.parse(url));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                binding.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                binding.progressBar.setVisibility(View.GONE);
            }
        });
        binding.webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * Finishes with the key when the address carries one; otherwise the page loads as usual.
     */
    private boolean returnKey(Uri uri) {
        String key = uri.isHierarchical() ? uri.getQueryParameter("key") : null;
        if (key == null || key.isEmpty()) {
            return false;
        }
        Intent data = new Intent();
        data.putExtra("key", key);
        setResult(RESULT_OK, data);
        finish();
        return true;
    }
}
