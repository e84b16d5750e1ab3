/*
 * Shows a non-cancelable rating prompt. The user picks stars, and the face icon and buttons react
 * to the pick. Each button logs its label with the rating to analytics. A rating of 4.5 or more on
 * OK opens the store-redirect dialog; anything lower just closes. initData reads the views that
 * initView stores, so initView must run first.
 */
package com.midelin.app.booster.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.midelin.app.booster.R;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.midelin.app.booster.widget.ratingbar.RatingBar;

public class DialogRateUs extends BaseDialogFragment {
    private LottieAnimationView lavRateGuide;
    private ImageView ivFace;
    private TextView tvTitle;
    private RatingBar ratingBar;
    private View layoutButton;
    private TextView tvCancel;
    private TextView tvOk;
    /**
     * Last rating the user set. It stays 0 if they never touch the bar, so Cancel then logs 0.
     */
    private float rating;

    @Override
    protected String getClassName() {
        return DialogRateUs.class.getName();
    }

    @Override
    protected void initView(View view) {
        lavRateGuide = view.findViewById(R.id.lav_rate_guide);
        ivFace = view.findViewById(R.id.iv_face);
        tvTitle = view.findViewById(R.id.tv_title);
        ratingBar = view.findViewById(R.id.rating_bar);
        layoutButton = view.findViewById(R.id.layout_button);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvOk = view.findViewById(R.id.tv_ok);
    }

    @Override
    protected void initData() {
        tvTitle.setText(getString(R.string.do_you_like) + " " + getString(R.string.app_name) + "?");

        // Only user-driven changes count. Once a star is picked, the guide animation is hidden and
        // the buttons are shown. Example: 4.0 gives the sad face and 5.0 the laughing one.
        ratingBar.setOnRatingChangeListener((ratingView, rating, fromUser) -> {
            if (fromUser) {
                lavRateGuide.setVisibility(View.GONE);
                layoutButton.setVisibility(View.VISIBLE);
                if (rating >= 4.5f) {
                    ivFace.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_rating_laugh));
                } else {
                    ivFace.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_rating_sad));
                }
                this.rating = rating;
            }
        });

        tvCancel.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            FirebaseManager.getInstance().rateUs("Cancel", rating);
        });

        // Uses the same 4.5 cutoff as the face icon, so a user who saw the laughing face is sent
        // on to the store dialog. The rate event is logged after dismissing either way.
        tvOk.setOnClickListener(v -> {
            if (rating >= 4.5f) {
                new DialogToGooglePlay().show(getFragmentManager(), DialogRateUs.class.getName());
            }
            dismissAllowingStateLoss();
            FirebaseManager.getInstance().rateUs("Ok", rating);
        });
    }

    @Override
    protected boolean getCancelable() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_rate_us;
    }
}
