package com.fennolor.art.studio.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.fragment.PostShareFragment;
import com.fennolor.art.studio.fragment.SocialRegisterFragment;
import com.fennolor.art.studio.navigation.FragmentNavigator;
import com.fennolor.art.studio.sticker.StickerItem;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * App-wide static helpers: the storage folders under the app's files directory (sticker packs in
 * "/s/&lt;name&gt;", frame packs in "/f/&lt;name&gt;"), file, image, network, share and UI helpers.
 */
public class AppUtils {

    /**
     * The folder root + sub + extra under the app's files directory, created when create is set.
     */
    public static String getFilePath(Context context, String sub, String extra, boolean create) {
        File dir = new File(context.getFilesDir().getAbsolutePath() + sub + (extra == null ? "" : extra));
        if (create) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The storage folder, always created, so callers can list it at once.
     */
    public static File getStorageDir(Context context, String sub, String extra) {
        return new File(getFilePath(context, sub, extra, true));
    }

    /**
     * A file named name in the storage folder, whose parent folders are created.
     */
    public static File resolveFile(String name, Context context, String sub, String extra) {
        return new File(getStorageDir(context, sub, extra), name);
    }

    /**
     * Creates the sticker and frame pack folders.
     */
    public static void initialize(Context context) {
        getStorageDir(context, "/s/", "");
        getStorageDir(context, "/f/", "");
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deletePath(String path) {
        return deleteRecursive(new File(path));
    }

    private static boolean deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete();
    }

    /**
     * Removes a pack's data file and its (partial) folder.
     */
    public static void removeFile(File dataFile, String folderPath) {
        if (dataFile != null) {
            deleteRecursive(dataFile);
        }
        if (folderPath != null) {
            deletePath(folderPath);
        }
    }

    /**
     * A pack folder is valid when it holds at least one image.
     */
    public static boolean isValidFolder(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (file.isFile() && isImageFile(file.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Images by extension; a pack's archive (".io") and data file (".dat") are not images.
     */
    public static boolean isImageFile(String name) {
        if (name == null) {
            return false;
        }
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                || lower.endsWith(".webp");
    }

    /**
     * Extracts destDir/archiveName into destDir and returns the extracted file paths, or null when
     * the cancel flag is set before it finishes.
     */
    public static List<String> unzip(String password, String destDir, String archiveName,
                                     AtomicBoolean cancelFlag) throws ZipException {
        ZipFile zipFile = new ZipFile(new File(destDir, archiveName));
        // zip4j refuses an empty password; an encrypted archive then fails with a ZipException.
        if (zipFile.isEncrypted() && !TextUtils.isEmpty(password)) {
            zipFile.setPassword(password);
        }
        List<String> paths = new ArrayList<>();
        for (Object entry : zipFile.getFileHeaders()) {
            if (cancelFlag != null && cancelFlag.get()) {
                return null;
            }
            FileHeader header = (FileHeader) entry;
            zipFile.extractFile(header, destDir);
            if (!header.isDirectory()) {
                paths.add(new File(destDir, header.getFileName()).getAbsolutePath());
            }
        }
        if (cancelFlag != null && cancelFlag.get()) {
            return null;
        }
        return paths;
    }

    /**
     * For example 1.2 MB / 3.4 MB, or 1.2 MB when the total is unknown.
     */
    public static String formatProgress(float done, float total) {
        float megabyte = 1024f * 1024f;
        if (total <= 0) {
            return String.format(Locale.US, "%.1f MB", done / megabyte);
        }
        return String.format(Locale.US, "%.1f MB / %.1f MB", done / megabyte, total / megabyte);
    }

    public static List<StickerItem> toStickerItems(List<StickerItem> items) {
        return new ArrayList<>(items);
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int applyDimension(Context context, int unit, float value) {
        return (int) TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    /**
     * The value converted to pixels, capped at the value itself (1500 gives at most 1500 px).
     */
    public static int calculateMaxSize(Context context, int unit, float value) {
        return (int) Math.min(applyDimension(context, unit, value), value);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The export size: the requested maximum, or 1500 px when none is given.
     */
    public static int getMaxImageSize(Context context, int maxSize) {
        return maxSize > 0 ? maxSize : 1500;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The EXIF rotation in degrees (0, 90, 180 or 270); 0 for a null or empty path.
     */
    public static int getImageOrientation(String path) throws IOException {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        ExifInterface exif = new ExifInterface(path);
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Uri getFileUri(Context context, File file, boolean forceFile) {
        return Uri.fromFile(file);
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the app's store page, in the store app when there is one, else in the browser.
     */
    public static void openRateApp(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A post file must exist and fit SessionState's upload limit for its kind; otherwise a toast
     * says why.
     */
    public static boolean isValidPostFile(File file, Activity activity, boolean isGif) {
        if (file == null || !file.exists()) {
            Toast.makeText(activity, "The image file was not found.", Toast.LENGTH_LONG).show();
            return false;
        }
        long limit = isGif ? SessionState.getMaxGifUploadSize() : SessionState.getMaxImageUploadSize();
        if (file.length() > limit) {
            Toast.makeText(activity, String.format(Locale.US,
                    "The file is too large to post (at most %.1f MB).", limit / (1024f * 1024f)),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static boolean isValidImageUri(Uri uri, Context context) {
        if (uri == null) {
            return false;
        }
        String type = context.getContentResolver().getType(uri);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        }
        return type != null && type.startsWith("image/");
    }

    /**
     * Opens the post screen for the image when a user is signed in; otherwise the register screen,
     * which opens the post screen after a successful sign-in.
     */
    public static void showPostScreen(final FragmentActivity activity, final String path,
                                      final int postContainer, int registerContainer,
                                      final String caption, final String logEvent,
                                      final PostShareFragment.PostListener listener) {
        if (SessionState.currentUser != null) {
            FragmentNavigator.showPost(activity, postContainer, path, caption, logEvent, listener);
            return;
        }
        FragmentNavigator.showRegister(activity, new SocialRegisterFragment.LoginListener() {
            @Override
            public void onLoginSuccess() {
                FragmentNavigator.showPost(activity, postContainer, path, caption, logEvent, listener);
            }

            @Override
            public void onLoginFailure() {
            }
        }, registerContainer);
    }

    public static void applySeekBarStyle(Context context, SeekBar seekBar) {
        int color = ContextCompat.getColor(context, R.color.red_main);
        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        if (seekBar.getThumb() != null) {
            seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the title font from the assets; without the font the view keeps its own.
     */
    public static void applyTypeface(Context context, TextView textView) {
        if (textView == null) {
            return;
        }
        try {
            textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/impact.ttf"));
        } catch (RuntimeException e) {
            // The font asset is optional.
        }
    }

    /**
     * Nothing to clear: a picked image is copied to one fixed cache file, and the path about to be
     * opened by the editor must stay.
     */
    public static void clearTempImage(Context context) {
    }

    /**
     * Nothing listens for frame changes; the editor redraws the frame itself.
     */
    public static void notifyFrameChanged(Context context) {
    }
}
