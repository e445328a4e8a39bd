/*
 * A DelayTimer that starts a boost on its target car when it starts and ends the boost when its
 * summed deltas reach the threshold of 2.
 */
package com.bridero.speed.road;

public final class BoostPadTimer extends DelayTimer {
    public BoostPadTimer(Car car) {
        super(car);
        // onStop fires once the summed update deltas reach 2.
        setThreshold(2);
    }

    @Override
    public final void onStart() {
        // Runs before the base class sets running.
        target.startBoost();
        super.onStart();
    }

    @Override
    public final void onStop() {
        target.endBoost();
        super.onStop();
    }
}
