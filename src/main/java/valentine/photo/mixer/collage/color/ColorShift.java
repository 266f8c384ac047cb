package valentine.photo.mixer.collage.color;

import android.graphics.Color;

/**
 * Shifts each colour channel by a fraction of the full range: 0.1 adds 25.5, -0.5 takes off
 * 127.5. Alpha is kept and channels stay in 0..255.
 */
public class ColorShift {
    private final float red;
    private final float green;
    private final float blue;

    public ColorShift(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int apply(int x, int y, int pixel) {
        return Color.argb(Color.alpha(pixel), move(Color.red(pixel), red), move(Color.green(pixel), green),
                move(Color.blue(pixel), blue));
    }

    int move(int channel, float fraction) {
        return ChannelUtils.clamp(Math.round(channel + fraction * 255));
    }
}
