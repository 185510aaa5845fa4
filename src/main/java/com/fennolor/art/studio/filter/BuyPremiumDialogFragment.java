/*
 * Shows a paywall overlay with a rounded banner and a yearly subscription button that starts a
 * purchase through the application's billing client. Verification state is read when the view is
 * built and checked again in closeDialog, so a purchase confirmed while the overlay was open
 * restarts MainActivity. Tapping the cancel button or anywhere outside the panel closes the
 * overlay; taps inside the panel are swallowed.
 */
package com.fennolor.art.studio.filter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cas2.wild.animal.photo.editor.R;

import com.android.billingclient.api.BillingFlowParams;
import com.fennolor.art.studio.MainApplication;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.post.data.AppSettings;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class BuyPremiumDialogFragment extends Fragment {

    private FragmentActivity activity;
    private MainApplication app;
    /**
     * Whether the device was already verified when the view was created; closeDialog compares it
     * with the current state.
     */
    private boolean premium;

    public static BuyPremiumDialogFragment newInstance() {
        return new BuyPremiumDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_premium_dialog, container, false);

        activity = getActivity();
        app = (MainApplication) activity.getApplication();
        premium = AppSettings.isDeviceVerified(activity);

        // Without a billing client only a toast appears and the buy button gets no listener; the
        // close handlers below are still set.
        if (app.billingClient == null) {

            Toast.makeText(activity,
                    "Cannot connect to Google Play Billing. Please try again!",
                    Toast.LENGTH_LONG).show();

        } else {

            Button buyYearly = (Button) view.findViewById(R.id.btn_buy_premium_dialog_yearly);
            buyYearly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                    builder.b("remove_ad_yearly_pay");
                    builder.c("subs");

                    // Starts the purchase from the hosting activity; its result is not handled in
                    // this fragment.
                    app.billingClient.launchBillingFlow(activity, builder.build());


                }
            });

            // A non-empty pendingTag replaces the button text from the layout.
            if (!TextUtils.isEmpty(app.pendingTag)) {
                buyYearly.setText(app.pendingTag);
            }

        }

        view.findViewById(R.id.btn_buy_premium_dialog_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeDialog();
                    }
                });

        // The root view covers the overlay, so a tap outside the panel closes it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
            }
        });

        // An empty listener makes the panel consume its own taps, so they never reach the root's
        // close handler.
        view.findViewById(R.id.ll_buy_premium_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        TextView title = (TextView) view.findViewById(R.id.txt_buy_premium_dialog_title);
        AppUtils.applyTypeface(getActivity(), title);
        // The dimension is truncated to whole pixels and used as the corner radius; only the top
        // corners of the banner are rounded.
        int radius = (int) getResources().getDimension(R.dimen.radius_item_main_list);

        ImageView banner = view.findViewById(R.id.imv_buy_premium_dialog_banner);
        RequestCreator r = Picasso.with(getActivity())
                .load(R.drawable.buy_premium_bg);

        r.transform(new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.TOP));
        // fit plus centerCrop scales the drawable to the banner's measured size and crops the
        // overflow.
        r.fit();
        r.centerCrop();
        r.into(banner);

        return view;
    }

    /**
     * Restarts MainActivity with CLEAR_TOP only when verification went from false to true since
     * the view was built, then removes this fragment. commitAllowingStateLoss lets the removal go
     * through even after the activity has saved its state. Always returns true.
     */
    public boolean closeDialog() {
        if (!premium && AppSettings.isDeviceVerified(activity)) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager()
                .beginTransaction();
        transaction.remove(BuyPremiumDialogFragment.this);
        transaction.commitAllowingStateLoss();
        return true;
    }
}
