/*
 * Fetches two remote JSON documents, turns them into app state and broadcasts a PROCESS_RESPONSE
 * intent once both requests have been answered. The root array carries, per package key, an update
 * status, ad unit ids, an ads_list and disable_sa, and under the common key shared ad settings
 * plus the sticker and frame catalogue; the config object is parsed with Gson into
 * SessionState.makeMeme. Two flags join the requests: broadcastResult sets responseReady and
 * builds the intent, markFetched sets configFetched, and broadcastIfReady sends only when both are
 * set. fetchConfig resets both flags, so each fetch starts a fresh pairing.
 */
package com.fennolor.art.studio.ads.config;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fennolor.art.studio.MainApplication;
import com.fennolor.art.studio.ads.AdConfig;
import com.fennolor.art.studio.ads.AdController;
import com.fennolor.art.studio.ads.AdPrefs;
import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.download.HttpHelper;
import com.fennolor.art.studio.util.AppState;
import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.n.ResourcePaths;
import com.fennolor.art.studio.sticker.StickerItem;
import com.fennolor.art.studio.social.model.MakeMeme;
import com.fennolor.art.studio.social.model.Meme;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigLoader {

    /**
     * Last result written by broadcastResult: 0 before any result, 1 after success, 2 after
     * failure; static, so it is shared across instances.
     */
    public static int syncStatus = 0;
    /**
     * Built by the latest broadcastResult and held until configFetched is also true.
     */
    private Intent pendingIntent;
    /**
     * Set by broadcastResult, cleared by fetchConfig when requests start.
     */
    private boolean responseReady;
    /**
     * Set when the config request ends either way, or at once on the offline path.
     */
    private boolean configFetched;

    /**
     * If the root response is already handled, this sends the pending intent; otherwise
     * broadcastResult sends it later.
     */
    public void markFetched(Context context) {
        configFetched = true;
        broadcastIfReady(context);
    }

    /**
     * Clears resourcePaths first, so readers see null until stickers and frames are processed
     * again. Offline, a failure goes out at once and neither request is started.
     */
    public void fetchConfig() {
        AppState.resourcePaths = null;
        if (!AppUtils.isNetworkAvailable(getAppContext())) {
            // The meme config request is not started either, so it counts as answered.
            configFetched = true;
            broadcastResult(getAppContext(), false, 0);
            return;
        }
        // Both flags are cleared before the requests start, so whichever callback finishes second
        // triggers the broadcast.
        configFetched = false;
        responseReady = false;
        // Captured once and matched against the top-level keys of each root array entry.
        String packageId = getAppContext().getPackageName();

        // Only a JSON array body reaches onSuccess here; both failure overloads broadcast a
        // failure with update status 0.
        HttpHelper.get(getAppContext(), ResourcePaths.getRootPath(getAppContext()), null, new com.loopj.android.http.JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                reportFailure(getAppContext());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                reportFailure(getAppContext());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // 21 is the local version code that resolveStatus compares with the remote
                // version_code.
                processConfigArray(getAppContext(), response, packageId, 21);
            }
        });

        // Every outcome of this request ends in markFetched, so a parse error still lets the
        // broadcast go out.
        HttpHelper.get(getAppContext(), ResourcePaths.getConfigPath(getAppContext()), null, new com.loopj.android.http.JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                markFetched(getAppContext());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                markFetched(getAppContext());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    JsonElement element = new JsonParser().parse(response.toString());
                    MakeMeme config = new com.google.gson.Gson().fromJson(element, MakeMeme.class);
                    // Assigned before the null check, so a null parse result clears any earlier
                    // config.
                    SessionState.makeMeme = config;
                    if (config != null) {
                        for (Meme troll : config.getTrollList()) {
                            // Troll entries are flagged false and meme entries true, and each sets
                            // up its storage file with the app context.
                            troll.setIsMeme(false);
                            troll.initStorageFile(getAppContext());
                        }
                        for (Meme item : SessionState.makeMeme.getMemeList()) {
                            item.setIsMeme(true);
                            item.initStorageFile(getAppContext());
                        }
                    }
                } catch (Exception e) {
                    // The exception is only logged; markFetched below still runs.
                    e.printStackTrace();
                }
                markFetched(getAppContext());
            }
        });
    }

    // The result is broadcast only once both requests have finished
    private void broadcastIfReady(Context context) {
        if (responseReady && configFetched && pendingIntent != null) {
            context.sendBroadcast(pendingIntent);
        }
    }

    /**
     * processConfigArray passes null for fbVideo; ids missing from the JSON arrive as the empty
     * string from optString and are stored as such.
     */
    private void saveAdIds(Context context,
                           String amBanner, String amInterstitial,
                           String amVideo, String amNative,
                           String fbBanner, String fbReward,
                           String fbInterstitial, String fbVideo,
                           String fbNative, String saId) {
        AdPrefs.setAmBannerPref(context, amBanner);
        AdPrefs.setAmInterstitialPref(context, amInterstitial);
        AdPrefs.setAmNativePref(context, amNative);
        AdPrefs.setAmVideoPref(context, amVideo);
        AdPrefs.setFbBannerPref(context, fbBanner);
        AdPrefs.setFbInterstitialPref(context, fbInterstitial);
        AdPrefs.setFbNativePref(context, fbNative);
        AdPrefs.setFbRewardPref(context, fbReward);
        AdPrefs.setFbVideoPref(context, fbVideo);
        AdPrefs.setSaIdPref(context, saId);
    }

    /**
     * Flags are 1 (disable_sa true), 0 (false) or -1 (missing or unreadable). The package flag
     * decides whenever it is 0 or 1, and the common flag only when the package flag is -1; 1
     * removes "sa" from the ad types, 0 calls initSaAds, two -1 flags do nothing. Example: package
     * -1 and common 1 removes "sa".
     */
    private void applySaPreference(Context context, int packageFlag, int globalFlag) {
        if (packageFlag == 1) {
            if (AdConfig.getInstance().hasAdTypes()) {
                AdConfig.getInstance().getAdTypes().remove("sa");
            }
        } else if (packageFlag == 0) {
            AdController.initSaAds(context);
        } else if (globalFlag == 1) {
            if (AdConfig.getInstance().hasAdTypes()) {
                AdConfig.getInstance().getAdTypes().remove("sa");
            }
        } else if (globalFlag == 0) {
            AdController.initSaAds(context);
        }
    }

    /**
     * A non-empty package ads_list wins over the common one; the chosen list becomes AdConfig's
     * types and is saved as JSON, and if both are null or empty nothing changes.
     */
    private void applyTypeLists(Context context, List<String> packageTypes, List<String> globalTypes) {
        if (packageTypes != null && packageTypes.size() > 0) {
            AdConfig.getInstance().setAdTypes(packageTypes);
            saveTypeList(context, packageTypes);
        } else if (globalTypes != null && globalTypes.size() > 0) {
            AdConfig.getInstance().setAdTypes(globalTypes);
            saveTypeList(context, globalTypes);
        }
    }

    private void saveTypeList(Context context, List<String> types) {
        if (types != null && types.size() > 0) {
            AdPrefs.setAdTypeListPref(context, new com.google.gson.Gson().toJson(types));
        }
    }

    /**
     * Returns -1 when the object or disable_sa is missing or disable_sa is not a boolean.
     */
    private int readDisableSa(JSONObject root, String packageName) {
        try {
            JSONObject app = root.getJSONObject(packageName);
            return app.getBoolean("disable_sa") ? 1 : 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns null when the object or ads_list is missing; an empty array gives an empty list,
     * which applyTypeLists treats like null.
     */
    private List<String> parseAdsList(JSONObject root, String packageName) {
        try {
            JSONObject app = root.getJSONObject(packageName);
            JSONArray array = app.getJSONArray("ads_list");
            List<String> result = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // optString turns any non-string entry into its string form.
                    result.add(array.optString(i));
                }
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 0 unless the remote version_code is greater than versionCode; then status 1 or 2
     * passes through and any other status gives 0. Example: local 21 with remote 22 and status 2
     * gives 2, while remote 21 gives 0 whatever the status. Any parse error also yields 0.
     */
    private int resolveStatus(JSONObject root, String packageName, int versionCode) {
        try {
            JSONObject app = root.getJSONObject(packageName);
            int remoteStatus = app.getInt("status");
            int remoteVersionCode = app.getInt("version_code");
            if (remoteVersionCode <= versionCode) {
                return 0;
            }
            if (remoteStatus == 1) {
                return 1;
            }
            return remoteStatus == 2 ? 2 : 0;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Every callback here uses this application context rather than a context passed in.
     */
    private Context getAppContext() {
        return MainApplication.getInstance().getApplicationContext();
    }

    /**
     * Folders under /s/ (stickers) and /f/ (frames) with fewer than two entries, or failing
     * isValidFolder, are deleted along with their sibling .dat file; the rest count as present.
     * Each sticker and frame entry in the JSON then becomes a StickerItem, built one of two ways
     * depending on whether its folder is present.
     */
    private void processStickersAndFrames(Context context, JSONObject root, String packageName) throws JSONException {
        File stickerDir = AppUtils.getStorageDir(context, "/s/", "");
        List<String> stickerFiles = new ArrayList<>();
        File[] stickerChildren = stickerDir.listFiles();
        for (int i = 0; i < stickerChildren.length; i++) {
            if (stickerChildren[i].isDirectory()) {
                File[] contents = stickerChildren[i].listFiles();
                // A null listing leaves the folder untouched and unlisted.
                if (contents != null) {
                    // Example: a folder holding one file is removed even if that file is valid.
                    if (contents.length < 2) {
                        AppUtils.deletePath(stickerChildren[i].getAbsolutePath());
                        File dat = new File(stickerChildren[i].getAbsolutePath() + ".dat");
                        if (dat.exists()) {
                            dat.delete();
                        }
                    } else if (AppUtils.isValidFolder(stickerChildren[i])) {
                        stickerFiles.add(stickerChildren[i].getName());
                    } else {
                        AppUtils.deletePath(stickerChildren[i].getAbsolutePath());
                        File dat = new File(stickerChildren[i].getAbsolutePath() + ".dat");
                        if (dat.exists()) {
                            dat.delete();
                        }
                    }
                }
            }
        }

        File frameDir = AppUtils.getStorageDir(context, "/f/", "");
        List<String> frameFiles = new ArrayList<>();
        File[] frameChildren = frameDir.listFiles();
        for (int i = 0; i < frameChildren.length; i++) {
            if (frameChildren[i].isDirectory()) {
                File[] contents = frameChildren[i].listFiles();
                if (contents != null) {
                    if (contents.length < 2) {
                        AppUtils.deletePath(frameChildren[i].getAbsolutePath());
                        File dat = new File(frameChildren[i].getAbsolutePath() + ".dat");
                        if (dat.exists()) {
                            dat.delete();
                        }
                    } else if (AppUtils.isValidFolder(frameChildren[i])) {
                        frameFiles.add(frameChildren[i].getName());
                    } else {
                        AppUtils.deletePath(frameChildren[i].getAbsolutePath());
                        File dat = new File(frameChildren[i].getAbsolutePath() + ".dat");
                        if (dat.exists()) {
                            dat.delete();
                        }
                    }
                }
            }
        }

        List<StickerItem> stickers = new ArrayList<>();
        List<StickerItem> frames = new ArrayList<>();

        JSONObject app = root.getJSONObject(packageName);
        JSONArray stickerArray = app.getJSONArray("sticker");
        List<String> stickerTypes = parseStringArray(app.getJSONArray("sticker_type"));
        List<String> frameTypes = parseStringArray(app.getJSONArray("frame_type"));

        for (int i = 0; i < stickerArray.length(); i++) {
            JSONObject entry = stickerArray.getJSONObject(i);
            String name = entry.getString("name").trim();
            String type = entry.getString("type");
            boolean isNew = entry.getBoolean("is_new");
            int thumb = entry.getInt("thumb");
            // bg is null when the entry has no bg key.
            String bg = entry.optString("bg", null);

            String cover = ResourcePaths.getCoverPath(context, name, false);
            String zip = stickerDir.getAbsolutePath() + "/" + name + ".dat";
            // Only spaces are escaped, as %20; frames build this path through getCodePath instead.
            String code = ResourcePaths.getBasePath(context) + "/libs/codes/" + name.replaceAll(" ", "%20") + ".io";

            // Present items are built from the local .dat path with the cover set afterwards;
            // others from the cover path with thumb in the constructor and the .dat path set
            // afterwards.
            if (stickerFiles.contains(name)) {
                StickerItem item = new StickerItem(zip, code, name, type);
                item.setCoverPath(cover);
                item.setNew(isNew);
                item.setThumb(thumb);
                item.setBackground(bg);
                stickers.add(item);
            } else {
                StickerItem item = new StickerItem(cover, code, name, type, thumb);
                item.setZipPath(zip);
                item.setNew(isNew);
                item.setBackground(bg);
                stickers.add(item);
            }
        }

        JSONArray frameArray = app.getJSONArray("frame");
        for (int i = 0; i < frameArray.length(); i++) {
            JSONObject entry = frameArray.getJSONObject(i);
            String name = entry.getString("name").trim();
            String type = entry.getString("type");
            boolean isNew = entry.getBoolean("is_new");
            int thumb = entry.getInt("thumb");
            String bg = entry.optString("bg", null);

            String cover = ResourcePaths.getCoverPath(context, name, true);
            String zip = frameDir.getAbsolutePath() + "/" + name + ".dat";
            String code = ResourcePaths.getCodePath(context, name);

            if (frameFiles.contains(name)) {
                StickerItem item = new StickerItem(zip, code, name, type);
                item.setCoverPath(cover);
                item.setNew(isNew);
                item.setThumb(thumb);
                item.setBackground(bg);
                frames.add(item);
            } else {
                StickerItem item = new StickerItem(cover, code, name, type, thumb);
                item.setZipPath(zip);
                item.setNew(isNew);
                item.setBackground(bg);
                frames.add(item);
            }
        }

        // Sorted by StickerItem's natural order.
        Collections.sort(stickers);
        Collections.sort(frames);

        // Set only after both lists are complete, so a throw above leaves resourcePaths null.
        AppState.resourcePaths = new ResourcePaths(stickers, frames, stickerTypes, frameTypes);
    }

    private List<String> parseStringArray(JSONArray array) throws JSONException {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            result.add(array.getString(i));
        }
        return result;
    }

    /**
     * Walks each object in the array and each of its keys, using only packageId and common; when
     * several objects carry them, later values overwrite earlier ones. A null array returns 0
     * without any broadcast.
     */
    public int processConfigArray(Context context, JSONArray configs, String packageId, int versionCode) {
        if (configs == null) {
            return 0;
        }
        int status = 0;
        List<String> packageAdTypes = null;
        List<String> globalAdTypes = null;
        int packageDisableSa = -1;
        int globalDisableSa = -1;

        try {
            for (int i = 0; i < configs.length(); i++) {
                JSONObject config = configs.getJSONObject(i);
                Iterator<String> keys = config.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (key.equals(packageId)) {
                        status = resolveStatus(config, key, versionCode);
                        // Status 2 is reported at once and ends processing
                        if (status == 2) {
                            broadcastResult(context, true, 2);
                            return status;
                        }
                        // Reached only for status 0 or 1.
                        JSONObject app = config.getJSONObject(key);
                        String amBanner = app.optString("am_ba");
                        String amInterstitial = app.optString("am_in");
                        String amVideo = app.optString("am_vi");
                        String amNative = app.optString("am_na");
                        String fbBanner = app.optString("fb_ba");
                        String fbInterstitial = app.optString("fb_in");
                        String fbReward = app.optString("fb_re");
                        String fbNative = app.optString("fb_na");
                        String saId = app.optString("sa_id");
                        // fbVideo is passed as null in both calls, so that id is not taken from
                        // the JSON.
                        saveAdIds(context, amBanner, amInterstitial, amVideo, amNative, fbBanner, fbReward, fbInterstitial, null, fbNative, saId);
                        AdConfig.getInstance().configureAll(context, amBanner, amInterstitial, amVideo, amNative, fbBanner, fbReward, fbInterstitial, null, fbNative, saId);
                        packageDisableSa = readDisableSa(config, key);
                        packageAdTypes = parseAdsList(config, key);
                    } else if (key.equals("common")) {
                        globalAdTypes = parseAdsList(config, "common");
                        globalDisableSa = readDisableSa(config, "common");
                        // Runs inside the loop, so a missing sticker or frame key throws
                        // JSONException, which skips the type lists and the sa preference and
                        // broadcasts a failure.
                        processStickersAndFrames(context, config, "common");
                    }
                }
            }
            // Type lists are applied first so that a disable_sa removal acts on the newly set
            // list.
            applyTypeLists(context, packageAdTypes, globalAdTypes);
            applySaPreference(context, packageDisableSa, globalDisableSa);
            broadcastResult(context, true, status == -1 ? 0 : status);
        } catch (JSONException e) {
            // Failure carries whatever status was resolved before the throw.
            broadcastResult(context, false, status);
        } catch (Exception e) {
            broadcastResult(context, false, status);
        }
        return status;
    }

    public void reportFailure(Context context) {
        broadcastResult(context, false, 0);
    }

    /**
     * Posts fetchConfig to the main looper, so it runs there after messages already queued,
     * whatever thread calls this.
     */
    public void scheduleFetch() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fetchConfig();
            }
        });
    }

    /**
     * Replaces pendingIntent on each call; the status extra mirrors syncStatus and update_app
     * carries the resolved update status. It is sent now only if configFetched is already true.
     */
    public void broadcastResult(Context context, boolean success, int updateApp) {
        responseReady = true;
        pendingIntent = new Intent();
        pendingIntent.setAction("com.fennolor.art.studio.PROCESS_RESPONSE");
        pendingIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (success) {
            syncStatus = 1;
            pendingIntent.putExtra("status", 1);
        } else {
            syncStatus = 2;
            pendingIntent.putExtra("status", 2);
        }
        pendingIntent.putExtra("update_app", updateApp);
        broadcastIfReady(context);
    }
}
