/*
 * Feeds a Gallery one square ImageView per drawable id in the array chosen at construction. The
 * array reference is taken once, so reassigning the screen's field later is not seen.
 */
package valentine.photo.mixer.collage.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import valentine.photo.mixer.collage.CollageCollApplyEffectActivity;

/**
 * The items of one of the effects screen's galleries, from the screen's own drawable ids: kind 0
 * frames, 1 stickers, 2 effects.
 */
public class GalleryAdapter extends BaseAdapter {
    private final CollageCollApplyEffectActivity activity;
    private final int[] resIds;

    public GalleryAdapter(CollageCollApplyEffectActivity activity, int kind) {
        this.activity = activity;
        // Any kind other than 0 or 1 gets the effect ids.
        this.resIds = kind == 0 ? activity.frameResIds : kind == 1 ? activity.stickerResIds : activity.effectResIds;
    }

    @Override
    public int getCount() {
        return resIds.length;
    }

    @Override
    public Object getItem(int position) {
        return resIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built on every call and convertView is ignored, so no view is reused.
        ImageView item = new ImageView(activity);
        item.setImageResource(resIds[position]);
        item.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Each item is a fifth of canvasSize on a side, e.g. 216 pixels for 1080.
        int size = CollageCollApplyEffectActivity.canvasSize / 5;
        item.setLayoutParams(new Gallery.LayoutParams(size, size));
        return item;
    }
}
