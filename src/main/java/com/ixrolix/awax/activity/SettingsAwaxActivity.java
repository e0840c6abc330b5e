package com.ixrolix.awax.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.graphics.Insets;
import androidx.core.util.Consumer;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.ixrolix.awax.LocalStorage;
import com.ixrolix.awax.databinding.ActivitySettingsBinding;
import com.ixrolix.awax.model.SettingsModel;

/**
 * Each check box edits the SettingsModel field it is named after, and every change saves the whole
 * model. Picking a language stores it and recreates the screen in it.
 */
public class SettingsAwaxActivity extends BaseActivity {

    private ActivitySettingsBinding binding;
    private SettingsModel settings;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivitySettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, systemBars.top, 0, systemBars.bottom);
            return insets;
        });

        settings = LocalStorage.getAppSettings();

        initCheck(binding.checkAutoStartItem, binding.checkAutoStart, settings.autoBootEnable, value -> settings.autoBootEnable = value);
        initCheck(binding.checkWiFiItem, binding.checkWiFi, settings.updateOnlyWifiEnable, value -> settings.updateOnlyWifiEnable = value);
        initCheck(binding.checkAutoUpdateItem, binding.checkAutoUpdate, settings.updateFilterEnable, value -> settings.updateFilterEnable = value);
        initCheck(binding.checkFilterItem, binding.checkFilter, settings.filterAllAppsEnable, value -> settings.filterAllAppsEnable = value);
        initCheck(binding.checkMetroFixItem, binding.checkMetroFix, settings.metroFixEnabled, value -> settings.metroFixEnabled = value);
        initCheck(binding.checkAdsItem, binding.checkAds, settings.searchAdsEnable, value -> settings.searchAdsEnable = value);

        binding.languageItem.setOnClickListener(v -> binding.linearLanguages.setVisibility(
                binding.linearLanguages.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));

        initLanguage(binding.textEnglish, SettingsModel.LANGUAGE_ENGLISH);
        initLanguage(binding.textRussian, SettingsModel.LANGUAGE_RUSSIAN);
        initLanguage(binding.textGeorgian, SettingsModel.LANGUAGE_GEORGIAN);
        initLanguage(binding.textPt, SettingsModel.LANGUAGE_PT);
        initLanguage(binding.textKazakh, SettingsModel.LANGUAGE_KAZAKH);
        initLanguage(binding.textTurkey, SettingsModel.LANGUAGE_TURKEY);
        initLanguage(binding.textUkrainian, SettingsModel.LANGUAGE_UKRAINE);
        initLanguage(binding.textSpain, SettingsModel.LANGUAGE_SPAIN);
        initLanguage(binding.textAz, SettingsModel.LANGUAGE_AZ);
        initLanguage(binding.textBe, SettingsModel.LANGUAGE_BE);
        initLanguage(binding.textTajik, SettingsModel.LANGUAGE_TAJIK);
        initLanguage(binding.textUz, SettingsModel.LANGUAGE_UZ);
        initLanguage(binding.textFr, SettingsModel.LANGUAGE_FR);
    }

    /**
     * The box shows the stored value before its listener is set, so showing it saves nothing. A tap
     * on the row toggles the box like a tap on the box itself.
     */
    private void initCheck(RelativeLayout item, AppCompatCheckBox check, boolean value, Consumer<Boolean> field) {
        check.setChecked(value);
        check.setOnCheckedChangeListener((buttonView, isChecked) -> {
            field.accept(isChecked);
            LocalStorage.setAppSettings(settings);
        });
        item.setOnClickListener(v -> check.toggle());
    }

    /**
     * The row of the current language names it in text_current_language. Picking a language
     * recreates this screen, and BaseActivity.onResume recreates the others when they come back.
     */
    private void initLanguage(TextView item, String language) {
        if (language.equals(currentLanguage)) {
            binding.textCurrentLanguage.setText(item.getText());
        }
        item.setOnClickListener(v -> {
            LocalStorage.setAppLanguage(language);
            recreate();
        });
    }

}
