package valentine.photo.mixer.collage.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The delegated filters' looks. Each look is a colour matrix: every output channel is a weighted
 * sum of the input's red, green and blue plus an offset, kept in 0..255; alpha is kept.
 */
public class LookEngine {

    public enum Look {
        ADORABLE(new float[]{1.1f, 0.1f, 0, 0, 0.9f, 0.1f, 0, 0, 0.1f, 0.9f, 0, 20}),
        ANTIQUE(new float[]{0.39f, 0.77f, 0.19f, 0, 0.35f, 0.69f, 0.17f, 0, 0.27f, 0.53f, 0.13f, 0}),
        CHARMING(new float[]{1.2f, 0, 0, 10, 0, 1.1f, 0, 10, 0, 0, 0.9f, 0}),
        CUTE(new float[]{1, 0, 0, 30, 0, 0.9f, 0, 10, 0, 0, 1, 30}),
        DAZZLING(new float[]{1.5f, 0, 0, -40, 0, 1.5f, 0, -40, 0, 0, 1.5f, -40}),
        DELIGHTFUL(new float[]{1, 0, 0, 20, 0, 1.1f, 0, 20, 0, 0, 0.8f, 0}),
        FASCINATING(new float[]{0.8f, 0, 0, 0, 0, 1, 0, 10, 0, 0, 1.3f, 20}),
        PASSIONATE(new float[]{1.3f, 0, 0, 20, 0, 0.8f, 0, 0, 0, 0, 0.8f, 0});

        /** Rows for red, green and blue: the weights of red, green, blue, then the offset. */
        final float[] matrix;

        Look(float[] matrix) {
            this.matrix = matrix;
        }
    }

    public LookEngine(Context context) {
    }

    /**
     * Gives bitmap the look, in place when inPlace is set and otherwise on a mutable copy; returns
     * the bitmap that was changed.
     */
    public Bitmap applyLook(Bitmap bitmap, Look look, boolean inPlace) {
        if (!inPlace) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        float[] m = look.matrix;
        for (int i = 0; i < pixels.length; i++) {
            int r = Color.red(pixels[i]);
            int g = Color.green(pixels[i]);
            int b = Color.blue(pixels[i]);
            pixels[i] = Color.argb(Color.alpha(pixels[i]),
                    channel(m[0] * r + m[1] * g + m[2] * b + m[3]),
                    channel(m[4] * r + m[5] * g + m[6] * b + m[7]),
                    channel(m[8] * r + m[9] * g + m[10] * b + m[11]));
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static int channel(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
