/*
 * Gives an image view with no image a looping spinner drawable, built in the constructor for each
 * view.
 */
package cn.zenrevik.base.uilib.loadview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A loading spinner. Unless the layout gives it an image, its drawable is an animation of an arc
 * turning round, which callers start and stop through Animatable.
 */
public class LoadView extends AppCompatImageView {

    /**
     * Twelve frames of 80 ms make one full turn in 960 ms, each frame starting its arc 30 degrees
     * further round.
     */
    private static final int FRAMES = 12;
    private static final int FRAME_MS = 80;

    public LoadView(Context context) {
        this(context, null);
    }

    public LoadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The superclass has already applied any image from the layout attributes, so only a view
        // without one gets the spinner.
        if (getDrawable() == null) {
            setImageDrawable(createSpinner());
        }
    }

    private static AnimationDrawable createSpinner() {
        AnimationDrawable spinner = new AnimationDrawable();
        for (int i = 0; i < FRAMES; i++) {
            // Frame i starts at i*30 degrees and sweeps 270, so frame 3, for example, starts at 90
            // degrees.
            ShapeDrawable arc = new ShapeDrawable(new ArcShape(i * 360f / FRAMES, 270));
            arc.getPaint().setColor(Color.GRAY);
            arc.getPaint().setStyle(Paint.Style.STROKE);
            arc.getPaint().setStrokeWidth(4);
            arc.getPaint().setAntiAlias(true);
            spinner.addFrame(arc, FRAME_MS);
        }
        // Not one-shot, so once started the frames repeat until they are stopped.
        spinner.setOneShot(false);
        return spinner;
    }
}
