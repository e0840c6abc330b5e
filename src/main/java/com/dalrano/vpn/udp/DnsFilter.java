/*
 * Decides, for each DNS query packet, whether the queried host is blocked, using block lists read
 * from locally stored filter files plus a whitelist. The constructor starts a background thread
 * that first loads the lists from disk (applyFilters) and then, at most once a day, asks the
 * server for the filter catalogue, downloads new or re-versioned filter files, and reloads the
 * lists if anything was downloaded. The static filtersRead flag gates shouldBlock, so every query
 * passes until a load completes, and the same object serves as the lock for rebuilds. Outcomes of
 * the server check are posted on the EventBus as EventFiltersUpdated.
 */
package com.dalrano.vpn.udp;

import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.ixrolix.awax.EventFiltersUpdated;
import com.ixrolix.awax.LocalStorage;
import com.ixrolix.awax.Utils;
import com.ixrolix.awax.model.FilterModel;
import com.ixrolix.awax.model.UpdateModel;
import com.ixrolix.awax.network.ApiClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import timber.log.Timber;

public class DnsFilter {

    private static final String TAG = "DnsFilter";

    /**
     * Static, so every DnsFilter instance shares it: it is false while applyFilters rebuilds and
     * true afterwards. It is also the monitor that keeps applyFilters and updateFromServerAsync
     * from running at the same time.
     */
    private static final AtomicBoolean filtersRead = new AtomicBoolean(false);

    /**
     * Copy-on-write, so shouldBlock iterates a snapshot while a rebuild on another thread clears
     * and refills the lists.
     */
    private final Set<Set<String>> blockLists = new CopyOnWriteArraySet<>();
    /**
     * Replaced as a whole in the constructor by the stored whitelist, and stays empty if loading
     * it throws.
     */
    private Set<String> whiteList = new LinkedHashSet<>();

    @UiThread
    public DnsFilter() {
        applyFiltersAsync();

        try {
            whiteList = LocalStorage.getWhitelistDomains();
        } catch (Exception e) {
            Timber.tag(TAG).e(e, "DnsFilter: ");
        }
    }

    /**
     * Loading comes first so that usable lists exist from the files already on disk, and
     * updateFromServer may call applyFilters again after downloading. Unlike
     * updateFromServerAsync, this thread calls updateFromServer without holding filtersRead. An
     * IOException is only logged.
     */
    private void applyFiltersAsync() {
        new Thread(
                () -> {
                    applyFilters();
                    try {
                        updateFromServer();
                    } catch (IOException e) {
                        Timber.e(e, "applyFiltersAsync: ");
                    }
                })
                .start();
    }

    /**
     * Each line becomes one entry as it stands, with no trimming or comment handling, so files
     * must hold exact host names. A read error stops parsing and returns the lines read so far,
     * which may be an empty set.
     */
    private Set<String> parseBlockList(BufferedReader bufferedReader) {
        Set<String> result = new HashSet<>();
        try {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                result.add(line);
            }
        } catch (Exception e) {
            Timber.e(e, "parseBlockList: ");
        }
        return result;
    }

    /**
     * Type is SIMPLE when the description is null or the literal "EMPTY", otherwise EXT. The file
     * is downloaded again whenever the versions differ, whether older or newer. The url and
     * version are updated only after the download returns, so a thrown download keeps the old
     * version and is retried on the next check. Returns whether a download happened.
     */
    private boolean updateFilter(FilterModel storedFilter, FilterModel filter)
            throws IOException {
        storedFilter.name = filter.name;
        storedFilter.description = filter.description;
        storedFilter.type = filter.description == null || "EMPTY".equals(filter.description)
                ? FilterModel.Type.SIMPLE : FilterModel.Type.EXT;
        if (storedFilter.version != filter.version) {
            Utils.downloadFile(filter.url, storedFilter.pathToFile);
            Timber.d("downloadFile: " + filter.url + " to: " + storedFilter.pathToFile);
            storedFilter.url = filter.url;
            storedFilter.version = filter.version;
            return true;
        }
        return false;
    }


    @WorkerThread
    private void updateFromServer() throws IOException {
        // 86400000 ms is 24 hours. If the last successful check was less than a day ago, the
        // network is skipped and true is posted.
        if (LocalStorage.getFilterLastUpdate() > System.currentTimeMillis() - 86400000L) {
            EventBus.getDefault().post(new EventFiltersUpdated(true));
            return;
        }

        List<FilterModel> filters = LocalStorage.getAppFilters();
        // This is a synchronous Retrofit call, so it must not run on the UI thread.
        final Response<UpdateModel> checkAppVersionRequest = ApiClient.getClient()
                .checkAppVersionRequest().execute();
        if (checkAppVersionRequest.isSuccessful() && checkAppVersionRequest.body() != null) {
            final List<FilterModel> newFilters = checkAppVersionRequest.body().filters;
            final long currentTimeMillis = System.currentTimeMillis();
            // The timestamp is saved before any download, so a failing download still postpones
            // the next check by a day.
            LocalStorage.setFilterLastUpdate(currentTimeMillis);
            boolean isDownloaded = false;
            final Iterator<FilterModel> iterator = newFilters.iterator();
            while (iterator.hasNext()) {
                final FilterModel serverFilter = iterator.next();
                // Drains the server list while walking it; only the stored list is kept and
                // persisted.
                iterator.remove();
                FilterModel storedFilter = null;
                // Filters are matched by id, and an unmatched server entry is handled as a new
                // filter.
                for (FilterModel appFilter : filters) {
                    if (appFilter.id.equals(serverFilter.id)) {
                        storedFilter = appFilter;
                        break;
                    }
                }
                if (storedFilter == null) {
                    // new filter: store it next to the existing filter files
                    serverFilter.enabled = true;
                    // The new file goes in the same directory as the first stored filter's file.
                    final String parent = new File(filters.get(0).pathToFile).getParent();
                    serverFilter.pathToFile = new File(parent, serverFilter.getFileName()).getPath();
                    Utils.downloadFile(serverFilter.url, serverFilter.pathToFile);
                    isDownloaded = true;
                    filters.add(serverFilter);
                } else if (updateFilter(storedFilter, serverFilter)) {
                    isDownloaded = true;
                }
            }
            // Persisted even when nothing was downloaded, because names, descriptions and types
            // may still have changed.
            LocalStorage.setAppFilters(filters);
            EventBus.getDefault().post(new EventFiltersUpdated(isDownloaded));
            if (isDownloaded) {
                // The in-memory lists are rebuilt only when a file on disk has changed.
                applyFilters();
            }
        } else {
            // Listeners are still notified before the failure is thrown to the caller.
            EventBus.getDefault().post(new EventFiltersUpdated(true));
            throw new IOException("Bad response");
        }
    }

    @WorkerThread
    public void applyFilters() {
        final long startTimeMillis = System.currentTimeMillis();

        // Holding filtersRead keeps two rebuilds from interleaving. shouldBlock takes no lock and
        // instead returns null while the flag is false.
        synchronized (filtersRead) {
            filtersRead.set(false);
            final List<FilterModel> filters = LocalStorage.getAppFilters();
            blockLists.clear();
            for (FilterModel filter : filters) {
                if (!filter.enabled) continue;
                Timber.d("applyFilters: id :" + filter.id + " from file: " + filter.pathToFile);
                try (
                    BufferedReader bufferedReader = new BufferedReader(new FileReader(filter.pathToFile))
                ) {
                    // Each enabled filter becomes its own set. A file that cannot be opened is
                    // logged and skipped, so the other filters still apply.
                    final Set<String> applyList = new HashSet<>(parseBlockList(bufferedReader));
                    blockLists.add(applyList);
                    Timber.d("applyFilters: applied " + applyList.size() + ". Filter " + filter.id);
                } catch (IOException e) {
                    Timber.e(e, "readFilters: ");
                }
            }
            filtersRead.set(true);
        }
        // Added after every rebuild, outside the lock. Singleton sets holding the same element are
        // equal, so the copy-on-write set keeps only one of them.
        blockLists.add(Collections.singleton("chrome.cloudflare-dns.com"));
        Timber.d("applyFilters: takes" + (System.currentTimeMillis() - startTimeMillis) + " ms");
    }

    /**
     * Returns the name that matched, either the full host or its last two labels, or null to let
     * the query through. The full host is checked against the whitelist and then the blocklists
     * before the suffix is checked. So a whitelisted suffix overrides a block on that suffix, but
     * not a block on the full host.
     */
    public String shouldBlock(byte[] packet) {
        if (!filtersRead.get()) {
            Timber.d("shouldBlock: false, filters not read");
            return null;
        }
        final long startTimeNS = System.nanoTime();
        final String host = UdpUtils.getDnsRequestAddress(packet);
        if (whiteList.contains(host)) {
            Timber.d("%s Whitelisted ", host);
            return null;
        }

        for (Set<String> blackList : blockLists) {
            if (blackList.contains(host)) {
                Timber.d(host + " Blocked " + (System.nanoTime() - startTimeNS) + "ns");
                return host;
            }
        }
        // check the second-level domain for subdomains
        String strippedHost = host;
        // Example: "ads.tracker.example.com" splits into 4 labels and is reduced to "example.com".
        // A host with two or fewer labels is checked again unchanged.
        final String[] split = host.split("\\.");
        if (split.length > 2) {
            strippedHost = split[split.length - 2] + '.' + split[split.length - 1];
        }

        if (whiteList.contains(strippedHost)) {
            Timber.d("%s Whitelisted ", strippedHost);
            return null;
        }

        for (Set<String> blockList : blockLists) {
            if (blockList.contains(strippedHost)) {
                Timber.d(host + " Blocked " + (System.nanoTime() - startTimeNS) + "ns");
                return strippedHost;
            }
        }
        Timber.d(host + " Passed " + (System.nanoTime() - startTimeNS) + "ns");
        return null;
    }

    /**
     * Runs the server check while holding filtersRead, so it cannot overlap a rebuild. The
     * applyFilters call it may trigger re-enters the same monitor, which Java allows.
     */
    @UiThread
    public void updateFromServerAsync() {
        new Thread(() -> {
            try {
                synchronized (filtersRead) {
                    updateFromServer();
                }
            } catch (IOException e) {
                Timber.e(e, "updateFromServerAsync: ");
            }
        }).start();
    }
}
