/*
 * Implemented by the loop that registers itself through Defaults.register.
 */
package app.base;

/**
 * The frame loop as Defaults keeps it: pause and resume hooks.
 */
public interface Updatable {

	public void pause();

	public void resume();
}
