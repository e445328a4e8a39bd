/*
 * Builds a toast of white centered text over a black box, both a quarter of the screen wide and an
 * eighth of it tall. showText sets the text, places the toast and shows it. startAnimations then
 * runs the toast_out animation on both views after 800 ms. The end of either animation cancels the
 * toast through ToastHideListener.
 */
package com.bridero.speed.road;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fcjisu.cmcc.R;
import com.bridero.speed.core.Utils;

/**
 * 淡出 Toast
 */
public final class FadeToast extends Toast {
    /**
     * One loaded instance per view, each with its own listener, so whichever finishes first
     * cancels the toast.
     */
    private Animation textAnim, bgAnim;
    private TextView textView;
    private ImageView bgView;

    public FadeToast(Context context) {
        super(context);

        // Width fills the parent and height wraps its content.
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER);

        textView = new TextView(context);

        // Example: on a 1280x720 screen the text and background boxes are 320x90.
        final int width = Utils.getScreenWidth() / 4;
        final int height = Utils.getScreenHeight() / 8;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        // The same params object goes to textView and bgView, so the black box lies exactly behind
        // the text.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(params);
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);

        bgView = new ImageView(context);
        bgView.setBackgroundColor(Color.BLACK);
        bgView.setLayoutParams(params);

        // No image or background is set on it. It only takes up a quarter-width,
        // full-screen-height area that the wrap-content layout grows to contain.
        ImageView guideImg = new ImageView(context);
        guideImg.setLayoutParams(new RelativeLayout.LayoutParams(width, Utils.getScreenHeight()));

        // Add order is drawing order: bgView before textView keeps the text on top.
        layout.addView(guideImg);
        layout.addView(bgView, params);
        layout.addView(textView, params);

        setView(layout);

        // Animations
        textAnim = AnimationUtils.loadAnimation(context, R.anim.toast_out);
        textAnim.setAnimationListener(new ToastHideListener(this));
        bgAnim = AnimationUtils.loadAnimation(context, R.anim.toast_out);
        bgAnim.setAnimationListener(new ToastHideListener(this));

        // LENGTH_LONG caps how long the toast stays; the animation listeners may cancel it sooner.
        setDuration(Toast.LENGTH_LONG);
    }

    public void startAnimations() {
        // showText does not call this. The caller must call it after showing for the animation to
        // run and cancel the toast.
        textAnim.setStartOffset(800);
        bgAnim.setStartOffset(800);
        textView.startAnimation(textAnim);
        bgView.startAnimation(bgAnim);
    }

    public void showText(String text) {
        SpannableStringBuilder txtContent = new SpannableStringBuilder(text);
        ForegroundColorSpan txtcolorSpan = new ForegroundColorSpan(Color.WHITE);
        txtContent.setSpan(txtcolorSpan, 0, txtContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(txtContent);
        // The offset is taken from the current screen height on each call, for example 720 gives
        // -216.
        setGravity(Gravity.CENTER, 0, Math.round(Utils.getScreenHeight() * -0.3f));
        super.show();
    }

}
