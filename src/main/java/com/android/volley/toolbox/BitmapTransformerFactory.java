/*
 * Holds bitmap transforms applied after an image is decoded. DrawableLoader calls the given
 * transformer on each downloaded bitmap before it wraps and caches the result. The one transform
 * here redraws the source into a rounded rectangle of the same size.
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * 图片变换器。
 */
public class BitmapTransformerFactory {
    /** 加载完成后对位图做的变换 */
    public interface BitmapTransformer {
        Bitmap transform(Bitmap source);
    }

    /** 圆角变换，半径单位为像素 */
    public static class RoundBitmapTransformer implements BitmapTransformer {
        private final int mRadius;

        public RoundBitmapTransformer(int radius) {
            mRadius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // A clamped shader fills the round rect with the source pixels, so the area outside
            // the rounded corners stays transparent in the ARGB_8888 output.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), mRadius, mRadius, paint);
            return output;
        }
    }
}
