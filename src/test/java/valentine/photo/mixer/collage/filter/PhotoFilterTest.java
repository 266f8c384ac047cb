/*
 * Checks each PhotoFilter against an independent recomputation built from ColorMath, ColorShift,
 * ColorTint, ChannelUtils and LookEngine. It also checks how apply treats the caller's bitmap,
 * that EffectProcessor's numbered entries map onto filters, and the range rules of the channel
 * helpers. Filters read a context held in a static field of PhotoFilter. Any filter's init sets it
 * for all filters, and one test clears it by reflection. Inputs are small bitmaps built from fixed
 * colours, so expected values can be worked out pixel by pixel.
 */
package valentine.photo.mixer.collage.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import valentine.photo.mixer.collage.EffectProcessor;
import valentine.photo.mixer.collage.R;
import valentine.photo.mixer.collage.color.ChannelUtils;
import valentine.photo.mixer.collage.color.ColorShift;
import valentine.photo.mixer.collage.color.ColorTint;

@RunWith(RobolectricTestRunner.class)
public class PhotoFilterTest {
    /**
     * The four colours fill a 2 by 2 bitmap row by row. Index 2 is therefore pixel (0,1), the mid
     * grey.
     */
    static final int[] PIXELS = {Color.rgb(200, 90, 120), Color.rgb(10, 240, 250), Color.rgb(128, 128, 128),
            Color.argb(255, 250, 5, 60)};
    /**
     * This context is what the tests pass to init, to LookEngine and to EffectProcessor.
     */
    final Context context = RuntimeEnvironment.getApplication();

    static Bitmap sample() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(PIXELS, 0, 2, 0, 0, 2, 2);
        return bitmap;
    }

    static int[] pixels(Bitmap bitmap) {
        int[] out = new int[4];
        bitmap.getPixels(out, 0, 2, 0, 0, 2, 2);
        return out;
    }

    int texture(int id) {
        // Only the texture's top-left pixel is taken. The expectation uses that one colour for
        // every sample pixel.
        return BitmapFactory.decodeResource(context.getResources(), id).getPixel(0, 0);
    }

    int blendWith(int pixel, int tex) {
        // Alpha is taken from the pixel unchanged, and each colour channel is blended with the
        // matching texture channel.
        return Color.argb(Color.alpha(pixel), ColorMath.blend(Color.red(pixel), Color.red(tex)),
                ColorMath.blend(Color.green(pixel), Color.green(tex)), ColorMath.blend(Color.blue(pixel), Color.blue(tex)));
    }

    /** What each filter's own code makes of one pixel. */
    int expected(PhotoFilter filter, int p) {
        // Most cases recompute the filter's arithmetic directly. Filters with no case here fall to
        // the default, which runs the LookEngine look of the same name.
        int r = Color.red(p), g = Color.green(p), b = Color.blue(p), a = Color.alpha(p);
        switch (filter) {
            case NORMAL: return p;
            case GRAYSCALE: {
                int l = ColorMath.luminance(r, g, b);
                return Color.argb(a, l, l, l);
            }
            case MOMENTOUS: return new ColorShift(0.1f, 0, -0.1f).apply(0, 0, blendWith(p, texture(R.drawable.appd_texture_15)));
            case SUNSET: return blendWith(p, texture(R.drawable.appd_texture_16));
            case CT_3: return new ColorShift(0, -0.1f, 0.1f).apply(0, 0, blendWith(p, texture(R.drawable.appd_texture_17)));
            case ATTRACTIVE: return blendWith(p, texture(R.drawable.appd_texture_18));
            case PRECIOUS: return new ColorShift(0.1f, 0, 0.1f).apply(0, 0, blendWith(p, texture(R.drawable.appd_texture_19)));
            case RUST: return new ColorShift(0, 0, 0.5f).apply(0, 0, blendWith(p, texture(R.drawable.appd_texture_20)));
            case SUNSHINE: {
                // The blue channel is shifted first, and the shifted colour is then blended back
                // over the original channel by channel.
                int s = new ColorShift(0, 0, -0.5f).apply(0, 0, p);
                return Color.argb(a, ColorMath.blend(Color.red(s), r), ColorMath.blend(Color.green(s), g), ColorMath.blend(Color.blue(s), b));
            }
            case DUSK: return Color.argb(a, ColorMath.tintBlend(247, r), ColorMath.tintBlend(247, g), ColorMath.tintBlend(136, b));
            case SZ_3: return new ColorTint(-0.2f, 0, -0.3f).apply(0, 0, Color.argb(a,
                    ChannelUtils.adjust(ColorMath.blend(ColorMath.blend(r, r), 249)),
                    ChannelUtils.adjust(ColorMath.blend(ColorMath.blend(g, g), 249)),
                    ChannelUtils.adjust(ColorMath.blend(ColorMath.blend(b, b), 130))));
            case GEM: return blendWith(p, texture(R.drawable.appd_texture_3));
            // GOLDEN reuses the OLDPHOTO expectation and then tints it, so a change to OLDPHOTO
            // also moves GOLDEN.
            case GOLDEN: return new ColorTint(0, 1, 1).apply(0, 0, expected(PhotoFilter.OLDPHOTO, p));
            case OLDPHOTO: {
                int gray = ColorMath.luminance(r, g, b);
                gray = ColorMath.blend(gray, gray);
                return Color.argb(a, ColorMath.toneBlend(249, gray), ColorMath.toneBlend(249, gray), ColorMath.toneBlend(130, gray));
            }
            case DISCO: return blendWith(p, texture(R.drawable.appd_texture_5));
            case GALAXY: return blendWith(p, texture(R.drawable.appd_texture_6));
            case HORIZON: return blendWith(p, texture(R.drawable.appd_texture_7));
            case LENSFLARE: return blendWith(p, texture(R.drawable.appd_texture_8));
            case SKYLIGHT: return blendWith(p, texture(R.drawable.appd_texture_9));
            case SPACIE: return blendWith(p, texture(R.drawable.appd_texture_10));
            case STARFIELD: return blendWith(p, texture(R.drawable.appd_texture_11));
            case STARRY: return blendWith(p, texture(R.drawable.appd_texture_12));
            case UNIVERSE: return blendWith(p, texture(R.drawable.appd_texture_13));
            case VIBRANT: return blendWith(p, texture(R.drawable.appd_texture_14));
            default: {
                // The look is applied to a one-pixel bitmap holding just this colour. Look.valueOf
                // throws IllegalArgumentException for a name that is not a look.
                Bitmap one = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                one.setPixel(0, 0, p);
                return new LookEngine(context).applyLook(one, LookEngine.Look.valueOf(filter.name()), true).getPixel(0, 0);
            }
        }
    }

    @Test
    public void everyFilterGivesWhatItsCodeComputesAndEachLookIsItsOwn() {
        // Setting the shared static context once is enough for every filter in the loop.
        PhotoFilter.NORMAL.init(context);
        Set<String> looks = new HashSet<>();
        for (PhotoFilter filter : PhotoFilter.values()) {
            Bitmap source = sample();
            Bitmap result = filter.apply(source, false);
            int[] got = pixels(result);
            for (int i = 0; i < 4; i++) {
                // The colours are compared as hex strings, so a failure shows the ARGB values.
                assertEquals(filter + " pixel " + i, Integer.toHexString(expected(filter, PIXELS[i])), Integer.toHexString(got[i]));
            }
            if (filter != PhotoFilter.NORMAL) {
                // Every filter except NORMAL must change at least one of the four pixels.
                assertNotEquals(filter.name(), Arrays.toString(PIXELS), Arrays.toString(got));
            }
            try {
                LookEngine.Look.valueOf(filter.name());
                // Only filters named after a look add their output to the set. Equal outputs
                // collapse into one entry there.
                looks.add(Arrays.toString(got));
            } catch (IllegalArgumentException notALook) {
                // a pixel filter
            }
        }
        // Eight different outputs must come from the look-backed filters.
        assertEquals(8, looks.size());
    }

    @Test
    public void applyLeavesTheCallersBitmapBeforeInitOnImmutableAndOnACopy() throws Exception {
        // A null object works in Field.set only for a static field. This clears the shared context
        // so apply runs as if init had never been called.
        Field context = PhotoFilter.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, null);
        Bitmap source = sample();
        // With no context, applying in place must return the same bitmap and leave its pixels as
        // they were.
        assertSame(source, PhotoFilter.GRAYSCALE.apply(source, true));
        assertEquals(Arrays.toString(PIXELS), Arrays.toString(pixels(source)));

        PhotoFilter.GRAYSCALE.init(this.context);
        Bitmap immutable = sample().copy(Bitmap.Config.ARGB_8888, false);
        // An immutable bitmap is also handed back untouched, even though a context is now set.
        assertSame(immutable, PhotoFilter.GRAYSCALE.apply(immutable, true));
        assertEquals(Arrays.toString(PIXELS), Arrays.toString(pixels(immutable)));

        // The copy case must come before the in-place case, because the in-place call below
        // overwrites source.
        Bitmap copy = PhotoFilter.GRAYSCALE.apply(source, false);
        assertEquals(Arrays.toString(PIXELS), Arrays.toString(pixels(source)));
        // Mid grey stays 128 because luminance keeps equal channels. Pixel (0,0) then has red
        // equal to blue once grey.
        assertEquals(Color.rgb(128, 128, 128), copy.getPixel(0, 1));

        assertSame(source, PhotoFilter.GRAYSCALE.apply(source, true));
        assertEquals(Color.rgb(128, 128, 128), source.getPixel(0, 1));
        assertEquals(Color.red(source.getPixel(0, 0)), Color.blue(source.getPixel(0, 0)));
    }

    @Test
    public void effectProcessorReachesEachGalleryEntrysFilter() {
        // Position i in this array is the filter that EffectProcessor's entry i must match, for
        // indices 0 to 12.
        PhotoFilter[] entries = {PhotoFilter.NORMAL, PhotoFilter.GALAXY, PhotoFilter.HORIZON, PhotoFilter.STARRY,
                PhotoFilter.UNIVERSE, PhotoFilter.SUNSET, PhotoFilter.MOMENTOUS, PhotoFilter.OLDPHOTO, PhotoFilter.DUSK,
                PhotoFilter.DAZZLING, PhotoFilter.ATTRACTIVE, PhotoFilter.ANTIQUE, PhotoFilter.ADORABLE};
        EffectProcessor processor = new EffectProcessor(context);
        for (int i = 0; i < entries.length; i++) {
            // Each side gets a fresh sample, so neither call can affect the other's input.
            assertEquals("entry " + i, Arrays.toString(pixels(entries[i].apply(sample(), false))),
                    Arrays.toString(pixels(processor.process(i, sample()))));
        }
    }

    @Test
    public void oldPhotoAndGoldenKeepTheGreysShading() {
        PhotoFilter.NORMAL.init(context);
        // A 3 by 1 ramp of greys at 40, 128 and 215 from dark to light.
        Bitmap ramp = Bitmap.createBitmap(new int[]{Color.rgb(40, 40, 40), Color.rgb(128, 128, 128),
                Color.rgb(215, 215, 215)}, 3, 1, Bitmap.Config.ARGB_8888);
        for (PhotoFilter filter : new PhotoFilter[]{PhotoFilter.OLDPHOTO, PhotoFilter.GOLDEN}) {
            Bitmap out = filter.apply(ramp, false);
            // The red channel must still rise by over 100 from the darkest to the lightest ramp
            // pixel, so the shading survives the filter.
            assertTrue(filter.name(), Color.red(out.getPixel(2, 0)) - Color.red(out.getPixel(0, 0)) > 100);
        }
        int mid = PhotoFilter.OLDPHOTO.apply(ramp, false).getPixel(1, 0);
        // The middle grey must come out warm, with red and green each above blue.
        assertTrue(Color.red(mid) > Color.blue(mid) && Color.green(mid) > Color.blue(mid));

        // Entry 7 is OLDPHOTO in the table above. It gets a mutable copy, while the ramp itself is
        // only passed to apply with copying.
        Bitmap entry7 = new EffectProcessor(context).process(7, ramp.copy(Bitmap.Config.ARGB_8888, true));
        int dark = entry7.getPixel(0, 0), light = entry7.getPixel(2, 0);
        assertTrue(ColorMath.luminance(Color.red(light), Color.green(light), Color.blue(light))
                - ColorMath.luminance(Color.red(dark), Color.green(dark), Color.blue(dark)) > 100);
    }

    @Test
    public void channelRulesKeepTheRangeAndTheAlpha() {
        // Blue 250 raised by half clamps to 255, and alpha 77 is kept.
        assertEquals(Color.argb(77, 10, 20, 255), new ColorShift(0, 0, 0.5f).apply(0, 0, Color.argb(77, 10, 20, 250)));
        // Red 20 lowered by a tenth ends at 0.
        assertEquals(Color.argb(77, 0, 45, 50), new ColorShift(-0.1f, 0, 0).apply(0, 0, Color.argb(77, 20, 45, 50)));
        // Red 100 tinted by -0.2 gives 80, and green 200 tinted by 1 clamps to 255.
        assertEquals(Color.argb(77, 80, 255, 50), new ColorTint(-0.2f, 1, 0).apply(0, 0, Color.argb(77, 100, 200, 50)));
        assertEquals(255, ChannelUtils.adjust(250));
        assertEquals(0, ChannelUtils.adjust(5));
        // Steps of 15 from 0 to 255 give 18 values per side, so each blend is checked over 324
        // pairs.
        for (int x = 0; x <= 255; x += 15) {
            for (int y = 0; y <= 255; y += 15) {
                for (int v : new int[]{ColorMath.blend(x, y), ColorMath.tintBlend(x, y), ColorMath.toneBlend(x, y)}) {
                    assertTrue(v >= 0 && v <= 255);
                }
            }
        }
        assertEquals(255, ColorMath.luminance(255, 255, 255));
    }

    @Test
    public void texturesDecodeSampledTowardTheAskedSize() {
        // Asked for 100 by 70, the frame decodes to 160 by 160. So the asked size only steers the
        // sampling, and here the result is larger than asked on both sides.
        Bitmap frame = BitmapLoader.decodeResource(context.getResources(), R.drawable.appd_frame1, 100, 70);
        assertEquals(160, frame.getWidth());
        assertEquals(160, frame.getHeight());
    }
}
