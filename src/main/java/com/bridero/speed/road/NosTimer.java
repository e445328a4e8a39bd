/*
 * A DelayTimer for the nitro effect that clears the target car's effect flags when it stops and
 * otherwise keeps the base start and stop behaviour.
 */
package com.bridero.speed.road;

/**
 * The threshold is never set here, so it stays 0 and stops on the first update after start.
 */
public final class NosTimer extends DelayTimer {
    public NosTimer(Car car) {
        super(car);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        // Runs before the base class clears running.
        target.releaseEffectFlags();
        super.onStop();
    }
}
