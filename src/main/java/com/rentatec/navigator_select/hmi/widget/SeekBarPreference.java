/*
 * Stacks the standard preference row above a SeekBar built in code, and copies the stored int into
 * the bar each time the row is bound. When the user drags, it keeps the cached value and storage
 * in step. It updates its own state before it forwards each progress change.
 */
package com.rentatec.navigator_select.hmi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A preference with a slider from 0 to 100 below its title. The value is stored as an int under
 * the preference's key; a listener set with setOnSeekBarChangeListener hears every slider event.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    private static final int MAX = 100;

    /**
     * The cached setting. It is set when the initial value is resolved and on user drags, and
     * onBindView copies it into the bar.
     */
    private int value;
    private SeekBar.OnSeekBarChangeListener listener;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray attributes, int index) {
        // The XML default is read as an int, and is 0 when the attribute holds no int.
        return attributes.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            // When nothing is stored yet, this falls back to the current value, which is 0 on a
            // new preference.
            value = getPersistedInt(value);
        } else {
            // The cast relies on onGetDefaultValue having produced an Integer. Persisting the
            // default lets later binds read it back like a stored value.
            value = (Integer) defaultValue;
            persistInt(value);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(super.onCreateView(parent));
        SeekBar seekBar = new SeekBar(getContext());
        // The id lets onBindView find the bar again inside the row view it is given.
        seekBar.setId(android.R.id.progress);
        layout.addView(seekBar);
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = (SeekBar) view.findViewById(android.R.id.progress);
        // The max is set on every bind, so the bar always spans 0 to 100. SeekBar clamps progress,
        // so a stored value above 100 shows as a full bar.
        seekBar.setMax(MAX);
        seekBar.setProgress(value);
        // The bar follows the preference's enabled state, so a disabled preference cannot be
        // dragged.
        seekBar.setEnabled(isEnabled());
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change the value and storage. Progress set in code still reaches the
        // outside listener but leaves both untouched.
        if (fromUser) {
            value = progress;
            persistInt(progress);
        }
        if (listener != null) {
            listener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStopTrackingTouch(seekBar);
        }
    }
}
