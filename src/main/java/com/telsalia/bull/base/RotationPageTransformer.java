/*
 * ViewPager page transformer that shrinks and tilts each page in proportion to its distance from
 * the centre, turning it around its bottom-centre point.
 */
package com.telsalia.bull.base;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager 切换效果：两侧页面缩小并绕底部中心旋转
 */
public class RotationPageTransformer implements ViewPager.PageTransformer {

    private final float maxRotation;
    private final float minScale;

    /**
     * @param maxRotation 两侧页面的最大旋转角度（度）
     * @param minScale    两侧页面的最小缩放比例
     */
    public RotationPageTransformer(float maxRotation, float minScale) {
        this.maxRotation = maxRotation;
        this.minScale = minScale;
    }

    @Override
    public void transformPage(View page, float position) {
        // Clamped so that pages more than one position away keep the full tilt and the smallest
        // size. With minScale 0.8 and position 0.5, the scale is 0.9 and the rotation is half of
        // maxRotation.
        float offset = Math.max(-1f, Math.min(1f, position));
        float scale = 1f - (1f - minScale) * Math.abs(offset);
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight());
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setRotation(maxRotation * offset);
    }
}
