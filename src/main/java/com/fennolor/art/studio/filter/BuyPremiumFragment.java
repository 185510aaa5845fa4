/*
 * Shows a full-screen paywall with yearly and monthly subscription buttons that start purchases
 * through the application's billing client, plus a close button. It records verification state
 * when the view is built and, on close, restarts MainActivity only if the device became verified
 * in the meantime, then removes itself.
 */
package com.fennolor.art.studio.filter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class BuyPremiumFragment extends Fragment {

    private FragmentActivity activity;
    private MainApplication app;
    /**
     * Verification state captured in onCreateView; closeDialog compares it with the current value.
     */
    private boolean premium;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_premium, container, false);

        activity = getActivity();
        app = (MainApplication) activity.getApplication();
        premium = AppSettings.isDeviceVerified(activity);

        // With no billing client only a toast is shown and neither buy button is wired, but the
        // close button and description are still set up.
        if (app.billingClient == null) {

            Toast.makeText(activity,
                    "Cannot connect to Google Play Billing. Please try again!",
                    Toast.LENGTH_LONG).show();

        } else {

            Button buyYearly = (Button) view.findViewById(R.id.btn_buy_premium_yearly);
            buyYearly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                    builder.b("remove_ad_yearly_pay");
                    builder.c("subs");

                    app.billingClient.launchBillingFlow(activity, builder.build());


                }
            });

            // A non-empty pendingTag replaces the yearly button text from the layout.
            if (!TextUtils.isEmpty(app.pendingTag)) {
                buyYearly.setText(app.pendingTag);
            }

            Button buyMonthly = (Button) view.findViewById(R.id.btn_buy_premium_monthly);

            buyMonthly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                    builder.b("remove_ad_monthly");
                    builder.c("subs");

                    app.billingClient.launchBillingFlow(activity, builder.build());

                }
            });

            // The monthly button takes its label from pendingMessage instead, again only when it
            // is not empty.
            if (!TextUtils.isEmpty(app.pendingMessage)) {
                buyMonthly.setText(app.pendingMessage);
            }

        }

        TextView title = (TextView) view.findViewById(R.id.txt_fragment_buy_premium_title);
        AppUtils.applyTypeface(getActivity(), title);

        view.findViewById(R.id.imv_buy_premium_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
            }
        });

        TextView txtBuyPremiumDescription = (TextView) view.findViewById(R.id.txt_buy_premium_description);
        // The description resource is a format string with one placeholder filled by the app's
        // title.
        txtBuyPremiumDescription.setText(String.format(getString(R.string.buy_premium_description),
                getString(R.string.main_title)));

        return view;
    }

    /**
     * Restarts MainActivity with CLEAR_TOP only when the device became verified after the view was
     * built. It then removes this fragment with commitAllowingStateLoss, so closing after the
     * activity saved its state does not throw. Always returns true.
     */
    public boolean closeDialog() {
        if (!premium && AppSettings.isDeviceVerified(activity)) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager()
                .beginTransaction();
        transaction.remove(BuyPremiumFragment.this);
        transaction.commitAllowingStateLoss();
        return true;
    }

}
