package com.android.volley.toolbox;

/**
 * 图片变换器。
 */
public class BitmapTransformerFactory {
    /** 圆角变换，半径单位为像素 */
    public static class RoundBitmapTransformer {
        private final int mRadius;

        public RoundBitmapTransformer(int radius) {
            mRadius = radius;
        }
    }
}
