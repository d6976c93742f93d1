package com.example.xun.myapplication2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Slide-to-confirm control: a slide carried to the end calls the listeners; one let go short of the
 * end springs back to the start and calls none.
 */
public class SlideView extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface OnSlideListener {
        void onSlideSuccess();
    }

    private List<OnSlideListener> listeners = new ArrayList<OnSlideListener>();

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }

    public void addSlideListener(OnSlideListener listener) {
        listeners.add(listener);
    }

    public void reset() {
        setProgress(0);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (getProgress() < getMax()) {
            reset();
            return;
        }
        for (OnSlideListener listener : listeners)
            listener.onSlideSuccess();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }
}
