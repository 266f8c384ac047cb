package valentine.photo.mixer.collage;

import android.animation.ValueAnimator;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Grows or shrinks a text view's text from its current size to the given size in sp, redrawing
 * the view it is shown over at each step.
 */
public class TextSizeAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
    private final TextView textView;
    private final View background;

    public TextSizeAnimator(TextView textView, int size, View background) {
        this.textView = textView;
        this.background = background;
        float from = textView.getTextSize() / textView.getResources().getDisplayMetrics().scaledDensity;
        setFloatValues(from, size);
        setDuration(300);
        addUpdateListener(this);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Float) animation.getAnimatedValue());
        background.invalidate();
    }
}
