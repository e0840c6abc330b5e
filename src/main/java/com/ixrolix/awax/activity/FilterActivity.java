/*
 * Screen listing the app's filters, read from LocalStorage and sorted by id; tapping a row's title
 * flips that filter's enabled flag and saves the whole list back. The update button sends an
 * "UPDATE_FILTERS" action to VpnServiceImpl and starts a looping slide animation. An
 * EventFiltersUpdated event, received through EventBus while registered between onPostResume and
 * onPause, sets filtersUpdated and reloads the list, and the loop stops at its next repeat.
 * Filters with a real description use a row whose description folds and opens with a height
 * animation.
 */
package com.ixrolix.awax.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.dalrano.vpn.VpnServiceImpl;
import com.ixrolix.awax.EventFiltersUpdated;
import com.ixrolix.awax.LocalStorage;
import com.ixrolix.awax.R;
import com.ixrolix.awax.databinding.ActivityFilterBinding;
import com.ixrolix.awax.model.FilterModel;

import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilterActivity extends BaseActivity {

    private ActivityFilterBinding binding;
    private RecyclerView filtersList;
    private TextView updateButton;
    private View btnUpdateImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityFilterBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Pads the root by the system bar insets at top and bottom so content clears the status
        // and navigation bars; horizontal padding is zeroed.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, systemBars.top, 0, systemBars.bottom);
            return insets;
        });

        filtersList = findViewById(R.id.filtersList);
        updateButton = findViewById(R.id.btn_update);
        btnUpdateImage = findViewById(R.id.btn_update_image);

        // Runs in 750 ms legs that reverse each time and has no end of its own, so the repeat
        // callback below is where it gets stopped.
        Animation checkingAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        checkingAnimation.setDuration(750);
        checkingAnimation.setRepeatCount(Animation.INFINITE);
        checkingAnimation.setRepeatMode(Animation.REVERSE);
        checkingAnimation.setInterpolator(new LinearInterpolator());
        Animation out = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        out.setInterpolator(new AccelerateInterpolator());;
        checkingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btnUpdateImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Checked once per 750 ms repeat, so the finished state shows up to one leg after
                // the event lands: the loop is cancelled, the button reads as updated, and the
                // image gets the slide-out animation.
                if(filtersUpdated) {
                    animation.cancel();
                    updateButton.setText(R.string.filter_status_updated);
                    btnUpdateImage.setAnimation(out);
                    out.startNow();
                }
            }
        });

        updateButton.setOnClickListener(v -> {
            updateButton.setText(R.string.filter_checking_update);
            btnUpdateImage.setVisibility(View.VISIBLE);
            btnUpdateImage.startAnimation(checkingAnimation);

            // Reset before the request so a flag left true by an earlier update doesn't stop this
            // new loop at its first repeat.
            filtersUpdated = false;

            Intent intent = new Intent(this, VpnServiceImpl.class);
            intent.setAction("UPDATE_FILTERS");
            startService(intent);
        });
    }

    private boolean filtersUpdated = false;

    /**
     * MAIN thread mode runs this on the UI thread whatever thread posted the event; the new
     * adapter reloads the filters from LocalStorage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventFiltersUpdated message) {

        filtersUpdated = true;
        filtersList.setAdapter(new FiltersAdapter());

    }

    @Override
    public void onPause() {
        // Paired with the register call in onPostResume; events posted while paused are not
        // delivered here, but onPostResume installs a fresh adapter anyway.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * View types: rows without a usable description get the plain layout, the others the
     * expandable one.
     */
    private static final int ITEM_TYPE_SIMPLE = 0;
    private static final int ITEM_TYPE_EXT = 1;

    @Override
    public void onPostResume() {
        super.onPostResume();

        filtersList.setAdapter(new FiltersAdapter());
        EventBus.getDefault().register(this);
    }

    public static class FiltersAdapter extends RecyclerView.Adapter<FiltersViewHolder> {

        private final List<FilterModel> filters;

        public FiltersAdapter() {
            // Sorts the list from LocalStorage in place and keeps it; every view holder receives
            // this same instance, so toggles edit it and it is what gets saved.
            List<FilterModel> list = LocalStorage.getAppFilters();
            list.sort(Comparator.comparing(model -> model.id));
            filters = list;
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Descriptions that are null, whitespace only (such as "  ") or the literal "EMPTY"
            // give the simple row; any other text, e.g. HTML, gives the extended one.
            if ((null == filters.get(position).description) ||
                filters.get(position).description.trim().isEmpty() || "EMPTY".equals(filters.get(position).description)) {
                return ITEM_TYPE_SIMPLE;
            }

            return ITEM_TYPE_EXT;
        }

        @Override
        public void onBindViewHolder(@NonNull FiltersViewHolder holder, int position) {
            holder.bindTo(filters.get(position));
        }

        @NonNull
        @Override
        public FiltersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            if (viewType == ITEM_TYPE_EXT)
                return new ExtFilterVH(filters, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_ext, parent, false));

            return new FiltersViewHolder(filters, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false));
        }
    }

    public static class FiltersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private static final String TAG = "FiltersViewHolder";

        private final TextView filterName;
        private final CompoundButton checkbox;
        private FilterModel item;
        private final List<FilterModel> filters;

        public FiltersViewHolder(List<FilterModel> filters, @NonNull View itemView) {
            super(itemView);
            this.filters = filters;

            filterName = itemView.findViewById(R.id.filter_name);
            checkbox   = itemView.findViewById(R.id.filter_checkbox);

            // Only the title view gets the click listener; the checkbox is set from the model in
            // bindTo and onClick.
            itemView.findViewById(R.id.itemTitle).setOnClickListener(this);
        }

        public void bindTo(FilterModel f) {
            this.item = f;

            this.checkbox.setChecked(item.enabled);
            this.filterName.setText(item.name);
        }

        @Override
        public void onClick(View v) {
            // Flips the model shared with the adapter, mirrors it on the checkbox, then writes the
            // entire filter list, not just this item, to LocalStorage.
            item.enabled = !item.enabled;

            checkbox.setChecked(item.enabled);

            LocalStorage.setAppFilters(filters);
        }
    }

    public static class ExtFilterVH extends FiltersViewHolder {

        TextView desc;
        ImageView expandButton;
        /**
         * Kept per holder, not per filter, and starts open; RecyclerView reuses holders, so bindTo
         * applies this state to whatever item is bound next.
         */
        boolean expanded = true;

        public ExtFilterVH(List<FilterModel> filters, @NonNull View itemView) {
            super(filters, itemView);
            this.desc = itemView.findViewById(R.id.desc);

            this.expandButton = itemView.findViewById(R.id.expandButton);
            // switchView runs before the flip, so inside it expanded still names the state being
            // left, while its update listener, firing later, sees the new state.
            expandButton.setOnClickListener(view -> {
                switchView();
                expanded = !expanded;
            });
        }

        @Override
        public void bindTo(FilterModel item) {
            super.bindTo(item);
            this.desc.setText(Html.fromHtml(item.description));
            // A height fixed by an earlier toggle was measured on another item's text: an open
            // description wraps this one, a folded one has none.
            this.desc.getLayoutParams().height = this.expanded ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            this.desc.setVisibility(this.expanded ? View.VISIBLE : View.GONE);
            this.expandButton.setImageResource(this.expanded ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);
        }

        public void switchView() {
            // The icon animation starts from the state being left: an open row animates up to
            // down, a folded one down to up.
            var image = AnimatedVectorDrawableCompat.create(itemView.getContext(), expanded ? R.drawable.ic_arrow_up_to_down : R.drawable.ic_arrow_down_to_up);
            expandButton.setImageDrawable(image);
            image.start();

            // Expanding measures the text bound now, which a rebind may have hidden (GONE) or
            // replaced since it was folded.
            if (!expanded) {
                desc.setVisibility(View.VISIBLE);
                desc.measure(View.MeasureSpec.makeMeasureSpec(desc.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            }
            // Folding starts from the height laid out now; opening targets the measure taken
            // above, with exact width and unbounded height.
            final int height = expanded ? desc.getHeight() : desc.getMeasuredHeight();

            final ViewGroup.LayoutParams layoutParams = desc.getLayoutParams();
            // Fades out while folding and in while opening over the platform's short animation
            // time, and the listener drives the height from the same animated fraction.
            desc.animate()
                    .alpha(expanded ? 0f : 1f)
                    .setDuration(desc.getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setInterpolator(new DecelerateInterpolator())
                    .setUpdateListener(valueAnimator -> {
                        float fraction = (float) valueAnimator.getAnimatedValue();

                        // expanded has already flipped by now: folding (now false) inverts the
                        // fraction so the height runs from full to 0, while opening grows it from
                        // 0. With a height of 200 and a fraction of 0.25, opening sets 50 and
                        // folding sets 150.
                        if (!expanded)
                            fraction = 1 - fraction;
                        if (fraction < 0) {
                            return;
                        }

                        layoutParams.height = (int) (height * fraction);
                        desc.setLayoutParams(layoutParams);
                    }).start();
        }

    }
}
