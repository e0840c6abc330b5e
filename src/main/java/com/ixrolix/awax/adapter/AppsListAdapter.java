/*
 * Shows a list of package names in a RecyclerView, each row with a name, an icon and a checkbox,
 * and lets the user toggle whether each package is in a shared ignored set. The caller owns items,
 * ignored and appInfo. The adapter reads all three on bind and changes only the ignored set, from
 * the row click listener. A row is drawn checked when its package is not ignored. Packages named
 * in the WhitelistApps config value are drawn unchecked and made unclickable on bind.
 */
package com.ixrolix.awax.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrolix.awax.AppConfig;
import com.ixrolix.awax.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppsListAdapter extends RecyclerView.Adapter<AppsListAdapter.ViewHolder> {

    /**
     * Package names in display order; adapter position i maps to items.get(i).
     */
    private final ArrayList<String> items;
    /**
     * Shared with the caller and changed in place by row clicks, so the caller sees the user's
     * choices without a callback.
     */
    private final Set<String> ignoredItems;
    private final Map<String, AppItem> appInfo;
    private final List<String> whitelistedApps = new ArrayList<>();
    private final boolean isVpnEnable;

    public AppsListAdapter(
            ArrayList<String> items, Set<String> ignored, Map<String, AppItem> appInfo, boolean isVpnEnable) {
        this.isVpnEnable = isVpnEnable;
        this.items = items;
        this.ignoredItems = ignored;
        this.appInfo = appInfo;

        // The config value is split on single spaces, so "a b" gives [a, b]. Two adjacent spaces
        // add an empty entry, which matches no package.
        whitelistedApps.addAll(Arrays.asList(AppConfig.INSTANCE.getValue("WhitelistApps").split(" ")));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String packageName = items.get(position);
        AppItem item = appInfo.get(packageName);
        // A package with no metadata still gets a row, named by its package and shown with a
        // system download icon.
        if (item == null) {
            item = new AppItem(packageName);
            item.appName = packageName;
            item.appIcon = AppCompatResources.getDrawable(holder.itemView.getContext(), android.R.drawable.stat_sys_download);
        }
        // Whitelisted rows always read unchecked and ignore taps, whatever the ignored set holds.
        // setClickable(false) overrides the clickable state that setting the holder's listener
        // turned on. The else branch must restore it, because holders are recycled between rows.
        if (whitelistedApps.contains(packageName)) {
            holder.textAppName.setChecked(false);
            holder.checkIsEnable.setChecked(false);
            holder.itemView.setClickable(false);
        } else {
            holder.itemView.setClickable(true);
            holder.checkIsEnable.setChecked(!ignoredItems.contains(packageName));
            holder.textAppName.setChecked(!ignoredItems.contains(packageName));
            holder.checkIsEnable.setTag(item.appPackage);
        }

        if (item.appName != null) {
            holder.textAppName.setText(item.appName);
        } else {
            holder.textAppName.setText(item.appPackage);
        }

        if (item.appIcon != null) {
            holder.icApp.setImageDrawable(item.appIcon);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.agreement_app_item, parent, false);

        // isVpnEnable is passed through so each holder chooses its text colour once, at creation.
        return new ViewHolder(view, this.isVpnEnable);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final CheckedTextView textAppName;
        private final ImageView icApp;
        private final CheckBox checkIsEnable;

        public ViewHolder(View itemView, boolean isVpnEnable) {
            super(itemView);

            textAppName = itemView.findViewById(R.id.text);
            icApp = itemView.findViewById(R.id.icon);
            checkIsEnable = itemView.findViewById(R.id.checkbox);

            Context context = itemView.getContext();
            // Only the VPN-enabled case sets a colour; otherwise the layout's own text colour
            // stays.
            if(isVpnEnable) {
                textAppName.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.colorWhite, null));
            }

            // Toggles the tapped package in the shared ignored set, then redraws both check marks
            // from the set, so the view mirrors set membership. The position is read at click time
            // rather than at creation, because the holder may since have been rebound to another
            // row.
            itemView.setOnClickListener(v -> {
                final String currentPackage = items.get(getAbsoluteAdapterPosition());
                if (ignoredItems.contains(currentPackage)) {
                    ignoredItems.remove(currentPackage);
                } else {
                    ignoredItems.add(currentPackage);
                }
                checkIsEnable.setChecked(!ignoredItems.contains(currentPackage));
                textAppName.setChecked(!ignoredItems.contains(currentPackage));
            });
        }
    }

    /**
     * Display data for one package. appName starts equal to the package name and can be replaced
     * by a readable label.
     */
    public static class AppItem {
        public final String appPackage;
        public String appName;
        public Drawable appIcon;

        public AppItem(final String appPackage) {
            this.appPackage = appPackage;
            appName = appPackage;
        }
    }
}
