/*
 * Lets the user pick one blood type from five options drawn as check images, starting from the
 * value passed in "KEY_BLOOD_TYPE". Tapping a row container stores the matching string in
 * bloodType and redraws all five images so only the chosen one shows as checked. The right-side
 * finish button hands off to a listener built with this activity, while swipe-back sets a
 * cancelled result.
 */
package com.prirarix.whistle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择血型界面
 */
public class BloodTypeSelectActivity extends SwipeBackActivity {

    private ImageView bloodAView;
    private ImageView bloodBView;
    private ImageView bloodOView;
    private ImageView bloodAbView;
    private ImageView bloodOtherView;

    /**
     * Holds the five option images in a fixed order so updateCheckedState can walk them in one
     * loop; it is filled once in onCreate.
     */
    private List<ImageView> bloodViews = new ArrayList<ImageView>();

    /**
     * Holds the current choice as one of "A", "B", "O", "AB" or "其他"; it becomes null when the
     * intent lacks the extra.
     */
    String bloodType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and views are set up only when the base class reports a normal state;
        // otherwise the view fields stay null.
        if(!isInAbnormalState(savedInstanceState)){
            setContentView(R.layout.activity_blood_select_layout);
            setIphoneTitle(R.string.friend_info_bloodtype);
            bloodAView = (ImageView) findViewById(R.id.blood_a);
            bloodBView = (ImageView) findViewById(R.id.blood_b);
            bloodOView = (ImageView) findViewById(R.id.blood_o);
            bloodAbView = (ImageView) findViewById(R.id.blood_ab);
            bloodOtherView = (ImageView) findViewById(R.id.blood_other);

            bloodViews.add(bloodAView);
            bloodViews.add(bloodBView);
            bloodViews.add(bloodOView);
            bloodViews.add(bloodAbView);
            bloodViews.add(bloodOtherView);

            Intent intent = getIntent();
            bloodType = intent.getStringExtra("KEY_BLOOD_TYPE");
            // An empty or unrecognised value leaves all five images at their layout default, so no
            // option appears checked.
            if (!TextUtils.isEmpty(bloodType)) {
                if (bloodType.equals("A")) {
                    updateCheckedState(bloodAView);
                } else if (bloodType.equals("B")) {
                    updateCheckedState(bloodBView);
                } else if (bloodType.equals("O")) {
                    updateCheckedState(bloodOView);
                } else if (bloodType.equals("AB")) {
                    updateCheckedState(bloodAbView);
                } else if (bloodType.equals("其他")) {
                    updateCheckedState(bloodOtherView);
                }
            }
        }
    }

    public void changeBloodType(View view) {
        // The layout binds this to the row containers, not the images; any other id leaves the
        // choice unchanged.
        switch (view.getId()) {
            case R.id.blood_a_container:
                bloodType = "A";
                updateCheckedState(bloodAView);
                break;
            case R.id.blood_b_container:
                bloodType = "B";
                updateCheckedState(bloodBView);
                break;
            case R.id.blood_o_container:
                bloodType = "O";
                updateCheckedState(bloodOView);
                break;
            case R.id.blood_ab_container:
                bloodType = "AB";
                updateCheckedState(bloodAbView);
                break;
            case R.id.blood_other_container:
                bloodType = "其他";
                updateCheckedState(bloodOtherView);
                break;
            default:
                break;
        }
    }

    /**
     * Compares by reference, so exactly the given image gets the checked drawable and the other
     * four get the unchecked one; a view not in the list unchecks all five.
     */
    private void updateCheckedState(ImageView imageView) {
        for (ImageView bloodView : bloodViews) {
            if (imageView == bloodView) {
                bloodView.setImageResource(R.drawable.vote_single_checked);
            } else {
                bloodView.setImageResource(R.drawable.vote_unchecked);
            }
        }
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected final boolean isSwipeBackEnabled() {
        setResult(RESULT_CANCELED);
        return super.isSwipeBackEnabled();
    }

    @Override
    protected View createRightView() {
        TextView textView = (TextView) generateTextRightView(getString(R.string.finish));
        textView.setOnClickListener(new FinishClickListener(this));
        return textView;
    }
}
