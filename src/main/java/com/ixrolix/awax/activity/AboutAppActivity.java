/*
 * Builds an about screen that shows a fixed version string, with a long-press toast giving the
 * build type. It fills a three-item FAQ list from string resources, toggles one answer panel, and
 * pages through four tutorial images whose position drives four indicator dots. The click methods
 * start external actions: a mail chooser for feedback and view intents for the agreement and the
 * site. onCreate must fill qaModelsList before initQARecycler builds the adapter, and must find
 * the dot views before the page callback can use them.
 */
package com.ixrolix.awax.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.ixrolix.awax.R;
import com.ixrolix.awax.adapter.QAListAdapter;
import com.ixrolix.awax.databinding.ActivityAboutAppBinding;
import com.ixrolix.awax.model.QAmodel;

import java.util.ArrayList;

public class AboutAppActivity extends BaseActivity {

    private ActivityAboutAppBinding activityBinding;

    /**
     * Indicator dots for the four tutorial pages. They are found in onCreate before the page
     * callback is registered, since setTutorDotsProgressState touches all four.
     */
    private ImageView dot1, dot2, dot3, dot4;

    private final String urlAwaxSite = "https://company.example";
    private final String urlAwaxAgreement = "https://company.example/eula";
    private final String urlAwaxMail = "support@company.example";

    /**
     * Filled in onCreate before initQARecycler hands this list to the adapter.
     */
    private ArrayList<QAmodel> qaModelsList = new ArrayList<>();
    private QAListAdapter qaListAdapter;

    /**
     * Vertical list; fixed size tells RecyclerView that adapter changes do not alter its own size.
     */
    private void initQARecycler() {
        activityBinding.recyclerQa.setLayoutManager(new LinearLayoutManager(this));
        activityBinding.recyclerQa.setHasFixedSize(true);
        qaListAdapter = new QAListAdapter(qaModelsList);
        activityBinding.recyclerQa.setAdapter(qaListAdapter);
    }

    private void setAppVersion() {
        // The version is a literal passed as the format argument of the about_app_version string.
        activityBinding.textVersion.setText(getString(R.string.about_app_version, "1.0.100"));
    }

    /**
     * Clears all four dots, then fills only the one for pos; pos 2 fills the third dot. A pos
     * outside 0 to 3 leaves every dot empty.
     */
    private void setTutorDotsProgressState(int pos) {
        dot1.setImageResource(R.drawable.shape_tutor_dot_empty);
        dot2.setImageResource(R.drawable.shape_tutor_dot_empty);
        dot3.setImageResource(R.drawable.shape_tutor_dot_empty);
        dot4.setImageResource(R.drawable.shape_tutor_dot_empty);
        switch (pos) {
            case 0:
                dot1.setImageResource(R.drawable.shape_tutor_dot);
                break;
            case 1:
                dot2.setImageResource(R.drawable.shape_tutor_dot);
                break;
            case 2:
                dot3.setImageResource(R.drawable.shape_tutor_dot);
                break;
            case 3:
                dot4.setImageResource(R.drawable.shape_tutor_dot);
                break;
        }
    }

    /* левая верхняя кнопка Назад */
    @Override
    public void backClick(View view) {
        // Closes the screen without setting a result.
        finish();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityBinding = ActivityAboutAppBinding.inflate(getLayoutInflater());
        setContentView(activityBinding.getRoot());

        // Pads the root by the system bar heights so content stays clear of the bars.
        ViewCompat.setOnApplyWindowInsetsListener(activityBinding.getRoot(), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, insets.top, 0, insets.bottom);

            // Return CONSUMED if you don't want the window insets to keep being
            // passed down to descendant views.
            return windowInsets;
        });

        /* показ типа сборки при долгом тапе по версии приложения */
        activityBinding.textVersion.setOnLongClickListener(v -> {
            Toast.makeText(AboutAppActivity.this, getResources().getString(R.string.appType), Toast.LENGTH_SHORT).show();

            // Returning false leaves the long press unconsumed.
            return false;
        });

        /* данные для адаптера раздела ЧаВо */
        qaModelsList.add(new QAmodel(getString(R.string.about_app_question_1),getString(R.string.about_app_answer_1)));
        qaModelsList.add(new QAmodel(getString(R.string.about_app_question_2),getString(R.string.about_app_answer_2)));
        qaModelsList.add(new QAmodel(getString(R.string.about_app_question_3), getString(R.string.about_app_answer_3)));

        setAppVersion();
        initQARecycler();

        View ytbAnswerView = findViewById(R.id.ytb_answer);
        // Toggles the answer between VISIBLE and GONE. Any state other than VISIBLE, including
        // INVISIBLE, becomes VISIBLE.
        findViewById(R.id.frame_question).setOnClickListener(v -> ytbAnswerView.setVisibility(ytbAnswerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));

        ViewPager2 viewPager = findViewById(R.id.viewPager);
        // The adapter's fixed count of four matches the four dots.
        viewPager.setAdapter(new YtbImagesAdapter());

        dot1 = findViewById(R.id.ic_dot_1);
        dot2 = findViewById(R.id.ic_dot_2);
        dot3 = findViewById(R.id.ic_dot_3);
        dot4 = findViewById(R.id.ic_dot_4);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the filled dot in step with whichever page is selected.
                setTutorDotsProgressState(position);
            }
        });
    }

    //отправка по почте
    public void sendFeedbackClick(View view) {
        // The message/rfc822 type limits the chooser to apps that handle mail, with recipient,
        // subject and body prefilled.
        ShareCompat.IntentBuilder.from(this)
                .setType("message/rfc822")
                .addEmailTo(urlAwaxMail)
                .setSubject("Заголовок")
                .setText("текст")
                .startChooser();
    }

    //Пользовательское соглашение
    public void agreementClick(View view) {
        // ACTION_VIEW with the agreement URI lets the system pick an app that can open it.
        Intent agreementIntent = new Intent(Intent.ACTION_VIEW);
        agreementIntent.setData(Uri.parse(urlAwaxAgreement));
        startActivity(agreementIntent);
    }

    //сайт компании
    public void siteAwaxClick(View view){
        // Same pattern as agreementClick, with the site URI.
        Intent siteAwaxIntent = new Intent(Intent.ACTION_VIEW);
        siteAwaxIntent.setData(Uri.parse(urlAwaxSite));
        startActivity(siteAwaxIntent);
    }

    /**
     * Serves exactly four static tutorial pages, with positions mapped one to one onto the four
     * images.
     */
    public class YtbImagesAdapter extends RecyclerView.Adapter {

        private YtbImagesAdapter() {
        }

        @Override
        public int getItemCount() {
            return 4;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without attaching, since RecyclerView adds the view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_ytb, parent, false);
            return new YtbVH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The item root is cast to ImageView, so the root of item_recycler_ytb has to be an
            // ImageView.
            switch (position) {
                case 0:
                    ((ImageView)holder.itemView).setImageResource(R.drawable.img_youtube_tutor_1);
                    break;
                case 1:
                    ((ImageView)holder.itemView).setImageResource(R.drawable.img_youtube_tutor_2);
                    break;
                case 2:
                    ((ImageView)holder.itemView).setImageResource(R.drawable.img_youtube_tutor_3);
                    break;
                case 3:
                    ((ImageView)holder.itemView).setImageResource(R.drawable.img_youtube_tutor_4);
                    break;
            }
        }

        /**
         * Holder with no fields; the image is set on itemView directly.
         */
        public class YtbVH extends RecyclerView.ViewHolder {

            public YtbVH(@NonNull View itemView) {
                super(itemView);
            }
        }

    }
}
