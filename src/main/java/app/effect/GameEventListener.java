/*
 * Told once, by Action.fireFinished, when a bound action finishes.
 */
package app.effect;

public interface GameEventListener {

	public void onEffectFinished(Action action, Transformable target);

}
