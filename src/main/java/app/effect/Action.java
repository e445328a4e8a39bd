/*
 * Base of every timed effect: bind ties it to a target, update advances it, and isDone tells the
 * runner when to drop it and call fireFinished.
 */
package app.effect;

/**
 * Something SceneManager runs on a target once per frame until it is done.
 */
public abstract class Action {
	protected Transformable target;
	/** A tag the owner sets and reads back when the action reports. */
	public int tag;
	private GameEventListener listener;
	private boolean reported;

	protected void init() {
	}

	public void bind(Transformable t) {
		target = t;
		reported = false;
	}

	/** The listener told once when this action finishes, alone or as a step of a sequence. */
	public void setListener(GameEventListener l) {
		listener = l;
	}

	public abstract void update(float dt);

	public abstract boolean isDone();

	public void reset() {
	}

	final void fireFinished() {
		// reported limits the listener to one call per bind; bind clears it, so a reused action
		// can report again.
		if (!reported) {
			reported = true;
			if (listener != null) listener.onEffectFinished(this, target);
		}
	}
}
