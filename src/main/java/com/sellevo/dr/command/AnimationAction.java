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

        String vtag = (String) parameter.get(0);
        int type = Integer.parseInt(parameter.get(1).toString());

        //查找这个视图是否存在
        View vv = (View) runner.getEngine().resolveExpression(vtag, 'v', null);
        if (vv == null) return false;

        //参数不使用默认参数
        String[] params = parameter.size() > 2 ? parameter.get(2).toString().split(",") : null;
        long duration = parameter.size() > 3 ? Long.parseLong(parameter.get(3).toString()) : 1000L;
        int repeatCount = parameter.size() > 4 ? Integer.parseInt(parameter.get(4).toString()) : -1;
        String interType = parameter.size() > 5 ? parameter.get(5).toString() : null;

        Animation animation = null;

        switch (type) {
            //旋转
            case 1:
                DRUtil.applyPosition(vv, ((DrView) vv).getFrame());
                animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                break;

            //重置动画
            case 2:
                if (vv instanceof AnimationView) {
                    ((AnimationView) vv).reset();
                } else {
                    vv.clearAnimation();
                }
                return true;

            //完成下拉刷新
            case 4:
                if (vv instanceof PullRefreshListView) {
                    PullRefreshListView refresh = (PullRefreshListView) vv;
                    refresh.finishRefresh();
                }
                return true;


            //透明度
            case 5:
                float fromValue5 = params != null ? Float.parseFloat(params[0]) : 0.0f;
                float toValue5 = params != null ? Float.parseFloat(params[1]) : 1.0f;
                animation = new AlphaAnimation(fromValue5, toValue5);
                break;

            //缩放
            case 6:
                float fromValue6 = params != null ? Float.parseFloat(params[0]) : 0.0f;
                float toValue6 = params != null ? Float.parseFloat(params[1]) : 1.0f;
                float fromValueY6 = params != null ? Float.parseFloat(params[2]) : 0.0f;
                float toValueY6 = params != null ? Float.parseFloat(params[3]) : 1.0f;
                int pivotType6 = params != null ? Integer.parseInt(params[4]) : Animation.RELATIVE_TO_SELF;
                float pivot6 = params != null ? Float.parseFloat(params[5]) : 0.5f;
                int pivotType6Y = params != null ? Integer.parseInt(params[6]) : Animation.RELATIVE_TO_SELF;
                float pivotY6 = params != null ? Float.parseFloat(params[7]) : 0.5f;
                animation = new ScaleAnimation(fromValue6, toValue6, fromValueY6, toValueY6, pivotType6, pivot6, pivotType6Y, pivotY6);
                break;

            // 如果为7的时候，说明是平移动画
            case 7:
                float fromValue7 = params != null ? Float.parseFloat(params[0]) * SdkConfig.scaleFactor : 600f;
                float toValue7 = params != null ? Float.parseFloat(params[1]) * SdkConfig.scaleFactor : 0.0f;
                float fromValueY7 = params != null ? Float.parseFloat(params[2]) * SdkConfig.scaleFactor : 0.0f;
                float toValueY7 = params != null ? Float.parseFloat(params[3]) * SdkConfig.scaleFactor : 0.0f;
                animation = new TranslateAnimation(fromValue7, toValue7, fromValueY7, toValueY7);
                animation.setFillAfter(true);
                break;

            //轮播动画
            case 8:

                AlphaAnimation inAnim = new AlphaAnimation(0.0f, 1.0f);
                inAnim.setDuration(1000);

                AlphaAnimation outAnim = new AlphaAnimation(1.0f, 0.0f);
                outAnim.setDuration(1000);

                if (!(vv instanceof AnimatedContainer)) {
                    return true;
                }

                ArrayList views = (ArrayList) ((DrView) vv).getData();
                if (views.size() > 1) {
                    ((AnimatedContainer) vv).setInAnimation(inAnim);
                    ((AnimatedContainer) vv).setOutAnimation(outAnim);
                    ((AnimatedContainer) vv).play();
                }
                return true;

            default:
                break;
        }

        if (animation != null) {
            animation.setDuration(duration);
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
            vv.startAnimation(animation);
        }
        return true;
    }
}
