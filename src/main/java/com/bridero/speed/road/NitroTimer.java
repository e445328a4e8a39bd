package com.bridero.speed.road;

public final class NitroTimer extends DelayTimer {
    public NitroTimer(Car car) {
        super(car);
        // onStop fires once the summed update deltas reach 2.
        setThreshold(2);
    }

    @Override
    public final void onStart() {
        // Runs before the base class sets running.
        target.enterBrake();
        super.onStart();
    }

    @Override
    public final void onStop() {
        target.exitBrake();
        super.onStop();
    }
}
