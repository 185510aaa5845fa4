/*
 * Screen that shows a just-saved image and lets the user share it, rate the app or move on.
 * onCreate reads the image path and options from the intent extras, shows the image and builds
 * imageItems for the fullscreen preview. It then runs checkRating and sets up the banner. Every
 * button is routed through myClickHandler by view id. Several branches wait for an interstitial to
 * close before acting. Instagram uses shareRequestCode so that onActivityResult can show the
 * interstitial after the share returns. onBackPressed closes any visible overlay fragment before
 * leaving the screen.
 */
package com.fennolor.art.studio.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cas2.wild.animal.photo.editor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.RequestBuilder;
import com.fennolor.art.studio.ads.AdController;
import com.fennolor.art.studio.ads.InterstitialListener;
import com.fennolor.art.studio.filter.BuyPremiumFragment;
import com.fennolor.art.studio.filter.CollectionFragment;
import com.fennolor.art.studio.filter.FullscreenPreviewFragment;
import com.fennolor.art.studio.n.StudioItem;
import com.fennolor.art.studio.navigation.FragmentNavigator;
import com.fennolor.art.studio.media.image.BitmapDecoder;
import com.fennolor.art.studio.analytics.ScreenAnalytics;
import com.fennolor.art.studio.post.data.AppSettings;
import com.fennolor.art.studio.post.data.SocialUtils;
import com.fennolor.art.studio.fragment.PostShareFragment;
import com.fennolor.art.studio.fragment.SocialRegisterFragment;
import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class SaveActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Set only from the "imagePath" extra. onCreate finishes the screen when extras are present
     * but this is null.
     */
    String imagePath;
    /**
     * Only the Instagram share starts an activity for a result; onActivityResult compares against
     * this code.
     */
    int shareRequestCode = 335;
    /**
     * Taken from the "twitter_message" extra. It is used as share text for both Instagram and
     * Twitter.
     */
    String twitterMessage;
    /**
     * Filled only for non-GIF images; it stays null for GIFs and when there are no extras.
     */
    private ArrayList<StudioItem> imageItems;
    /**
     * Comes from the "saveMessage" extra and is passed unchanged to the post screen.
     */
    private String saveMessage;

    public static String getAppName(Context context) {
        // Resolves the application label through its resource id, so the name follows the device
        // locale.
        return context.getString(context.getApplicationInfo().labelRes);
    }

    private void openFullscreen() {
        // When no item list was built (a GIF, or no extras), tapping the preview button does
        // nothing.
        if (imageItems != null) {
            FragmentNavigator.showFullscreen(this, R.id.fml_save_fullscreen, imageItems, 0);
        }
    }

    /**
     * Decides whether to show the rating panel. A persisted save counter is compared with
     * SessionState.getHelpRatingCount(); the counter grows only when isFromStudio is true. Once
     * the user picks either button, the hidden flag makes every later call return at the first
     * check.
     */
    private void checkRating(boolean isFromStudio) {
        if (AppSettings.isRatingHidden(this))
            return;

        int saveCount = AppSettings.getSaveImage(this);

        if (isFromStudio) {
            // The counter is pre-incremented and stored before the comparison. For example, stored
            // 2 with a threshold of 3 becomes 3 and the panel shows.
            AppSettings.setSaveImage(this, ++saveCount);
        }

        // When the call is not from the studio, the stored count is compared as is, so a screen
        // whose count already reached the threshold shows the panel again.
        if (saveCount >= SessionState.getHelpRatingCount()) {
            final LottieAnimationView lottieAnimationView = findViewById(R.id.lav_save_rating);
            lottieAnimationView.setAnimation("5stars.json");
            lottieAnimationView.loop(true);
            lottieAnimationView.setScale(0.2f);
            lottieAnimationView.playAnimation();

            TextView txt_save_title = findViewById(R.id.txt_save_social_help_rating_title);
            // The app title has its spaces removed before it is inserted into the formatted title
            // string.
            String s = this.getString(R.string.main_title).replace(" ", "");
            txt_save_title.setText(String.format(this.getString(R.string.save_help_rating_title), s));

            final LinearLayout ll_save_help_rating = findViewById(R.id.ll_save_help_rating);
            ll_save_help_rating.setVisibility(View.VISIBLE);
            findViewById(R.id.txt_save_social_rating).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons hide the panel, stop the looping animation and set the hidden
                    // flag, so the panel never returns. Only this button also opens the rating
                    // page.
                    ll_save_help_rating.setVisibility(View.GONE);
                    lottieAnimationView.cancelAnimation();
                    AppUtils.openRateApp(SaveActivity.this);
                    AppSettings.setRatingHidden(SaveActivity.this, true);
                    ScreenAnalytics.logHelpRateAction(SaveActivity.this, false, true);
                }
            });
            findViewById(R.id.txt_save_social_rating_no_thanks).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ll_save_help_rating.setVisibility(View.GONE);
                    lottieAnimationView.cancelAnimation();
                    AppSettings.setRatingHidden(SaveActivity.this, true);
                    ScreenAnalytics.logHelpRateAction(SaveActivity.this, false, false);
                }
            });
            // The shown event is logged only the first time the panel appears. Afterwards the flag
            // is true and later showings are not logged again.
            if (!AppSettings.shouldShowHelpRate(this)) {
                AppSettings.setShowHelpRate(this, true);
                ScreenAnalytics.logHelpRateAction(this, true, false);
            }
        }
    }

    private void showPermissionDialog(final permissions.dispatcher.PermissionRequest callback) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.proceed();
            }
        });
        builder.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.cancel();
            }
        });
        builder.setTitle(R.string.permission_education_title);
        // Not cancelable, so the callback always receives either proceed() or cancel().
        builder.setCancelable(false);
        builder.setMessage(R.string.permission_education_message);
        builder.show();
    }

    public void askPermission(permissions.dispatcher.PermissionRequest callback) {
        // Public entry point that only delegates to the dialog; the dialog's two buttons report
        // the user's choice back through the request callback.
        showPermissionDialog(callback);
    }

    public void openGallery() {
        ScreenAnalytics.trackActivityEvent(SaveActivity.this, "Share-Collection");
        // The collection fragment opens in the same container as the premium screen, so
        // onBackPressed checks for both.
        FragmentNavigator.showCollection(SaveActivity.this, R.id
                .fml_save_gallery_fragment_container, true);
    }

    public void myClickHandler(View view) {
        // The message is the saved-image text, the app name and a store listing link built from
        // the package name. Only the first share branch below puts it in the intent.
        final String message = "\n\n" +
                getString(R.string.save_image_created) + " " + SaveActivity.getAppName(this) + ".\n\n https://play.google.com/store/apps/details?id=" +
                getPackageName();
        int id = view.getId();
        if (id == R.id.share_image_whatsapp) {
            // The share runs only after the interstitial reports onClosed, so the target app opens
            // once the ad is dismissed.
            AdController.showInterstitial(SaveActivity.this, new InterstitialListener() {
                @Override
                public void onClosed() {
                    boolean isRun = false;
                    try {
                        Intent shareIntent = new Intent();
                        File imageFileToShare = new File(imagePath);
                        shareIntent.setType("image/*");
                        shareIntent.setAction(Intent.ACTION_SEND);

                        // On N and later the target needs read permission granted for the content
                        // URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        shareIntent.putExtra(Intent.EXTRA_STREAM, AppUtils.getFileUri(SaveActivity.this, imageFileToShare, false));
                        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                        shareIntent.setPackage("com.whatsapp");
                        startActivity(shareIntent);
                        // isRun is set only if startActivity did not throw. A missing target app
                        // raises an exception, shows the toast instead, and skips the analytics
                        // event.
                        isRun = true;
                    } catch (Exception e) {
                        Toast toast = Toast.makeText(SaveActivity.this, SaveActivity.this.getString(R.string.no_whatsapp_app), Toast.LENGTH_LONG);
                        // The toast is centered, with its default offsets halved. The same
                        // placement is repeated in every failure branch.
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                    if (isRun)
                        ScreenAnalytics.logScreenAction(SaveActivity.this, "ShareMethod", "Whatsapp");
                }
            });
        } else if (id == R.id.share_image_instagram) {
            boolean isRun = false;
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                File file = new File(imagePath);
                shareIntent.putExtra(Intent.EXTRA_STREAM, AppUtils.getFileUri(SaveActivity.this, file, false));
                shareIntent.putExtra(Intent.EXTRA_TEXT, twitterMessage);
                shareIntent.setPackage("com.instagram.android");
                // Started for a result using shareRequestCode, so the interstitial is shown in
                // onActivityResult when the user returns rather than before the share.
                startActivityForResult(shareIntent, shareRequestCode);
                isRun = true;
            } catch (Exception e) {
                Toast toast = Toast.makeText(SaveActivity.this, getString(R.string.no_instagram_app_install), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            }
            if (isRun)
                ScreenAnalytics.logScreenAction(this, "ShareMethod", "Instagram");

        } else if (id == R.id.share_image_facebook) {
            AdController.showInterstitial(this, new InterstitialListener() {
                @Override
                public void onClosed() {
                    boolean isRun = false;
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        File file = new File(imagePath);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, AppUtils.getFileUri(SaveActivity.this, file, false));
                        shareIntent.setPackage("com.facebook.katana");
                        startActivity(shareIntent);
                        isRun = true;
                    } catch (Exception e) {
                        Toast toast = Toast.makeText(SaveActivity.this, SaveActivity.this.getString(R.string.no_face_app), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                    if (isRun)
                        ScreenAnalytics.logScreenAction(SaveActivity.this, "ShareMethod", "Facebook");
                }
            });

        } else if (id == R.id.share_image_more) {
            boolean isRun = false;
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // This flag is replaced by the setFlags call below on N and later, because
                // setFlags overwrites rather than adds.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setType("image/jpeg");
                // With no image path nothing is started and isRun stays false, so no event is
                // logged and no toast appears.
                if (imagePath != null) {
                    File imageFileToShare = new File(imagePath);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, AppUtils.getFileUri(SaveActivity.this, imageFileToShare, false));
                    SaveActivity.this.startActivity(Intent.createChooser(shareIntent, "Share"));
                    isRun = true;
                }
            } catch (Exception e) {
                Toast toast = Toast.makeText(SaveActivity.this, getString(R.string.no_email_intent), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            }
            if (isRun)
                ScreenAnalytics.logScreenAction(this, "ShareMethod", "More");

        } else if (id == R.id.share_image_twitter) {
            AdController.showInterstitial(SaveActivity.this, new InterstitialListener() {
                @Override
                public void onClosed() {
                    // Checks that the target package is installed before sharing. The event is
                    // logged only when shareImageToTwitter reports success.
                    if (AppUtils.isAppInstalled(getString(R.string.twitter_package), SaveActivity.this)) {
                        if (BitmapDecoder.shareImageToTwitter(SaveActivity.this, twitterMessage, imagePath)) {
                            ScreenAnalytics.logScreenAction(SaveActivity.this, "ShareMethod", "Twitter");
                        }
                    } else {
                        Toast toast = Toast.makeText(SaveActivity.this, SaveActivity.this.getString(R.string.save_image_no_twitter_app), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                }
            });
        } else if (id == R.id.menu_back) {
            finish();

        } else if (id == R.id.menu_home) {
            ScreenAnalytics.trackActivityEvent(SaveActivity.this, "Share-Home");
            // The current post is cleared at once, even before the ad closes and the screen
            // finishes.
            SessionState.currentPost = null;
            AdController.showInterstitial(this, new InterstitialListener() {
                @Override
                public void onClosed() {
                    // The screen finishes before starting the main screen. CLEAR_TOP reuses an
                    // existing main screen in the task instead of stacking a new one.
                    finish();
                    Intent intent = new Intent(SaveActivity.this.getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    SaveActivity.this.startActivity(intent);
                }
            });

        } else if (id == R.id.ll_save_social_gallery) {
            // Saving to the gallery goes through the permission flow. Its result comes back in
            // onRequestPermissionsResult.
            SavePermissions.requestSave(this);

        } else if (id == R.id.ll_save_social_edit_more) {
            ScreenAnalytics.trackActivityEvent(SaveActivity.this, "Share-EditMore");
            AdController.showInterstitial(SaveActivity.this, new InterstitialListener() {
                @Override
                public void onClosed() {
                    finish();
                    Intent intent = new Intent(SaveActivity.this.getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The "openButton" extra tells the main screen to come back in edit mode;
                    // "openProfile" below works the same way after a post.
                    intent.putExtra("openButton", true);
                    SaveActivity.this.startActivity(intent);
                }
            });

        } else if (id == R.id.ll_save_social_post_feed) {
            AppUtils.showPostScreen(SaveActivity.this, imagePath, R.id.fml_post_dialog_fragment, R.id.fml_save_register_fragment,
                    saveMessage, "PostInSave", new PostShareFragment.PostListener() {
                        @Override
                        public void onPosted(User currentUser) {
                            finish();
                            Intent intent = new Intent(SaveActivity.this.getApplicationContext(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("openProfile", true);
                            SaveActivity.this.startActivity(intent);
                        }
                    });

        } else if (id == R.id.ll_save_buy_premium) {
            FragmentNavigator.showBuyPremiumFragment(this, R.id.fml_save_gallery_fragment_container);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is only passed to the superclass.
        if (requestCode == shareRequestCode) {
            AdController.showInterstitial(this, null);
        }
    }

    @Override
    public void onBackPressed() {
        // The fullscreen preview takes priority. The other overlays are checked in the fixed order
        // collection, post, register, premium, and the first visible one handles back. Only when
        // none is visible does the screen close.
        FullscreenPreviewFragment fullscreenPreviewFragment = FragmentNavigator.findFullscreenFragment(this);
        if (fullscreenPreviewFragment != null && fullscreenPreviewFragment.isVisible()) {
            fullscreenPreviewFragment.closeFragment();
        } else {
            SocialRegisterFragment socialRegisterFragment = FragmentNavigator.findRegisterFragment(this);
            PostShareFragment postShareFragment = FragmentNavigator.findPostFragment(this);
            CollectionFragment collectionFragment = FragmentNavigator.findCollectionFragment(this);
            BuyPremiumFragment buyPremiumFragment = FragmentNavigator.findBuyPremiumFragment(this);
            if (collectionFragment != null && collectionFragment.isVisible()) {
                collectionFragment.onBackPressed();
            } else if (postShareFragment != null && postShareFragment.isVisible()) {
                // Back on the post screen asks to discard through a dialog instead of closing it
                // directly.
                postShareFragment.showDiscardDialog();
            } else if (socialRegisterFragment != null && socialRegisterFragment.isVisible()) {
                socialRegisterFragment.onBackPressed();
            } else if (buyPremiumFragment != null && buyPremiumFragment.isVisible()) {
                buyPremiumFragment.closeDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        ImageView imvSaveImage = findViewById(R.id.imvSaveImage);

        Bitmap bitmap;
        Bundle bundle = getIntent().getExtras();
        boolean isStudio = false;

        // Without extras the screen shows the launcher icon, and imagePath stays null.
        if (bundle != null) {
            imagePath = bundle.getString("imagePath");
            if (imagePath == null) {
                finish();
                return;
            }
            twitterMessage = bundle.getString("twitter_message");
            isStudio = bundle.getBoolean("is_save_image");

            // GIFs are loaded by Glide as animated drawables and get no fullscreen item list.
            // Other images are decoded and rotated by hand.
            if (SocialUtils.isGifFile(imagePath)) {
                RequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable> gifRequest = com.bumptech.glide.Glide.with(this).asGif();
                gifRequest.load(Uri.fromFile(new File(imagePath)));
                gifRequest.into(imvSaveImage);

            } else {
                // getInt returns 0 when "orientationImage" is absent, so the rotation step is
                // given orientation 0.
                int orientation = bundle.getInt("orientationImage");
                File imgFile = new File(this.imagePath);
                // A missing file leaves the image view empty, but imageItems is still built from
                // the path.
                if (imgFile.exists()) {
                    Bitmap rotateBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    rotateBitmap = AppUtils.rotateBitmap(rotateBitmap, orientation);
                    imvSaveImage.setImageBitmap(rotateBitmap);
                }
                imageItems = new ArrayList<>();
                imageItems.add(new StudioItem(this, orientation, imagePath));
            }
            saveMessage = bundle.getString("saveMessage");

        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 4 divides each dimension by 4, so a 192-pixel icon decodes at 48
            // pixels.
            options.inSampleSize = 4;
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher, options);
            if (bitmap != null) {
                imvSaveImage.setImageBitmap(bitmap);
            }
        }
        // Runs even without extras, where isStudio stays false and the save count is not
        // increased; a screen recreated for the same save does not count it again.
        checkRating(isStudio && savedInstanceState == null);

        FrameLayout bannerView = findViewById(R.id.ll_save_sponsored);
        // Verified devices hide the banner area entirely; all others get a banner placed into it.
        if (AppSettings.isDeviceVerified(this)) {
            bannerView.setVisibility(View.GONE);
        } else {
            AdController.showBanner(this, bannerView, 2);
        }

        findViewById(R.id.btn_freestyle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFullscreen();
            }
        });
        // Both rows start hidden, so their branches in myClickHandler apply only if something
        // makes the rows visible.
        findViewById(R.id.ll_save_social_post_feed).setVisibility(View.GONE);
        findViewById(R.id.ll_save_buy_premium).setVisibility(View.GONE);
        TextView saveToSocial = findViewById(R.id.txt_save_social_post_feed);
        // Uses the same space-stripped app title as the rating panel heading.
        saveToSocial.setText(getString(R.string.post_to_social) + " " + getString(R.string.main_title).replaceAll(" ", ""));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to SavePermissions, which finishes the gallery save started from
        // myClickHandler.
        SavePermissions.onRequestResult(this, requestCode, grantResults);
    }
}
