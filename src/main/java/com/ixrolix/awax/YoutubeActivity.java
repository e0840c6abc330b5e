/*
 * Plays a YouTube video or playlist shared to the app as text. processIntent turns the shared link
 * into a video id or a playlist id and writes it into YoutubeViewModel, whose LiveData the
 * activity observes. A videoId goes to the player listener, and the playlist switches between a
 * progress bar, a hidden list and a PlaylistAdapter. An error records the exception and closes the
 * screen. The ViewModel also keeps currentSecond, which the player updates, so a recreated
 * activity reloads the same video at the same position instead of reprocessing the intent.
 */
package com.ixrolix.awax;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.ixrolix.awax.databinding.ActivityYoutubeBinding;
import com.ixrolix.awax.viewModel.YoutubeViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YoutubeActivity extends AppCompatActivity {

    /**
     * Survives configuration changes, so videoId and currentSecond outlive a rotation of this
     * activity.
     */
    private YoutubeViewModel viewModel;
    private YouTubePlayerView playerView;
    private RecyclerView playlistView;
    private ProgressBar progressBar;

    ActivityYoutubeBinding binding;

    /**
     * Registered on playerView in onCreate. It holds the player once ready and is the only place
     * that calls loadVideo.
     */
    private AwaxYoutubePlayerListener playerListener = new AwaxYoutubePlayerListener();

    /**
     * Parses the shared text as a URI and chooses between a single video and a playlist, writing
     * the choice into the ViewModel.
     */
    private void processIntent(Intent intent) {
        String url = intent.getStringExtra(Intent.EXTRA_TEXT);
        Uri uri = Uri.parse(url);
        String listId = uri.getQueryParameter("list");
        String videoId = uri.getQueryParameter("v");

        // Short links carry the id in the path instead of a v parameter. For host youtu.be with
        // path /abc123 the id becomes abc123, replacing any v value.
        if ("youtu.be".equals(uri.getHost())) {
            videoId = uri.getLastPathSegment();
        }

        // A video id wins over a playlist id: a link with both plays the single video and clears
        // listId and the playlist, which hides both list and progress bar. currentSecond is reset
        // before videoId is set because the observer loads the video at currentSecond.
        if (videoId != null) {
            viewModel.listId = null;
            viewModel.playlist.setValue(null);
            viewModel.currentSecond = 0;
            viewModel.videoId.setValue(videoId);
        } else if (listId != null) {
            // An empty list is the loading state; the playlist observer shows only the progress
            // bar for it until a non-empty list arrives.
            viewModel.playlist.setValue(Collections.emptyList());
            viewModel.downloadList(listId);
        } else {
            // onCreate and onNewIntent catch this, record it and finish the activity.
            throw new RuntimeException("Can`t play video: " + intent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        binding = ActivityYoutubeBinding.inflate(getLayoutInflater());
        setContentView(binding.rootView);

        // Pads the root by the system bar heights so content sits between the bars. The insets are
        // returned unchanged so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.rootView, new OnApplyWindowInsetsListener() {

            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull final View v, @NonNull final WindowInsetsCompat windowInsets) {
                final Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                binding.rootView.setPadding(0, systemBars.top, 0, systemBars.bottom);

                return windowInsets;
            }

        });

        // Returns the same ViewModel instance after recreation, which the videoId check at the end
        // of onCreate relies on.
        viewModel = ViewModelProviders.of(this).get(YoutubeViewModel.class);

        // The back button may be absent from the layout, so it is wired only when found.
        View backButton = findViewById(R.id.backButton);
        if (backButton != null)
            backButton.setOnClickListener(v -> finish());

        playerView = findViewById(R.id.player_view);
        progressBar = findViewById(R.id.progressBar);
        playlistView = findViewById(R.id.playlist);
        playlistView.setHasFixedSize(true);

        // Lets the player view follow the activity lifecycle. The listener added next receives its
        // ready and progress callbacks.
        getLifecycle().addObserver(playerView);
        playerView.addYouTubePlayerListener(playerListener);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Hide the status bar.
            View decorView = getWindow().getDecorView();
            // Immersive sticky mode hides the navigation bar as well as the status bar, giving the
            // player the whole screen in landscape.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }

        viewModel.error.observe(this, e -> {
            FirebaseCrashlytics.getInstance().recordException(e);
            finish();
        });
        // Three playlist states: null means a single video (no list, no spinner), empty means
        // loading (spinner only), and non-empty gets a fresh adapter, which also resets the
        // tracked row to 0.
        viewModel.playlist.observe(this, list -> {
            if (list == null) {
                progressBar.setVisibility(View.GONE);
                playlistView.setVisibility(View.GONE);
            } else if (list.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
                playlistView.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                playlistView.setVisibility(View.VISIBLE);
                playlistView.setAdapter(new PlaylistAdapter(list));
            }
        });
        // Before the player is ready, playVideo does nothing and onReady loads this id instead.
        viewModel.videoId.observe(this, videoId -> {
            if (videoId != null) {
                playerListener.playVideo(videoId);
            }
        });

        // A non-null id means the ViewModel already holds state from before a recreation. In that
        // case the launch intent is not processed again and the player resumes from currentSecond.
        if (viewModel.videoId.getValue() == null) {
            try {
                processIntent(getIntent());
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                finish();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new share while the activity is running replaces whatever is playing. One that cannot
        // be played closes the screen, as in onCreate.
        try {
            processIntent(intent);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            finish();
        }
    }

    /**
     * Lists playlist items with title, description and thumbnail, highlighting the row whose id
     * matches the ViewModel's current videoId.
     */
    public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistVH> {

        /**
         * The adapter's own list, so later changes to the list passed in do not alter the rows.
         */
        List<YoutubeViewModel.YoutubeApiResponse.VideoItem> videos = new ArrayList<YoutubeViewModel.YoutubeApiResponse.VideoItem>();

        /**
         * Position last tapped, starting at 0. It only tells which row to rebind when the
         * selection moves; highlighting itself comes from the ViewModel.
         */
        int selectedItem;

        public PlaylistAdapter(List<YoutubeViewModel.YoutubeApiResponse.VideoItem> list) {
            selectedItem = 0;
            videos.addAll(list);
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        @Override
        public void onBindViewHolder(@NonNull PlaylistAdapter.PlaylistVH holder, int position) {
            YoutubeViewModel.YoutubeApiResponse.VideoItem videoItem = videos.get(position);
            holder.titleText.setText(videoItem.snippet.title);
            holder.descText.setText(videoItem.snippet.description);
            // Stored on the holder because holders are recycled, so a click uses the video bound
            // at that moment.
            holder.videoId = videoItem.snippet.resourceId.videoId;
            // Highlighting is recomputed from the ViewModel on every bind, so rebinding a row is
            // enough to update it.
            holder.itemView.setBackgroundColor(getResources().getColor(holder.videoId.equals(viewModel.videoId.getValue()) ? R.color.colorWhiteTransparent : R.color.colorBlack));
            // Glide.with the activity ties the image load to this activity's lifecycle.
            Glide.with(YoutubeActivity.this)
                    .load(videoItem.snippet.thumbnails.medium.url)
                    .into(holder.imageView);
        }

        @NonNull
        @Override
        public PlaylistVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PlaylistVH(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_playlist, parent, false));
        }

        public class PlaylistVH extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView imageView;
            TextView titleText, descText;
            String videoId;

            public PlaylistVH(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.image);
                titleText = itemView.findViewById(R.id.title);
                descText = itemView.findViewById(R.id.description);
                // The holder handles clicks for the whole row.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View itemView) {
                // Reset first, because setting videoId leads to playVideo, which loads at
                // currentSecond.
                viewModel.currentSecond = 0;
                viewModel.videoId.setValue(videoId);
                // Rebinding the old and then the new position moves the highlight. Moving from row
                // 0 to row 3 redraws just those two rows.
                notifyItemChanged(selectedItem);
                selectedItem = getAdapterPosition();
                notifyItemChanged(selectedItem);
            }
        }

    }

    /**
     * Connects the player library and the ViewModel: it records the playback position, keeps the
     * player once ready and loads ids on request.
     */
    public class AwaxYoutubePlayerListener extends AbstractYouTubePlayerListener {

        /**
         * Null until onReady; playVideo skips the load while it is null.
         */
        private YouTubePlayer youTubePlayer;

        private AwaxYoutubePlayerListener() {
        }

        @Override
        public void onCurrentSecond(@NonNull YouTubePlayer youTubePlayer, float second) {
            // Kept in the ViewModel so a recreated activity can resume at this second.
            viewModel.currentSecond = second;
        }

        @Override
        public void onReady(@NonNull YouTubePlayer youTubePlayer) {
            this.youTubePlayer = youTubePlayer;

            // A playlist still loading (an empty list) keeps its progress bar.
            if (viewModel.playlist.getValue() == null || !viewModel.playlist.getValue().isEmpty())
                progressBar.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);

            // get data from Livedata
            String videoId = viewModel.videoId.getValue();

            // Loads whatever id the ViewModel holds, covering ids that were set before the player
            // existed.
            if (videoId != null) {
                youTubePlayer.loadVideo(videoId, viewModel.currentSecond);
            }
        }

        /**
         * Loads at currentSecond, which callers reset to 0 for a new video, so the same call also
         * serves resuming.
         */
        public void playVideo(String videoId) {
            if (youTubePlayer != null) {
                youTubePlayer.loadVideo(videoId, viewModel.currentSecond);
            }
        }

    }

}
