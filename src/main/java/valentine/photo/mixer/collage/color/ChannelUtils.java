package valentine.photo.mixer.collage.color;

public class ChannelUtils {

    /** Raises the channel's contrast by a fifth around mid grey, kept in 0..255. */
    public static int adjust(int channel) {
        return clamp((channel - 128) * 6 / 5 + 128);
    }

    static int clamp(int channel) {
        return Math.max(0, Math.min(255, channel));
    }
}
