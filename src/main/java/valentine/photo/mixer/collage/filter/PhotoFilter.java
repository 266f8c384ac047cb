/*
 * Applies one of a fixed set of colour filters to an Android bitmap, either in place or on a
 * mutable ARGB_8888 copy. apply is the single entry point and only does work once init has set the
 * shared Context. Filters built with false run prepare once, then transformPixel for every pixel
 * in row-major order, then release. Filters built with true pass the whole bitmap to the shared
 * LookEngine through applyEffect. Many per-pixel filters load a drawable texture in prepare,
 * scaled to the bitmap's exact size, blend it channel by channel with each pixel and recycle it in
 * release.
 */
package valentine.photo.mixer.collage.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import valentine.photo.mixer.collage.R;
import valentine.photo.mixer.collage.color.ChannelUtils;
import valentine.photo.mixer.collage.color.ColorShift;
import valentine.photo.mixer.collage.color.ColorTint;

/**
 * Each constant is a single shared instance, so per-filter fields such as texture, shift and the tex
 * channels are shared by all callers. Two concurrent apply calls on the same filter would
 * overwrite each other's state. Constants built with true send the whole bitmap to LookEngine; the
 * rest work pixel by pixel.
 */
public enum PhotoFilter {

	/**
	 * prepare returns 1, so apply never runs the pixel pass or release for this filter. The result
	 * is the input bitmap, or its mutable copy, with its pixels unchanged.
	 */
	NORMAL(false) {
		@Override
		protected int prepare(Bitmap cr_bitmap) {
			return 1;
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			// This rebuilds the same colour from its channels, but apply never reaches it because
			// prepare returns 1.
			return Color.argb(a, r, g, b);
		}

		@Override
		protected int release() {
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bmp) {
			return;
		}

		@Override
		public String toString() {
			return super.toString();
		}

	},
	GRAYSCALE(false) {
		@Override
		protected int prepare(Bitmap cr_bitmap) {
			return 0;
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			// One luminance value is written to all three channels and the source alpha is kept,
			// so the result is a grey pixel with the original alpha.
			int l = ColorMath.luminance(r, g, b);
			return Color.argb(a, l, l, l);
		}

		@Override
		protected int release() {
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bmp) {
			return;
		}
	},
	/**
	 * Because the constant is built with true, apply calls only applyEffect; the prepare,
	 * transformPixel and release bodies below are not reached through apply. The constants down to
	 * PASSIONATE follow the same pattern and differ only in the Look they pass.
	 */
	ADORABLE(true) {
		@Override
		protected int prepare(Bitmap cr_bitmap) {
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bmp) {
			// processor is static and is assigned in init together with context, so every
			// delegated constant uses the same engine.
			processor.applyLook(bmp, LookEngine.Look.ADORABLE, true);
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			return 0;
		}

		@Override
		protected int release() {
			return 0;
		}



	},
	ANTIQUE(true) {
		@Override
		protected int prepare(Bitmap cr_bitmap) {
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bmp) {
			processor.applyLook(bmp, LookEngine.Look.ANTIQUE, true);
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			return 0;
		}

		@Override
		protected int release() {
			return 0;
		}

	},
	CHARMING(true) {
		@Override
		protected int prepare(Bitmap cr_bitmap) {
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bmp) {
			processor.applyLook(bmp, LookEngine.Look.CHARMING, true);
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			return 0;
		}

		@Override
		protected int release() {
			return 0;
		}
	},
	CUTE(true) {
		@Override
		protected int prepare(Bitmap cr_bitmap) {
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bmp) {
			processor.applyLook(bmp, LookEngine.Look.CUTE, true);
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			return 0;
		}

		@Override
		protected int release() {
			return 0;
		}
	},
	DAZZLING(true) {
		@Override
		protected int prepare(Bitmap cr_bitmap) {
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bmp) {
			processor.applyLook(bmp, LookEngine.Look.DAZZLING, true);
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			return 0;
		}

		@Override
		protected int release() {
			return 0;
		}
	},
	DELIGHTFUL(true) {
		@Override
		protected int prepare(Bitmap cr_bitmap) {
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bmp) {
			processor.applyLook(bmp, LookEngine.Look.DELIGHTFUL, true);
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			return 0;
		}

		@Override
		protected int release() {
			return 0;
		}
	},
	FASCINATING(true) {
		@Override
		protected int prepare(Bitmap cr_bitmap) {
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bmp) {
			processor.applyLook(bmp, LookEngine.Look.FASCINATING, true);
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			return 0;
		}

		@Override
		protected int release() {
			return 0;
		}
	},
	PASSIONATE(true) {
		@Override
		protected int prepare(Bitmap cr_bitmap) {
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bmp) {
			processor.applyLook(bmp, LookEngine.Look.PASSIONATE, true);
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			return 0;
		}

		@Override
		protected int release() {
			return 0;
		}
	},
	/**
	 * Blends each pixel with a texture the size of the bitmap, then passes the result through a
	 * ColorShift built in prepare.
	 */
	MOMENTOUS(false) {

		private Bitmap texture;
		private int texRed;
		private int texGreen;
		private int texBlue;

		private ColorShift shift;

		@Override
		protected int prepare(Bitmap cr_bitmap) {
			// The texture is decoded again on every apply, because release recycles it after each
			// pass.
			this.texture = PhotoFilter.loadTexture(cr_bitmap,
					R.drawable.appd_texture_15);
			if (this.texture == null) {
				// Returning -1 makes apply skip both the pixel pass and release, so release never
				// sees a null texture.
				return -1;
			}
			// A new ColorShift is built on each prepare and overwrites the one from any earlier
			// apply.
			shift = new ColorShift(0.1f, 0.0f,
					-0.1f);
			return 0;
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			// Calls with px and py are in range because loadTexture returns null unless the
			// texture's width and height equal the bitmap's.
			int texPixel = texture.getPixel(px, py);
			// The channels are unpacked from the ARGB int, for example 0xFF336699 gives red 0x33
			// (51), green 0x66 (102) and blue 0x99 (153). The texture's alpha byte is ignored.
			texRed = (texPixel >> 16) & 0xFF;
			texGreen = (texPixel >> 8) & 0xFF;
			texBlue = texPixel & 0xFF;

			// Alpha comes from the source pixel. Each colour channel is blended with the matching
			// texture channel, source value first.
			pixel = Color.argb(a, ColorMath.blend(r,
					texRed), ColorMath.blend(g,
					texGreen), ColorMath.blend(b,
					texBlue));

			// The shift runs last, on the blended pixel, and receives the pixel's own coordinates.
			return shift.apply(px, py, pixel);
		}

		@Override
		protected int release() {
			// The scaled texture is recycled after each pass, and the reference is cleared so the
			// next prepare starts fresh.
			texture.recycle();
			texture = null;
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bitmap) {
			return;
		}

	},
	/**
	 * Same texture blend as MOMENTOUS but with no shift afterwards, so the blended pixel is the
	 * final result.
	 */
	SUNSET(false) {

		private Bitmap texture;
		private int texRed;
		private int texGreen;
		private int texBlue;

		@Override
		protected int prepare(Bitmap cr_bitmap) {
			this.texture = PhotoFilter.loadTexture(cr_bitmap,
					R.drawable.appd_texture_16);
			return this.texture == null ? -1 : 0;
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			int texPixel = texture.getPixel(px, py);
			texRed = (texPixel >> 16) & 0xFF;
			texGreen = (texPixel >> 8) & 0xFF;
			texBlue = texPixel & 0xFF;

			return Color.argb(a, ColorMath.blend(r,
					texRed), ColorMath.blend(g,
					texGreen), ColorMath.blend(b,
					texBlue));
		}

		@Override
		protected int release() {
			texture.recycle();
			texture = null;
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bitmap) {
			return;
		}

	},
	/**
	 * Same texture blend and shift as MOMENTOUS, with a different drawable and shift amounts.
	 */
	CT_3(false) {

		private Bitmap texture;
		private int texRed;
		private int texGreen;
		private int texBlue;

		private ColorShift shift;

		@Override
		protected int prepare(Bitmap cr_bitmap) {
			this.texture = PhotoFilter.loadTexture(cr_bitmap,
					R.drawable.appd_texture_17);
			if (this.texture == null) {
				return -1;
			}
			shift = new ColorShift(0.0f, -0.1f,
					0.1f);
			return 0;
		}

		@Override
		public String toString() {
			return super.toString();
		}

		@Override
		public Bitmap apply(Bitmap bitmap, boolean inplace) {
			return super.apply(bitmap, inplace);
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			int texPixel = texture.getPixel(px, py);
			texRed = (texPixel >> 16) & 0xFF;
			texGreen = (texPixel >> 8) & 0xFF;
			texBlue = texPixel & 0xFF;

			pixel = Color.argb(a, ColorMath.blend(r,
					texRed), ColorMath.blend(g,
					texGreen), ColorMath.blend(b,
					texBlue));

			return shift.apply(px, py, pixel);
		}

		@Override
		protected int release() {
			texture.recycle();
			texture = null;
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bitmap) {
			return;
		}

	},
	ATTRACTIVE(false) {

		private Bitmap texture;
		private int texRed;
		private int texGreen;
		private int texBlue;

		@Override
		protected int prepare(Bitmap cr_bitmap) {
			this.texture = PhotoFilter.loadTexture(cr_bitmap,
					R.drawable.appd_texture_18);
			return this.texture == null ? -1 : 0;
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			int texPixel = texture.getPixel(px, py);
			texRed = (texPixel >> 16) & 0xFF;
			texGreen = (texPixel >> 8) & 0xFF;
			texBlue = texPixel & 0xFF;

			return Color.argb(a, ColorMath.blend(r,
					texRed), ColorMath.blend(g,
					texGreen), ColorMath.blend(b,
					texBlue));
		}

		@Override
		protected int release() {
			texture.recycle();
			texture = null;
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bitmap) {
			return;
		}

	},
	/**
	 * Texture blend followed by a ColorShift, like MOMENTOUS, but with different shift amounts.
	 */
	PRECIOUS(false) {

		private Bitmap texture;
		private int texRed;
		private int texGreen;
		private int texBlue;

		private ColorShift shift;

		@Override
		protected int prepare(Bitmap cr_bitmap) {
			this.texture = PhotoFilter.loadTexture(cr_bitmap,
					R.drawable.appd_texture_19);
			if (this.texture == null)
				return -1;
			shift = new ColorShift(0.1f,
					0.0f, 0.1f);
			return 0;
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			int texPixel = texture.getPixel(px, py);
			texRed = (texPixel >> 16) & 0xFF;
			texGreen = (texPixel >> 8) & 0xFF;
			texBlue = texPixel & 0xFF;

			pixel = Color.argb(a, ColorMath.blend(r,
					texRed), ColorMath.blend(g,
					texGreen), ColorMath.blend(b,
					texBlue));

			// The coordinates passed are fixed at 0, 0 for every pixel, whereas MOMENTOUS and CT_3
			// pass px and py.
			return shift.apply(0, 0, pixel);
		}

		@Override
		protected int release() {
			texture.recycle();
			texture = null;
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bitmap) {
			return;
		}

	},
	/**
	 * Texture blend followed by a ColorShift that only has a non-zero third amount. As in
	 * PRECIOUS, the shift receives 0, 0 as coordinates.
	 */
	RUST(false) {

		private Bitmap texture;
		private int texRed;
		private int texGreen;
		private int texBlue;

		private ColorShift shift;

		@Override
		protected int prepare(Bitmap cr_bitmap) {
			this.texture = PhotoFilter.loadTexture(cr_bitmap,
					R.drawable.appd_texture_20);
			if (this.texture == null) {
				return -1;
			}
			shift = new ColorShift(0.0f, 0.0f,
					0.5f);
			return 0;
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			int texPixel = texture.getPixel(px, py);
			texRed = (texPixel >> 16) & 0xFF;
			texGreen = (texPixel >> 8) & 0xFF;
			texBlue = texPixel & 0xFF;

			pixel = Color.argb(a, ColorMath.blend(r,
					texRed), ColorMath.blend(g,
					texGreen), ColorMath.blend(b,
					texBlue));

			return shift.apply(0, 0, pixel);
		}

		@Override
		protected int release() {
			texture.recycle();
			texture = null;
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bitmap) {
			return;
		}

	},
	/**
	 * Uses no texture: each pixel is shifted, then blended with its own original channels.
	 */
	SUNSHINE(false) {

		private ColorShift shift;

		// These hold the shifted channels and are overwritten on every pixel; no value is carried
		// from one pixel to the next.
		private int shiftedRed;
		private int shiftedGreen;
		private int shiftedBlue;

		@Override
		protected int prepare(Bitmap cr_bitmap) {
			shift = new ColorShift(0.0f, 0.0f,
					-0.5f);
			return 0;
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			// The shift is applied to the untouched source pixel, before any blending.
			pixel = shift.apply(px, py, pixel);
			shiftedRed = Color.red(pixel);
			shiftedGreen = Color.green(pixel);
			shiftedBlue = Color.blue(pixel);

			// The argument order is the reverse of the texture filters: the shifted value comes
			// first and the original channel second. Alpha is taken from the source pixel.
			return Color.argb(a, ColorMath.blend(shiftedRed, r),
					ColorMath.blend(shiftedGreen, g), ColorMath.blend(shiftedBlue, b));
		}

		@Override
		protected int release() {
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bitmap) {
			return;
		}
	},
	/**
	 * Stateless, so prepare and release do nothing and the pass needs no setup.
	 */
	DUSK(false) {

		@Override
		protected int prepare(Bitmap cr_bitmap) {
			return 0;
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			// Each channel goes through tintBlend with a fixed value as the first argument: 247
			// for red and green, 136 for blue.
			return Color.argb(a, ColorMath.tintBlend(247,
					r), ColorMath.tintBlend(247, g),
					ColorMath.tintBlend(136, b));
		}

		@Override
		protected int release() {
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bitmap) {
			return;
		}
	},
	/**
	 * Runs a fixed chain on each channel: blend with itself, blend with a constant, adjust, then a
	 * ColorTint over the packed pixel.
	 */
	SZ_3(false) {

		private ColorTint tint;

		@Override
		protected int prepare(Bitmap cr_bitmap) {
			// The tint is rebuilt on every prepare, so each apply starts with the same settings.
			tint = new ColorTint(-0.2f, 0.0f,
					-0.3f);
			return 0;
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			// Each channel is passed as both arguments, so the channel is blended with its own
			// value.
			r = ColorMath.blend(r, r);
			g = ColorMath.blend(g, g);
			b = ColorMath.blend(b, b);

			// The second blend uses the constants 249, 249 and 130 for red, green and blue.
			r = ColorMath.blend(r, 249);
			g = ColorMath.blend(g, 249);
			b = ColorMath.blend(b, 130);

			// ChannelUtils.adjust runs after both blends, and the tint comes after that, on the
			// packed pixel.
			pixel = Color.argb(a, ChannelUtils.adjust(r),
					ChannelUtils.adjust(g),
					ChannelUtils.adjust(b));
			return tint.apply(px, py, pixel);
		}

		@Override
		protected int release() {
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bitmap) {
			return;
		}
	},
	/**
	 * Plain texture blend with no shift, identical in form to SUNSET apart from the drawable.
	 */
	GEM(false) {

		private Bitmap texture;
		private int texRed;
		private int texGreen;
		private int texBlue;

		@Override
		protected int prepare(Bitmap cr_bitmap) {
			this.texture = PhotoFilter.loadTexture(cr_bitmap,
					R.drawable.appd_texture_3);
			return this.texture == null ? -1 : 0;
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			int texPixel = texture.getPixel(px, py);
			texRed = (texPixel >> 16) & 0xFF;
			texGreen = (texPixel >> 8) & 0xFF;
			texBlue = texPixel & 0xFF;

			return Color.argb(a, ColorMath.blend(r,
					texRed), ColorMath.blend(g,
					texGreen), ColorMath.blend(b,
					texBlue));
		}

		@Override
		protected int release() {
			texture.recycle();
			texture = null;
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bitmap) {
			return;
		}
	},
	/**
	 * Turns each pixel into one luminance value, colours it with fixed tone constants, then
	 * applies a ColorTint.
	 */
	GOLDEN(false) {
		private ColorTint tint;
		// Per-pixel scratch value stored on the shared constant and overwritten for every pixel.
		private int gray;

		@Override
		protected int prepare(Bitmap cr_bitmap) {
			this.tint = new ColorTint(0.0f, 1.0f,
					1.0f);
			return 0;
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			gray = ColorMath.luminance(r, g, b);
			// The luminance is blended with itself before toning.
			gray = ColorMath.blend(gray, gray);

			// The same gray feeds all three channels, so any colour in the result comes only from
			// the constants 249, 249 and 130.
			pixel = Color.argb(a, ColorMath.toneBlend(249, gray),
					ColorMath.toneBlend(249, gray), ColorMath.toneBlend(130, gray));
			// The tint is applied after toning, to the packed pixel with the source alpha.
			return tint.apply(px, py, pixel);
		}

		@Override
		protected int release() {
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bitmap) {
			return;
		}
	},
	/**
	 * Same luminance and tone steps as GOLDEN, without the ColorTint at the end.
	 */
	OLDPHOTO(false) {
		private int gray;

		@Override
		protected int prepare(Bitmap cr_bitmap) {
			return 0;
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			gray = ColorMath.luminance(r, g, b);
			gray = ColorMath.blend(gray, gray);

			// With no tint stage, this toned pixel is the final result.
			return Color.argb(a, ColorMath.toneBlend(249, gray),
					ColorMath.toneBlend(249, gray), ColorMath.toneBlend(130, gray));
		}

		@Override
		protected int release() {
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bitmap) {
			return;
		}
	},
	/**
	 * DISCO and every constant after it through VIBRANT repeat SUNSET's texture blend unchanged.
	 * They differ only in the drawable that prepare loads.
	 */
	DISCO(false) {

		private Bitmap texture;
		private int texRed;
		private int texGreen;
		private int texBlue;

		@Override
		protected int prepare(Bitmap cr_bitmap) {
			this.texture = PhotoFilter.loadTexture(cr_bitmap,
					R.drawable.appd_texture_5);
			return this.texture == null ? -1 : 0;
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			int texPixel = texture.getPixel(px, py);
			texRed = (texPixel >> 16) & 0xFF;
			texGreen = (texPixel >> 8) & 0xFF;
			texBlue = texPixel & 0xFF;

			return Color.argb(a, ColorMath.blend(r,
					texRed), ColorMath.blend(g,
					texGreen), ColorMath.blend(b,
					texBlue));
		}

		@Override
		protected int release() {
			texture.recycle();
			texture = null;
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bitmap) {
			return;
		}

	},
	GALAXY(false) {

		private Bitmap texture;
		private int texRed;
		private int texGreen;
		private int texBlue;

		@Override
		protected int prepare(Bitmap cr_bitmap) {
			this.texture = PhotoFilter.loadTexture(cr_bitmap,
					R.drawable.appd_texture_6);
			return this.texture == null ? -1 : 0;
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			int texPixel = texture.getPixel(px, py);
			texRed = (texPixel >> 16) & 0xFF;
			texGreen = (texPixel >> 8) & 0xFF;
			texBlue = texPixel & 0xFF;

			return Color.argb(a, ColorMath.blend(r,
					texRed), ColorMath.blend(g,
					texGreen), ColorMath.blend(b,
					texBlue));
		}

		@Override
		protected int release() {
			texture.recycle();
			texture = null;
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bitmap) {
			return;
		}

	},
	HORIZON(false) {

		private Bitmap texture;
		private int texRed;
		private int texGreen;
		private int texBlue;

		@Override
		protected int prepare(Bitmap cr_bitmap) {
			this.texture = PhotoFilter.loadTexture(cr_bitmap,
					R.drawable.appd_texture_7);
			return this.texture == null ? -1 : 0;
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			int texPixel = texture.getPixel(px, py);
			texRed = (texPixel >> 16) & 0xFF;
			texGreen = (texPixel >> 8) & 0xFF;
			texBlue = texPixel & 0xFF;

			return Color.argb(a, ColorMath.blend(r,
					texRed), ColorMath.blend(g,
					texGreen), ColorMath.blend(b,
					texBlue));
		}

		@Override
		protected int release() {
			texture.recycle();
			texture = null;
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bitmap) {
			return;
		}

	},
	LENSFLARE(false) {

		private Bitmap texture;
		private int texRed;
		private int texGreen;
		private int texBlue;

		@Override
		protected int prepare(Bitmap cr_bitmap) {
			this.texture = PhotoFilter.loadTexture(cr_bitmap,
					R.drawable.appd_texture_8);
			return this.texture == null ? -1 : 0;
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			int texPixel = texture.getPixel(px, py);
			texRed = (texPixel >> 16) & 0xFF;
			texGreen = (texPixel >> 8) & 0xFF;
			texBlue = texPixel & 0xFF;

			return Color.argb(a, ColorMath.blend(r,
					texRed), ColorMath.blend(g,
					texGreen), ColorMath.blend(b,
					texBlue));
		}

		@Override
		protected int release() {
			texture.recycle();
			texture = null;
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bitmap) {
			return;
		}

	},
	SKYLIGHT(false) {

		private Bitmap texture;
		private int texRed;
		private int texGreen;
		private int texBlue;

		@Override
		protected int prepare(Bitmap cr_bitmap) {
			this.texture = PhotoFilter.loadTexture(cr_bitmap,
					R.drawable.appd_texture_9);
			return this.texture == null ? -1 : 0;
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			int texPixel = texture.getPixel(px, py);
			texRed = (texPixel >> 16) & 0xFF;
			texGreen = (texPixel >> 8) & 0xFF;
			texBlue = texPixel & 0xFF;

			return Color.argb(a, ColorMath.blend(r,
					texRed), ColorMath.blend(g,
					texGreen), ColorMath.blend(b,
					texBlue));
		}

		@Override
		protected int release() {
			texture.recycle();
			texture = null;
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bitmap) {
			return;
		}

	},
	SPACIE(false) {

		private Bitmap texture;
		private int texRed;
		private int texGreen;
		private int texBlue;

		@Override
		protected int prepare(Bitmap cr_bitmap) {
			this.texture = PhotoFilter.loadTexture(cr_bitmap,
					R.drawable.appd_texture_10);
			return this.texture == null ? -1 : 0;
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			int texPixel = texture.getPixel(px, py);
			texRed = (texPixel >> 16) & 0xFF;
			texGreen = (texPixel >> 8) & 0xFF;
			texBlue = texPixel & 0xFF;

			return Color.argb(a, ColorMath.blend(r,
					texRed), ColorMath.blend(g,
					texGreen), ColorMath.blend(b,
					texBlue));
		}

		@Override
		protected int release() {
			texture.recycle();
			texture = null;
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bitmap) {
			return;
		}

	},
	STARFIELD(false) {

		private Bitmap texture;
		private int texRed;
		private int texGreen;
		private int texBlue;

		@Override
		protected int prepare(Bitmap cr_bitmap) {
			this.texture = PhotoFilter.loadTexture(cr_bitmap,
					R.drawable.appd_texture_11);
			return this.texture == null ? -1 : 0;
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			int texPixel = texture.getPixel(px, py);
			texRed = (texPixel >> 16) & 0xFF;
			texGreen = (texPixel >> 8) & 0xFF;
			texBlue = texPixel & 0xFF;

			return Color.argb(a, ColorMath.blend(r,
					texRed), ColorMath.blend(g,
					texGreen), ColorMath.blend(b,
					texBlue));
		}

		@Override
		protected int release() {
			texture.recycle();
			texture = null;
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bitmap) {
			return;
		}

	},
	STARRY(false) {

		private Bitmap texture;
		private int texRed;
		private int texGreen;
		private int texBlue;

		@Override
		protected int prepare(Bitmap cr_bitmap) {
			this.texture = PhotoFilter.loadTexture(cr_bitmap,
					R.drawable.appd_texture_12);
			return this.texture == null ? -1 : 0;
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			int texPixel = texture.getPixel(px, py);
			texRed = (texPixel >> 16) & 0xFF;
			texGreen = (texPixel >> 8) & 0xFF;
			texBlue = texPixel & 0xFF;

			return Color.argb(a, ColorMath.blend(r,
					texRed), ColorMath.blend(g,
					texGreen), ColorMath.blend(b,
					texBlue));
		}

		@Override
		protected int release() {
			texture.recycle();
			texture = null;
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bitmap) {
			return;
		}

	},
	UNIVERSE(false) {

		private Bitmap texture;
		private int texRed;
		private int texGreen;
		private int texBlue;

		@Override
		protected int prepare(Bitmap cr_bitmap) {
			this.texture = PhotoFilter.loadTexture(cr_bitmap,
					R.drawable.appd_texture_13);
			return this.texture == null ? -1 : 0;
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			int texPixel = texture.getPixel(px, py);
			texRed = (texPixel >> 16) & 0xFF;
			texGreen = (texPixel >> 8) & 0xFF;
			texBlue = texPixel & 0xFF;

			return Color.argb(a, ColorMath.blend(r,
					texRed), ColorMath.blend(g,
					texGreen), ColorMath.blend(b,
					texBlue));
		}

		@Override
		protected int release() {
			texture.recycle();
			texture = null;
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bitmap) {
			return;
		}

	},
	VIBRANT(false) {

		private Bitmap texture;
		private int texRed;
		private int texGreen;
		private int texBlue;

		@Override
		protected int prepare(Bitmap cr_bitmap) {
			this.texture = PhotoFilter.loadTexture(cr_bitmap,
					R.drawable.appd_texture_14);
			return this.texture == null ? -1 : 0;
		}

		@Override
		protected int transformPixel(int px, int py, int pixel, int a, int r,
				int g, int b) {
			int texPixel = texture.getPixel(px, py);
			texRed = (texPixel >> 16) & 0xFF;
			texGreen = (texPixel >> 8) & 0xFF;
			texBlue = texPixel & 0xFF;

			return Color.argb(a, ColorMath.blend(r,
					texRed), ColorMath.blend(g,
					texGreen), ColorMath.blend(b,
					texBlue));
		}

		@Override
		protected int release() {
			texture.recycle();
			texture = null;
			return 0;
		}

		@Override
		protected void applyEffect(Bitmap bitmap) {
			return;
		}

	};

	/**
	 * Static, so one LookEngine serves every constant. It is replaced each time init runs.
	 */
	protected static LookEngine processor;
	/**
	 * Fixed per constant at construction, and the only switch apply uses to choose between
	 * applyEffect and the per-pixel path.
	 */
	private boolean delegated;
	/**
	 * Static and shared by all constants. While it is null, apply returns its input untouched, and
	 * loadTexture reads resources through it.
	 */
	private static Context context;

	@Override
	public String toString() {
		return super.toString();
	}

	PhotoFilter(boolean delegate) {
		delegated = delegate;
	}

	/**
	 * Returns the filtered bitmap. If context or bitmap is null, the input is returned as is,
	 * which is null when the bitmap is null. With inplace true the caller's bitmap is modified and
	 * returned. With inplace false the work goes into a new mutable ARGB_8888 copy and the
	 * original is left unchanged.
	 */
	public Bitmap apply(Bitmap bitmap, boolean inplace) {
		if (context != null) {
			if (bitmap != null) {
				if (inplace) {
					if (!bitmap.isMutable()) {
						// setPixel needs a mutable bitmap, so an immutable bitmap asked for
						// in-place filtering is returned unfiltered instead.
						return bitmap;
					}
				} else {
					try {
						// The copy is requested as mutable, so the pixel pass can write to it
						// whatever the source's config or mutability.
						bitmap = bitmap
								.copy(Bitmap.Config.ARGB_8888, true);
					} catch (OutOfMemoryError e) {
						// If the copy can't be allocated, the original bitmap is returned
						// unfiltered rather than throwing.
						return bitmap;
					}

				}
				// Delegated filters hand the whole bitmap to the look engine;
				// the others run prepare, a per-pixel pass and release.
				if (delegated) {
					applyEffect(bitmap);
				} else {
					// Any value other than 0 from prepare skips both the pass and release. For
					// example NORMAL returns 1, and texture filters return -1 when the texture
					// can't be matched, so release only runs after a successful prepare.
					if (prepare(bitmap) == 0) {
						applyPixels(bitmap);
						release();
					}
				}

			}
		}
		// The returned bitmap is the same object as the input unless a copy was made.
		return bitmap;
	}

	/**
	 * Visits every pixel row by row and writes each result back to the position it was read from.
	 * Each pixel is read before it is written and no other position is read, so earlier writes
	 * never affect later pixels. For a bitmap with zero width or height the loops do nothing.
	 */
	private void applyPixels(Bitmap cr_bitmap) {
		for (int py = 0; py < cr_bitmap.getHeight(); py++)
			for (int px = 0; px < cr_bitmap.getWidth(); px++) {
				int pixel = cr_bitmap.getPixel(px, py);
				cr_bitmap.setPixel(
						px,
						py,
						transformPixel(px, py, pixel, Color.alpha(pixel),
								Color.red(pixel), Color.green(pixel),
								Color.blue(pixel)));
			}

	}

	/**
	 * Returns the drawable decoded and scaled to exactly the given bitmap's width and height, or
	 * null if the result does not match that size. The caller owns the returned bitmap and must
	 * recycle it.
	 */
	private static Bitmap loadTexture(Bitmap cr_bitmap, int resourceID) {
		int width = cr_bitmap.getWidth();
		int height = cr_bitmap.getHeight();

		// The target size is passed to the decoder as well, before the exact resize below.
		Bitmap texture = BitmapLoader.decodeResource(context.getResources(), resourceID, width,
				height);

		// With filter false, scaling uses no bilinear filtering. createScaledBitmap can return the
		// same object when the size already matches, so the source is recycled only when a
		// different bitmap came back.
		Bitmap scaled = Bitmap.createScaledBitmap(texture, width, height, false);
		if (scaled != texture)
			texture.recycle();
		texture = scaled;

		// This size check is what guarantees that transformPixel can index the texture with the
		// same px, py as the bitmap.
		if (texture.getWidth() != width || texture.getHeight() != height) {
			return null;
		}

		return texture;
	}

	/**
	 * Although called on one constant, this writes the static context and processor, so it
	 * configures every constant at once. It must run before apply does any work. Each call builds
	 * a new LookEngine.
	 */
	public void init(Context context) {
		this.context = context;
		processor = new LookEngine(context);
	}

	/**
	 * apply ignores the returned value; the per-pixel constants that hold a texture recycle it
	 * here.
	 */
	protected abstract int release();

	/**
	 * Receives the pixel's coordinates, its packed value and its unpacked alpha, red, green and
	 * blue, and returns the new packed ARGB value.
	 */
	protected abstract int transformPixel(int px, int py, int pixel, int a,
			int r, int g, int b);

	/**
	 * Returning 0 lets apply run the pixel pass and then release. Any other value makes apply skip
	 * both.
	 */
	protected abstract int prepare(Bitmap cr_bitmap);

	/**
	 * apply only calls this for constants built with true; the other constants leave it empty.
	 */
	protected abstract void applyEffect(Bitmap bitmap);
}
