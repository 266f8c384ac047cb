package valentine.photo.mixer.collage.color;

/**
 * Tints each colour channel by a fraction of its own value: 1.0 doubles it, -0.2 takes off a
 * fifth. Alpha is kept and channels stay in 0..255.
 */
public class ColorTint extends ColorShift {

    public ColorTint(float red, float green, float blue) {
        super(red, green, blue);
    }

    @Override
    int move(int channel, float fraction) {
        return ChannelUtils.clamp(Math.round(channel * (1 + fraction)));
    }
}
