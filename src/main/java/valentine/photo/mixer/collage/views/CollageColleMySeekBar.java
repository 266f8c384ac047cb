package valentine.photo.mixer.collage.views;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.SeekBar;

import valentine.photo.mixer.collage.CollageCollApplyEffectActivity;

/**
 * A slider of the given size from 0 to 200, starting at 100, that hands each value to the effects
 * screen's adjustParameter for its parameter.
 */
public class CollageColleMySeekBar extends SeekBar {

    public CollageColleMySeekBar(Context context, final CollageCollApplyEffectActivity activity, int width, int height, final int parameter) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        setMax(200);
        setProgress(100);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                activity.adjustParameter(parameter, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
