/*
 * Counts elapsed seconds against a threshold while running and calls onStop once reached;
 * overrides of onStart or onStop must call super to keep running in sync.
 */
package com.bridero.speed.road;

public abstract class DelayTimer {
    protected boolean running;
    protected Car target;
    protected float threshold = 0;
    private float elapsedSeconds = 0;

    public DelayTimer(Car car) {
        target = car;
    }

    public final void start() {
        elapsedSeconds = 0;
        onStart();
    }

    public final void setThreshold(float sec) {
        threshold = sec;
    }

    public void onStart() {
        running = true;
    }

    public final void update(float delta) {
        if (running) {
            elapsedSeconds += delta;
            // With the default threshold 0, the first update after start stops it, even with delta
            // 0.
            if (elapsedSeconds >= threshold) {
                onStop();
            }
        }
    }

    public void onStop() {
        running = false;
    }
}
