/*
 * Abstract data-binding base for one social feed item that exposes twenty-eight views as public
 * final fields: buttons, icons, switches, texts, layouts and a Lottie loading view. The protected
 * constructor passes the binding component, root and local field count to ViewDataBinding, then
 * copies each view argument into the field of the same name. Subclasses such as SocialItemBinding
 * build the argument list from their mapped views array, so the parameter order here is the
 * contract they must follow.
 */
package com.fennolor.art.studio.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class BaseSocialItemBinding extends ViewDataBinding {

    public final Button addMoreLikeButton;
    public final RelativeLayout commentLayout;
    public final Button followButton;
    public final RelativeLayout likeLayout;
    public final RelativeLayout notFunnyLayout;
    public final ImageButton editPostButton;
    public final ImageView gifLoadingView;
    public final ImageView likeButtonIcon;
    public final ImageView likeTotalIcon;
    public final ImageView notFunnyIcon;
    public final ImageView previewImage;
    public final CircleImageView avatarImage;
    public final LottieAnimationView loadingView;
    public final LinearLayout adLayout;
    public final LinearLayout hideCategoryLayout;
    public final LinearLayout notFunnyTotalLayout;
    /**
     * SocialItemBinding fills this from slot 0 of its mapped views and clears its tag right after
     * construction, so it must not be null.
     */
    public final LinearLayout rootLayout;
    /**
     * SocialItemBinding fills this from slot 1 and clears its tag right after construction,
     * together with rootLayout.
     */
    public final RelativeLayout contentLayout;
    public final Switch hideSwitch;
    public final Switch hideCategorySwitch;
    public final TextView captionText;
    public final TextView commentText;
    public final TextView dotText;
    public final TextView likeButtonText;
    public final TextView likeTotalText;
    public final TextView notFunnyTotalText;
    public final TextView titleText;
    public final TextView dateTimeText;

    /**
     * Parameters follow the field order, and many share a type (eight TextViews, five ImageViews,
     * four LinearLayouts), so two arguments passed in swapped positions still compile and bind the
     * wrong view.
     */
    protected BaseSocialItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                    Button addMoreLikeButton, RelativeLayout commentLayout, Button followButton, RelativeLayout likeLayout, RelativeLayout notFunnyLayout,
                                    ImageButton editPostButton, ImageView gifLoadingView, ImageView likeButtonIcon, ImageView likeTotalIcon,
                                    ImageView notFunnyIcon, ImageView previewImage, CircleImageView avatarImage, LottieAnimationView loadingView,
                                    LinearLayout adLayout, LinearLayout hideCategoryLayout, LinearLayout notFunnyTotalLayout, LinearLayout rootLayout,
                                    RelativeLayout contentLayout, Switch hideSwitch, Switch hideCategorySwitch, TextView captionText, TextView commentText,
                                    TextView dotText, TextView likeButtonText, TextView likeTotalText, TextView notFunnyTotalText, TextView titleText,
                                    TextView dateTimeText) {
        // Java requires the superclass constructor to run first, so the views are assigned only
        // after it; each final field is assigned exactly once here.
        super(_bindingComponent, _root, _localFieldCount);
        this.addMoreLikeButton = addMoreLikeButton;
        this.commentLayout = commentLayout;
        this.followButton = followButton;
        this.likeLayout = likeLayout;
        this.notFunnyLayout = notFunnyLayout;
        this.editPostButton = editPostButton;
        this.gifLoadingView = gifLoadingView;
        this.likeButtonIcon = likeButtonIcon;
        this.likeTotalIcon = likeTotalIcon;
        this.notFunnyIcon = notFunnyIcon;
        this.previewImage = previewImage;
        this.avatarImage = avatarImage;
        this.loadingView = loadingView;
        this.adLayout = adLayout;
        this.hideCategoryLayout = hideCategoryLayout;
        this.notFunnyTotalLayout = notFunnyTotalLayout;
        this.rootLayout = rootLayout;
        this.contentLayout = contentLayout;
        this.hideSwitch = hideSwitch;
        this.hideCategorySwitch = hideCategorySwitch;
        this.captionText = captionText;
        this.commentText = commentText;
        this.dotText = dotText;
        this.likeButtonText = likeButtonText;
        this.likeTotalText = likeTotalText;
        this.notFunnyTotalText = notFunnyTotalText;
        this.titleText = titleText;
        this.dateTimeText = dateTimeText;
    }
}
