/*
 * Loads items of a YouTube playlist from the YouTube Data API playlistItems endpoint and caches
 * them by playlist id. It exposes the list, the first video id and any load error as LiveData.
 * downloadList serves a cached list at once, or starts one background task when none is running.
 * The task holds the view model weakly and writes its result back in onPostExecute.
 */
package com.ixrolix.awax.viewModel;

import android.os.AsyncTask;

import androidx.annotation.Keep;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.common.io.CharStreams;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class YoutubeViewModel extends ViewModel {
    /**
     * Token in the URL template that is replaced with the requested playlist id when the request
     * is built.
     */
    private static final String CONTENT_PLAYLIST_ID = "{PLAY_LIST_ID}";
    /**
     * Requests only the snippet part and at most 20 items, so longer playlists are cut to their
     * first 20 entries.
     */
    private static final String PLAY_LIST_URL = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=20&playlistId="
            + CONTENT_PLAYLIST_ID + "&key=YOUR_YOUTUBE_API_KEY";

    /**
     * The weak reference lets the view model be collected while a request is still running; its
     * result is then dropped.
     */
    public static class LoadVideoList extends AsyncTask<Void, Void, YoutubeApiResponse> {

        Exception ex;
        private final String listId;
        WeakReference<YoutubeViewModel> viewModelReference;

        public LoadVideoList(YoutubeViewModel viewModel, String listId) {
            this.listId = listId;
            viewModelReference = new WeakReference<>(viewModel);
        }

        @Override
        public YoutubeApiResponse doInBackground(Void... param) {
            try {
                final Gson gson = new Gson();
                final OkHttpClient client = new OkHttpClient();
                final Request request = new Request.Builder().url(
                        PLAY_LIST_URL.replace(CONTENT_PLAYLIST_ID, listId)
                ).build();
                try (Response response = client.newCall(request).execute()) {
                    if (!response.isSuccessful() && response.body() != null) {
                        String errorBody = CharStreams.toString(response.body().charStream());
                        throw new RuntimeException("ResponseError: " + response.code() + " : " + errorBody);
                    } else
                    if (response.isSuccessful() && response.body() != null) {
                        return gson.fromJson(response.body().charStream(), YoutubeApiResponse.class);
                    }
                }
            } catch (Exception exception) {
                ex = exception;
            }
            return null;
        }

        @Override
        public void onPostExecute(YoutubeApiResponse youtubeApiResponse) {
            YoutubeViewModel viewModel = viewModelReference.get();
            if (viewModel == null) {
                return;
            }
            // Clearing the task lets the next downloadList call start a new load.
            viewModel.loadVideoListTask = null;
            if (ex != null) {
                viewModel.error.setValue(ex);
            } else
            if (youtubeApiResponse == null) {
                viewModel.error.setValue(new IOException("YoutubeApiResponse == null"));
            } else
            if (youtubeApiResponse.items.isEmpty()) {
                // Not cached, and the screen shows an empty list as still loading.
                viewModel.error.setValue(new IOException("Playlist " + listId + " has no items"));
            } else {
                viewModel.playListsCache.put(listId, youtubeApiResponse.items);
                // A newly shown list starts playback from second 0 at its first video.
                viewModel.currentSecond = 0f;
                // Only a non-empty playlist gets here, so get(0) has an item.
                viewModel.videoId.setValue(youtubeApiResponse.items.get(0).snippet.resourceId.videoId);
                viewModel.playlist.setValue(youtubeApiResponse.items);
            }
        }
    }

    /**
     * At most one load runs at a time. If downloadList("A") is followed by downloadList("B")
     * before A finishes, only A is fetched and shown, although listId is then "B".
     */
    private LoadVideoList loadVideoListTask;
    public MutableLiveData<List<YoutubeApiResponse.VideoItem>> playlist = new MutableLiveData<>();
    public MutableLiveData<Exception> error = new MutableLiveData<>();
    public MutableLiveData<String> videoId = new MutableLiveData<>();
    public String listId;
    /**
     * Reset to 0 whenever a list is shown, from the cache or a new load.
     */
    public float currentSecond = 0;
    private Map<String, List<YoutubeApiResponse.VideoItem>> playListsCache = new HashMap<>();


    /**
     * Cached lists are never empty, because only non-empty responses are stored, so get(0) is
     * always valid here.
     */
    public void downloadList(String listId) {
        this.listId = listId;
        List<YoutubeApiResponse.VideoItem> videoList = playListsCache.get(listId);
        if (videoList != null) {
            currentSecond = 0f;
            videoId.setValue(videoList.get(0).snippet.resourceId.videoId);
            playlist.setValue(videoList);
        } else if (loadVideoListTask == null) {
                loadVideoListTask = new LoadVideoList(this, listId);
                loadVideoListTask.execute();
        }
    }

    @Keep
    public static class YoutubeApiResponse {
        List<VideoItem> items;

        @Keep
        public static class VideoItem {
            public Snippet snippet;
        }
        @Keep
        public static class Snippet {
            public ResourceId resourceId;
            public Thumbnails thumbnails;
            public String title, description;
        }
        @Keep
        public static class ResourceId {
            public String videoId;
        }
        @Keep
        public static class Thumbnails {
            public Thumbnail medium;
        }
        @Keep
        public static class Thumbnail {
            public int height, width;
            public String url;
        }
    }
}
