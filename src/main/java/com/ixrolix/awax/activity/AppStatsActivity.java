/*
 * Lets the user choose which installed non-system apps are ignored. The ignored set is edited as a
 * working copy. On back it is written to LocalStorage, with result APPS_LIST_UPDATED, only when it
 * differs from the stored set. Rows start with bare package names, and LoadItemsInfoTask fills
 * names and icons in the background and refreshes each row as it finishes. filteredItems is the
 * list object the adapter shows, so the name filter and the all-apps switch change it or the
 * ignored set in place and then notify the adapter.
 */
package com.ixrolix.awax.activity;

import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalrano.vpn.AwaxBlocker;
import com.ixrolix.awax.LocalStorage;
import com.ixrolix.awax.R;
import com.ixrolix.awax.Utils;
import com.ixrolix.awax.adapter.AppsListAdapter;
import com.ixrolix.awax.databinding.ActivityAppsBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class AppStatsActivity extends BaseActivity {

    /**
     * Saved-state key for the working ignored set.
     */
    public static final String IGNORED_APPS = "ignored_apps";
    /**
     * Result code set on back when the ignored set changed.
     */
    static final int APPS_LIST_UPDATED = 111;

    /**
     * Working copy, passed to the adapter and changed by the switch, then compared with
     * origIgnoredApps on back.
     */
    private Set<String> ignoredApps;
    /**
     * Set as read from storage in onCreate. It is not changed in this class and serves as the
     * baseline for detecting edits.
     */
    private Set<String> origIgnoredApps;
    private Set<String> allApps;
    /**
     * Package to row data. Entries are created with the package only; LoadItemsInfoTask adds name
     * and icon.
     */
    Map<String, AppsListAdapter.AppItem> items = new HashMap<>();
    /**
     * Packages currently shown. After onCreate hands it to the adapter it is only cleared and
     * refilled, never replaced.
     */
    ArrayList<String> filteredItems = new ArrayList<>();

    private AppsListAdapter appsListAdapter;

    @Override
    public void backClick(View view) {
        // Routes the toolbar back button through onBackPressed so it saves changes too.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Set equality compares contents, so toggling an app off and on again counts as no change
        // and nothing is saved.
        if (!origIgnoredApps.equals(ignoredApps)) {
            LocalStorage.setIgnoredByUserApps(ignoredApps);
            setResult(APPS_LIST_UPDATED);
        }

        super.onBackPressed();
    }


    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityAppsBinding binding = ActivityAppsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, insets.top, 0, insets.bottom);

            // Return CONSUMED if you don't want the window insets to keep being
            // passed down to descendant views.
            return windowInsets;
        });

        origIgnoredApps = LocalStorage.getIgnoredByUserApps();

        if (savedInstanceState != null) {
            // After recreation the unsaved edits come from the bundle, while origIgnoredApps is
            // reread from storage. Changes are therefore still measured against the stored set.
            ignoredApps = new HashSet<>(savedInstanceState.getStringArrayList(IGNORED_APPS));
        } else {
            // work on a copy so that changes can be detected against the original set
            ignoredApps = new HashSet<>(origIgnoredApps);
        }

        allApps = Utils.getNotSystemAppsPackages(getPackageManager(), "com.ixrolix.awax");

        // Starts unfiltered with every package.
        filteredItems = new ArrayList<>(allApps);

        for (String appPackage : allApps) {
            items.put(appPackage, new AppsListAdapter.AppItem(appPackage));
        }

        binding.recyclerApps.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerApps.setHasFixedSize(true);
        // Whether the blocker is started is read once, when the adapter is built.
        appsListAdapter = new AppsListAdapter(filteredItems, ignoredApps, items, AwaxBlocker.isStarted());
        binding.recyclerApps.setAdapter(appsListAdapter);

        // Rows exist before this finishes; each one is refreshed as its name and icon arrive.
        new LoadItemsInfoTask(getPackageManager()).execute();

        // The label names what the next click does: disable_all when nothing is ignored,
        // enable_all otherwise.
        binding.switchApps.setText(ignoredApps.isEmpty() ? R.string.disable_all : R.string.enable_all);
        binding.switchApps.setOnClickListener(v -> {
            // An empty set ignores every app; any non-empty set is cleared. With 3 of 10 ignored,
            // one click leaves 0 ignored.
            if (ignoredApps.isEmpty()) {
                ignoredApps.addAll(allApps);
            } else {
                ignoredApps.clear();
            }
            // A range as long as all apps covers every row the filter can show.
            appsListAdapter.notifyItemRangeChanged(0, allApps.size());
            binding.switchApps.setText(ignoredApps.isEmpty() ? R.string.disable_all : R.string.enable_all);
        });

        // With the blocker not started, the filter text is drawn in black.
        if (!AwaxBlocker.isStarted())
            binding.appsFilterEditText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorBlack, null));
        binding.filter.setOnClickListener(v -> {
            final ViewGroup.LayoutParams frameToolbarLayoutParams = binding.frameToolbar.getLayoutParams();
            final ValueAnimator va;
            int start = frameToolbarLayoutParams.height;

            // Switch alpha tells the state. Visible means expanded, so it animates 1 to 0 from
            // half the current height. Hidden means collapsed, so it animates 0 to 1 from the
            // current height.
            if (binding.switchApps.getAlpha() > 0) {
                va = ValueAnimator.ofFloat(1, 0);
                start /= 2;
            } else {
                va = ValueAnimator.ofFloat(0, 1);
            }

            final int finalStart = start;
            va.addUpdateListener(animation -> {
                float animatedValue = (float) animation.getAnimatedValue();
                // Height is start times (1 + value). From 200 px expanded, start is 100 and the
                // height falls from 200 to 100; the next click has start 100 and rises from 100 to
                // 200. The switch fades in step.
                frameToolbarLayoutParams.height = (int) (finalStart + (finalStart * animatedValue));
                binding.switchApps.setAlpha(animatedValue);
                // Writing the params back and requesting layout applies the new height on each
                // frame.
                binding.frameToolbar.setLayoutParams(frameToolbarLayoutParams);
                binding.frameToolbar.requestLayout();
            });
            va.start();
        });

        // filter
        binding.appsFilterEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                filteredItems.clear();

                // An empty query restores every package.
                if (s.length() == 0) {
                    filteredItems.addAll(allApps);
                } else {
                    for (final AppsListAdapter.AppItem item : items.values()) {
                        // Case-insensitive substring match on the app name, so the query ma
                        // matches both Camera and Gamma.
                        if (item.appName.toLowerCase().contains(s.toString().toLowerCase())) {
                            filteredItems.add(item.appPackage);
                        }
                    }
                }
                // Any number of rows may have changed, so every row is rebound.
                appsListAdapter.notifyDataSetChanged();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

    }

    /**
     * Fills name and icon for each package off the main thread and, through publishProgress,
     * refreshes one row per package on the main thread.
     */
    public class LoadItemsInfoTask extends AsyncTask<Void, String, Void> {
        final PackageManager packageManager;

        public LoadItemsInfoTask(PackageManager packageManager) {
            this.packageManager = packageManager;
        }

        @Override
        public Void doInBackground(Void... input) {
            for (final String appPackage : allApps) {
                final AppsListAdapter.AppItem item = items.get(appPackage);
                if (item == null)
                    continue;
                try {
                    // A failed icon lookup is only logged; the icon stays unset and the name is
                    // still loaded.
                    item.appIcon = packageManager.getApplicationIcon(appPackage);
                } catch (Exception e) {
                    Timber.e(e);
                }
                try {
                    // This package gets a fixed label instead of its installed one.
                    if ("com.google.android.gms".equals(appPackage)) {
                        item.appName = "GOOGLE ADs";
                    } else {
                        item.appName = packageManager.getApplicationInfo(item.appPackage, 0).loadLabel(packageManager).toString();
                    }
                } catch (Exception ignored) {
                    // Any failure falls back to the package name, so each item the loop reaches
                    // ends up with a name.
                    item.appName = appPackage;
                }

                // The row is looked up on the main thread, where the filter changes the list.
                publishProgress(appPackage);
            }

            return null;
        }

        @Override
        public void onProgressUpdate(String... input) {
            // The index in the current filtered list, or -1 if the app is filtered out.
            appsListAdapter.notifyItemChanged(filteredItems.indexOf(input[0]));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The working set is stored before super so unsaved edits survive recreation; onCreate
        // reads it back under the same key.
        outState.putStringArrayList(IGNORED_APPS, new ArrayList<>(ignoredApps));

        super.onSaveInstanceState(outState);
    }

}
