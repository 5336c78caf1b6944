/*
 * Runs a view animation chosen by the numeric type in the second parameter on the view that the
 * first parameter resolves to. The optional third to sixth parameters give comma-separated
 * numbers, duration, repeat count and an interpolator class name. Types 2, 4 and 8 act on the view
 * directly and return at once, while 1, 5, 6 and 7 build an Animation that the tail of execute
 * configures and starts.
 */
package com.sellevo.dr.command;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.sellevo.dr.config.SdkConfig;
import com.sellevo.dr.download.ProgressNotifier;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.view.AnimatedContainer;
import com.sellevo.dr.view.AnimationView;
import com.sellevo.dr.view.DrView;
import com.sellevo.dr.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 动画命令
 * 目前支持的动画:
 * 1:旋转
 * 2:重置动画
 * 4:完成下拉刷新
 * 5:透明度
 * 6：缩放
 * 7:平移
 * 8:轮播窗口
 */
public final class AnimationAction extends BaseAction {
    private static final String TAG = "DRAnimationAction";

    /**
     * A null name gives linear timing; otherwise the class is loaded without initialising it, must
     * implement Interpolator or a ClassNotFoundException is thrown, and is built with its
     * no-argument constructor.
     */
    private static Interpolator createInterpolator(String interType)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        if (interType == null) {
            return new LinearInterpolator();
        }
        Class<?> cls = Class.forName(interType, false, AnimationAction.class.getClassLoader());
        if (!Interpolator.class.isAssignableFrom(cls)) {
            throw new ClassNotFoundException(interType);
        }
        return (Interpolator) cls.newInstance();
    }

    @Override
    public final boolean execute(
            final ArrayList parameter,
            final ActionRunner runner,
            final Map attributes
    ) {

        //参数如果为空则返回
        if (parameter == null || parameter.size() < 2) {
            return false;
        }

        String viewPath = (String) parameter.get(0);
        int type = Integer.parseInt(parameter.get(1).toString());

        //查找这个视图是否存在
        View view = (View) runner.getEngine().resolveExpression(viewPath, 'v', null);
        if (view == null) return false;

        //参数不使用默认参数
        String[] params = parameter.size() > 2 ? parameter.get(2).toString().split(",") : null;
        // Defaults are 1000 ms and an infinite repeat count, so an animation loops unless a count
        // is given.
        long duration = parameter.size() > 3 ? Long.parseLong(parameter.get(3).toString()) : 1000L;
        int repeatCount = parameter.size() > 4 ? Integer.parseInt(parameter.get(4).toString()) : Animation.INFINITE;
        String interType = parameter.size() > 5 ? parameter.get(5).toString() : null;

        Animation animation = null;

        switch (type) {
            //旋转
            case 1:
                // Rotation casts the view to DrView and first applies its frame, then turns 0 to
                // 360 degrees around the view's centre.
                DRUtil.applyPosition(view, ((DrView) view).getFrame());
                animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                break;

            //重置动画
            case 2:
                if (view instanceof AnimationView) {
                    ((AnimationView) view).reset();
                } else {
                    view.clearAnimation();
                }
                return true;

            //完成下拉刷新
            case 4:
                if (view instanceof PullRefreshListView) {
                    PullRefreshListView refresh = (PullRefreshListView) view;
                    refresh.finishRefresh();
                }
                return true;


            //透明度
            case 5:
                // Needs at least two numbers, e.g. "0.2,0.8" fades from 0.2 to 0.8; without the
                // third parameter it fades in from 0 to 1.
                float fromAlpha = params != null ? Float.parseFloat(params[0]) : 0.0f;
                float toAlpha = params != null ? Float.parseFloat(params[1]) : 1.0f;
                animation = new AlphaAnimation(fromAlpha, toAlpha);
                break;

            //缩放
            case 6:
                // Needs eight numbers: from and to scale for x, from and to scale for y, then
                // pivot type and pivot value for x and for y, where the types are Animation
                // constants such as RELATIVE_TO_SELF.
                float fromX = params != null ? Float.parseFloat(params[0]) : 0.0f;
                float toX = params != null ? Float.parseFloat(params[1]) : 1.0f;
                float fromY = params != null ? Float.parseFloat(params[2]) : 0.0f;
                float toY = params != null ? Float.parseFloat(params[3]) : 1.0f;
                int pivotXType = params != null ? Integer.parseInt(params[4]) : Animation.RELATIVE_TO_SELF;
                float pivotXValue = params != null ? Float.parseFloat(params[5]) : 0.5f;
                int pivotYType = params != null ? Integer.parseInt(params[6]) : Animation.RELATIVE_TO_SELF;
                float pivotYValue = params != null ? Float.parseFloat(params[7]) : 0.5f;
                animation = new ScaleAnimation(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
                break;

            // 如果为7的时候，说明是平移动画
            case 7:
                // Deltas are multiplied by SdkConfig.scaleFactor, so "100,0,0,0" with a factor of
                // 1.5 slides from 150 to 0; the default slides in from 600, unscaled.
                float fromXDelta = params != null ? Float.parseFloat(params[0]) * SdkConfig.scaleFactor : 600f;
                float toXDelta = params != null ? Float.parseFloat(params[1]) * SdkConfig.scaleFactor : 0.0f;
                float fromYDelta = params != null ? Float.parseFloat(params[2]) * SdkConfig.scaleFactor : 0.0f;
                float toYDelta = params != null ? Float.parseFloat(params[3]) * SdkConfig.scaleFactor : 0.0f;
                animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
                // Keeps the view at its end position after the animation finishes.
                animation.setFillAfter(true);
                break;

            //轮播动画
            case 8:

                // The carousel uses fixed one-second fades and ignores the duration, repeat and
                // interpolator parameters.
                AlphaAnimation inAnim = new AlphaAnimation(0.0f, 1.0f);
                inAnim.setDuration(1000);

                AlphaAnimation outAnim = new AlphaAnimation(1.0f, 0.0f);
                outAnim.setDuration(1000);

                if (!(view instanceof AnimatedContainer)) {
                    return true;
                }

                // The view's data must be an ArrayList; with one item or fewer nothing plays.
                ArrayList views = (ArrayList) ((DrView) view).getData();
                if (views.size() > 1) {
                    ((AnimatedContainer) view).setInAnimation(inAnim);
                    ((AnimatedContainer) view).setOutAnimation(outAnim);
                    ((AnimatedContainer) view).play();
                }
                return true;

            // Type 3 and unknown types build nothing and still return true.
            default:
                break;
        }

        if (animation != null) {
            animation.setDuration(duration);
            // If the interpolator cannot be created the error is only logged, and the animation
            // still starts with its duration and repeat count.
            try {
                animation.setInterpolator(createInterpolator(interType));
            } catch (InstantiationException e) {
                ProgressNotifier.logError(TAG, "" + e);
            } catch (IllegalAccessException e) {
                ProgressNotifier.logError(TAG, "" + e);
            } catch (ClassNotFoundException e) {
                ProgressNotifier.logError(TAG, "" + e);
            }
            animation.setRepeatCount(repeatCount);
            view.startAnimation(animation);
        }
        return true;
    }
}
