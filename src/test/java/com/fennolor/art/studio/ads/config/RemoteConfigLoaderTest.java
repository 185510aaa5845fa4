/*
 * Tests RemoteConfigLoader with a hand-built config array and with a local HTTP server that fails
 * every request. The first test stages pack folders under files/s and files/f, then checks the ad
 * ids stored in AdPrefs, the sticker and frame lists in the static AppState.resourcePaths, and the
 * single broadcast that goes out after markFetched. The second points ResourcePaths at the local
 * server by reflection and polls until a broadcast arrives. Shared static state is cleared after
 * each test.
 */
package com.fennolor.art.studio.ads.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fennolor.art.studio.ads.AdPrefs;
import com.fennolor.art.studio.n.ResourcePaths;
import com.fennolor.art.studio.sticker.StickerItem;
import com.fennolor.art.studio.util.AppState;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;

/**
 * The start-up config answer: it saves the ad ids and the pack lists, and the result goes out once
 * both requests have answered.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clearSharedState() {
        // Both fields are static, so leaving them set would change other test classes.
        AppState.resourcePaths = null;
        RemoteConfigLoader.syncStatus = 0;
    }

    @Test
    public void configAnswerSavesAdIdsAndPacks() throws Exception {
        // Two files make this folder count as a finished download.
        File downloaded = new File(context.getFilesDir(), "s/Cute Cats");
        downloaded.mkdirs();
        new File(downloaded, "1.png").createNewFile();
        new File(downloaded, "2.png").createNewFile();
        // One file under f/Half is the unfinished case that the loader removes.
        File partial = new File(context.getFilesDir(), "f/Half");
        partial.mkdirs();
        new File(partial, "1.png").createNewFile();

        String packageId = context.getPackageName();
        // The first entry, keyed by the package id, carries status, version_code and ad ids; the
        // second, common, carries the pack lists.
        JSONArray config = new JSONArray("[{\"" + packageId + "\": {\"status\": 1, \"version_code\": 22,"
                + " \"am_ba\": \"banner-7\", \"fb_in\": \"inter-7\"}},"
                + " {\"common\": {\"sticker_type\": [\"animal\"], \"frame_type\": [\"wood\"],"
                + " \"sticker\": [{\"name\": \"Cute Cats \", \"type\": \"animal\", \"is_new\": false, \"thumb\": 4},"
                + " {\"name\": \"Dogs\", \"type\": \"animal\", \"is_new\": true, \"thumb\": 3}],"
                + " \"frame\": [{\"name\": \"Half\", \"type\": \"wood\", \"is_new\": false, \"thumb\": 2}]}}]");

        RemoteConfigLoader loader = new RemoteConfigLoader();
        // processConfigArray returns 1 here, the same value the broadcast later carries as status.
        assertEquals(1, loader.processConfigArray(context, config, packageId, 21));
        // The meme config request has not answered yet, so nothing goes out.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        // markFetched answers for the second request, and only then is the result broadcast.
        loader.markFetched(context);
        List<Intent> results = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();

        assertEquals(1, results.size());
        assertEquals(1, results.get(0).getIntExtra("status", 0));
        // With version_code 22 in the answer and 21 passed in, the broadcast carries update_app 1.
        assertEquals(1, results.get(0).getIntExtra("update_app", 0));
        assertEquals("banner-7", AdPrefs.getAmBannerPref(context));
        assertEquals("inter-7", AdPrefs.getFbInterstitialPref(context));

        List<StickerItem> stickers = AppState.resourcePaths.getStickers();
        // New packs come first; the downloaded pack points at its local data file.
        assertEquals("Dogs", stickers.get(0).getName());
        assertNull(stickers.get(0).getLocalPath());
        // The config name "Cute Cats " is trimmed, and it still matches the folder on disk, so
        // this entry gets a local path.
        assertEquals("Cute Cats", stickers.get(1).getName());
        assertNotNull(stickers.get(1).getLocalPath());
        // Covers are fetched from the sticker (s) or frame (f) resource folder, spaces escaped.
        assertTrue(stickers.get(1).getThumbnailUrl().endsWith("/resource/s/Cute%20Cats/cover.png"));
        assertTrue(AppState.resourcePaths.getFrames().get(0).getThumbnailUrl().endsWith("/resource/f/Half/cover.png"));
        // A pack folder left with a single file is an unfinished download: removed, offered again.
        assertFalse(partial.exists());
        assertNull(AppState.resourcePaths.getFrames().get(0).getLocalPath());
    }

    @Test
    public void requestsFailingWithoutBodyBroadcastFailure() throws Exception {
        // The server the config addresses lead to answers every request with 500 and no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the headers with no response body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        Field basePath = ResourcePaths.class.getDeclaredField("cachedBasePath");
        basePath.setAccessible(true);
        // cachedBasePath is a private static field, so it is set with a null target; every config
        // request then goes to the local server.
        basePath.set(null, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            new RemoteConfigLoader().fetchConfig();
            // fetchConfig answers asynchronously, so the test polls for up to about ten seconds,
            // idling the looper between checks.
            for (int i = 0; i < 200 && shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            List<Intent> results = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            assertEquals(1, results.size());
            // Both requests failing produce one broadcast with status 2.
            assertEquals(2, results.get(0).getIntExtra("status", 0));
        } finally {
            // Reset so later tests do not send requests to the stopped server.
            basePath.set(null, null);
            server.stop(0);
        }
    }
}
