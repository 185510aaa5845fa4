/*
 * A fragment that fills one ads_fragment layout with either a Google ad or an in-house promotion
 * fetched from a server. onCreateView looks up the views and then starts loading. By default it
 * goes through AdController.loadWithFallback, which yields either a banner AdView placed in
 * bannerContainer or a UnifiedNativeAd bound into nativeAdView. If that fails, or if
 * enableServerAds was called beforehand, AdsFetcher supplies a list of AdApp promotions and one of
 * them is bound into the same native layout. setCornerRadius and enableServerAds only set fields
 * that onCreateView reads, so they take effect only when called before the view is created.
 * Clicking a server promotion opens the Play Store page for its package or, when it has none, its
 * link.
 */
package com.fennolor.art.studio.ads.google;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.ads.AdController;
import com.fennolor.art.studio.ads.LoadCallback;
import com.fennolor.art.studio.n.AdApp;
import com.fennolor.art.studio.n.AdsResponse;
import com.fennolor.art.studio.network.AdsFetcher;
import com.fennolor.art.studio.util.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class GoogleNativeAdsFragment extends BaseAdsFragment {

    /**
     * Corner radius of the card in dp, converted to pixels in onCreateView; zero gives no
     * rounding.
     */
    private int cornerRadius = 0;

    /**
     * When true, onCreateView skips Google ads and goes straight to server promotions.
     */
    private boolean useServerAds = false;
    private UnifiedNativeAdView nativeAdView;
    private ImageView coverImage;
    private View loadingView;
    private MediaView mediaView;
    private CardView cardContainer;
    private Button ctaButton;
    private View clickableItem;
    private FrameLayout bannerContainer;
    /**
     * Captured in onCreate so the server callback can read the app's package name.
     */
    private FragmentActivity hostActivity;

    public GoogleNativeAdsFragment() {

    }

    /**
     * The async callbacks use views assigned in onCreateView, so this must run only after those
     * lookups, as onCreateView arranges.
     */
    private void loadServerAds() {
        AdsFetcher.fetchAds(new Callback<AdsResponse>() {
            @Override
            public void onFailure(Call<AdsResponse> call, Throwable t) {
                // Only the native frame is hidden when the request fails.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call<AdsResponse> call, Response<AdsResponse> response) {
                AdsResponse dataResponse = response.body();
                // A null body or a null ads list returns without changing any view.
                if (dataResponse == null) {
                    return;
                }

                ArrayList<AdApp> listAds = dataResponse.getAds();
                if (listAds == null) {
                    return;
                }

                String currentPkg = hostActivity.getApplicationContext().getPackageName();

                // Only lists with one or two entries are used, and any other size binds nothing. A
                // single entry is shown even if it promotes this app. With two entries, if the
                // first has this app's package name (ignoring case), the second is shown;
                // otherwise the first is.
                if (listAds.size() == 1) {
                    //we only load one ad
                    bindServerAd(listAds.get(0));
                } else if (listAds.size() == 2) {
                    // skip the ad that promotes this app itself
                    int index = 0;
                    if (currentPkg.equalsIgnoreCase(listAds.get(index).getPackageName())) {
                        bindServerAd(listAds.get(1));
                    } else {
                        bindServerAd(listAds.get(0));
                    }
                }
            }
        });
    }

    private void loadGoogleAds() {

        // A successful load returns either a banner view (AdView) or a UnifiedNativeAd; a failure
        // switches to server promotions.
        AdController.loadWithFallback(getContext(), new LoadCallback() {
            @Override
            public void onLoaded(Object data) {
                // A null result is ignored and the views stay as they are.
                if (data == null) {
                    return;
                }

                if (data instanceof AdView) {
                    AdView adView = (AdView) data;
                    // A view can have only one parent, so a banner already attached elsewhere is
                    // detached first; otherwise addView would throw.
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }

                    bannerContainer.addView(adView);
                    // Each time the banner is placed, it gets a fresh request.
                    adView.loadAd(new AdRequest.Builder().build());
                    // Shows the banner and hides the native frame, so only one of the two is
                    // visible.
                    bannerContainer.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);

                } else if (data instanceof UnifiedNativeAd) {
                    // The native case is the mirror image: the banner container is hidden and the
                    // native frame is shown.
                    UnifiedNativeAd nativeAd = (UnifiedNativeAd) data;
                    bindUnifiedAd(nativeAd, nativeAdView);
                    bannerContainer.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed() {
                // Any Google failure falls back to the server list, whatever the value of
                // useServerAds.
                loadServerAds();
            }
        });
    }

    private void openStore(final String clickUrl) {
        Uri uri = Uri.parse("market://details?id=" + clickUrl);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + clickUrl)));
        }
    }

    /**
     * Opens the promotion's link with whichever app handles ACTION_VIEW for that URI.
     */
    private void openLink(final String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        startActivity(intent);
    }

    /**
     * Registers the asset views with the UnifiedNativeAdView and fills them from the ad. A null
     * optional asset hides its view: the icon with GONE, and the rest with INVISIBLE so their
     * layout space is kept.
     */
    private void bindUnifiedAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // The video callback only defers to the default behaviour.
        nativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        adView.setMediaView(mediaView);

        // Image children added to the MediaView switch to CENTER_CROP so they fill its bounds;
        // other children are left as they are.
        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View view, View child) {
                if (child instanceof ImageView) {
                    ImageView imageView = (ImageView) child;
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.requestLayout();
                }
            }

            @Override
            public void onChildViewRemoved(View view, View view1) {

            }
        });

        // The cover belongs to server promotions; a Google native ad shows its media through
        // mediaView instead.
        coverImage.setVisibility(View.GONE);

        // Views are found inside adView by id, so that layout must contain each id, and the casts
        // below assume each view's type.
        adView.setHeadlineView(adView.findViewById(cas2.wild.animal.photo.editor.R.id.ad_headline));
        adView.setBodyView(adView.findViewById(cas2.wild.animal.photo.editor.R.id.ad_body));
        adView.setIconView(adView.findViewById(cas2.wild.animal.photo.editor.R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(cas2.wild.animal.photo.editor.R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(cas2.wild.animal.photo.editor.R.id.ad_stars));
        adView.setStoreView(adView.findViewById(cas2.wild.animal.photo.editor.R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(cas2.wild.animal.photo.editor.R.id.ad_advertiser));


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ctaButton.setText(nativeAd.getCallToAction());
        // The call-to-action view is the fragment-level ctaButton, found in the whole fragment
        // layout rather than inside adView.
        adView.setCallToActionView(ctaButton);

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Called last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored for loadServerAds, whose callback needs the app's context.
        hostActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        View view = inflater.inflate(cas2.wild.animal.photo.editor.R.layout.ads_fragment, container, false);
        loadingView = view.findViewById(cas2.wild.animal.photo.editor.R.id.fmlNativeAds);
        bannerContainer = (FrameLayout) view.findViewById(cas2.wild.animal.photo.editor.R.id.bannerAds);
        cardContainer = view.findViewById(cas2.wild.animal.photo.editor.R.id.rootView);
        nativeAdView = (UnifiedNativeAdView) view.findViewById(cas2.wild.animal.photo.editor.R.id.tnaRoot);
        mediaView = (MediaView) view.findViewById(cas2.wild.animal.photo.editor.R.id.ad_media);
        coverImage = view.findViewById(cas2.wild.animal.photo.editor.R.id.imvCover);
        ctaButton = view.findViewById(cas2.wild.animal.photo.editor.R.id.ad_call_to_action);
        clickableItem = view.findViewById(cas2.wild.animal.photo.editor.R.id.onClickItem);

        // cornerRadius must be set before this point, because later changes do not reach the card.
        cardContainer.setRadius(AppUtils.dpToPx(view.getContext(), cornerRadius));

        // Loading starts only after every view field above is assigned, which the load callbacks
        // rely on.
        if (useServerAds) {
            loadServerAds();
        } else {
            loadGoogleAds();
        }

        return view;
    }

    @Override
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void enableServerAds() {
        // Takes effect only if called before onCreateView.
        useServerAds = true;
    }

    /**
     * Fills the same native layout from a server AdApp. The icon and cover images load through
     * Picasso, the media view is hidden in favour of the cover, the sponsor label is shown and the
     * advertiser row is hidden.
     */
    protected void bindServerAd(final AdApp app) {
        loadingView.setVisibility(View.VISIBLE);
        RoundedImageView adImageView =
                (RoundedImageView) nativeAdView.findViewById(R.id.ad_app_icon);

        TextView adHeadline = (TextView) nativeAdView.findViewById(R.id.ad_headline);

        TextView adBody = (TextView) nativeAdView.findViewById(R.id.ad_body);

        // The button is made non-clickable, and the promotion's click handler is set on
        // clickableItem instead.
        ctaButton.setClickable(false);

        TextView sponsor = (TextView) nativeAdView.findViewById(R.id.ad_sponsor);

        LinearLayout advertiserView = (LinearLayout) nativeAdView.findViewById(R.id.advertiserView);
        mediaView.setVisibility(View.GONE);

        Picasso.with(getContext()).load(app.getImageUrl()).into(adImageView);

        Picasso.with(getContext()).load(app.getCover()).into(coverImage);

        adHeadline.setText(app.getAppName());
        adBody.setText(app.getDescription());
        ctaButton.setText(app.getActionText());

        coverImage.setVisibility(View.VISIBLE);

        sponsor.setVisibility(View.VISIBLE);
        advertiserView.setVisibility(View.GONE);

        clickableItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty package name goes to the store. Otherwise the link is opened; for
                // example, an entry with an empty package name and a web link opens that link.
                if (app.getPackageName() != null && !app.getPackageName().isEmpty()) {
                    openStore(app.getPackageName());
                } else {
                    openLink(app.getLink());
                }
            }
        });

    }
}
