/*
 * Writes three host lists (two enabled, one disabled) and a whitelist given as remote-config
 * defaults, waits for a DnsFilter to load them, then checks each query name. shouldBlock answers
 * with the list entry that matched, or null when the name passes. The expected answers fix the
 * lookup order: first the exact name, then its last two labels, with the whitelist checked first
 * at each step.
 */
package com.dalrano.vpn.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.dalrano.vpn.FakeTun;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixrolix.awax.LocalStorage;
import com.ixrolix.awax.model.FilterModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DnsFilterTest {

    /**
     * Each id gets its own file in the app's files dir, holding the hosts one per line.
     */
    private static FilterModel list(String id, boolean enabled, String... hosts) throws Exception {
        File file = new File(ApplicationProvider.getApplicationContext().getFilesDir(), "list_" + id + ".txt");
        Files.write(file.toPath(), List.of(hosts));
        FilterModel filter = new FilterModel(id, file.getPath());
        filter.enabled = enabled;
        return filter;
    }

    private static String check(DnsFilter filter, String host) {
        return filter.shouldBlock(FakeTun.query(host, 1));
    }

    @Test
    public void exactHostThenItsLastTwoLabelsWithTheWhitelistFirstAtEachLevel() throws Exception {
        // AwaxApp seeds the bundled lists in the background first
        for (int i = 0; i < 100 && LocalStorage.getAppFilters().isEmpty(); i++) Thread.sleep(50);
        LocalStorage.setFilterLastUpdate(System.currentTimeMillis());
        LocalStorage.setAppFilters(List.of(
                list("1", true, "ads.example.com", "tracker.net", "both.com"),
                list("2", true, "metrics.example.org"),
                list("3", false, "off.example.net")));
        // the whitelist is the remote config's "filters" value
        Task<Void> defaults = FirebaseRemoteConfig.getInstance().setDefaultsAsync(
                Map.of("filters", "{\"whitelist\": [[\"cdn.tracker.net\"], [\"both.com\"]]}"));
        // The defaults task completes through the main looper, so the looper is idled each round,
        // for at most 100 rounds of 50 ms.
        for (int i = 0; i < 100 && !defaults.isComplete(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        DnsFilter filter = new DnsFilter();
        // Loading happens in the background, and a non-null answer for this host is taken to mean
        // it is done.
        for (int i = 0; i < 100 && check(filter, "chrome.cloudflare-dns.com") == null; i++) Thread.sleep(50);

        assertEquals("chrome.cloudflare-dns.com", check(filter, "chrome.cloudflare-dns.com"));
        assertEquals("ads.example.com", check(filter, "ads.example.com"));
        assertEquals("metrics.example.org", check(filter, "metrics.example.org"));
        // a.b.tracker.net is not listed, but its last two labels, tracker.net, are, and that entry
        // is returned.
        assertEquals("tracker.net", check(filter, "a.b.tracker.net"));
        // only the last two labels are tried: ads.example.com does not cover its subdomains
        assertNull(check(filter, "x.ads.example.com"));
        assertNull(check(filter, "example.com"));
        // This name is listed only in list 3, which is disabled.
        assertNull(check(filter, "off.example.net"));
        // whitelisted host, and whitelisted parent, pass though the parent is listed
        assertNull(check(filter, "cdn.tracker.net"));
        assertNull(check(filter, "both.com"));
        assertNull(check(filter, "www.both.com"));
    }
}
