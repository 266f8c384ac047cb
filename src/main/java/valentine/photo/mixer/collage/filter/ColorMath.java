package valentine.photo.mixer.collage.filter;

/**
 * Arithmetic on 0..255 colour channels; every result is in 0..255.
 */
public class ColorMath {

    /** Perceived brightness, weighted 0.299, 0.587, 0.114. */
    public static int luminance(int r, int g, int b) {
        return (r * 299 + g * 587 + b * 114) / 1000;
    }

    /** Overlay of top on base: dark bases multiply, light bases screen. */
    public static int blend(int base, int top) {
        return base < 128 ? 2 * base * top / 255 : 255 - 2 * (255 - base) * (255 - top) / 255;
    }

    /** Multiply: the tint darkens the channel in proportion. */
    public static int tintBlend(int tint, int channel) {
        return tint * channel / 255;
    }

    /**
     * Soft light of the tone over the channel: 0 and 255 stay, a tone above 128 lifts the
     * mid-tones and one below 128 lowers them, so the channel's shading carries through.
     */
    public static int toneBlend(int tone, int channel) {
        return ((255 - 2 * tone) * channel * channel / 255 + 2 * tone * channel) / 255;
    }
}
