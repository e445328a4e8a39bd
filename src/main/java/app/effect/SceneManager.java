/*
 * Holds two parallel lists, with each action at the same index as its target, so every insert and
 * removal changes both under one lock. addAction binds the action on the caller's thread before it
 * joins the list.
 */
package app.effect;

import java.util.ArrayList;

/**
 * Runs every accepted action on the frame's time step and reports the ones that finish. Screens
 * add actions from the UI thread while the game thread runs them, so the list is locked and each
 * frame runs over a copy.
 */
public final class SceneManager {
	private static final SceneManager instance = new SceneManager();

	private final ArrayList<Action> actions = new ArrayList<Action>();
	private final ArrayList<SceneNode> targets = new ArrayList<SceneNode>();

	public static SceneManager getInstance() {
		return instance;
	}

	public final void addAction(Action a, SceneNode target) {
		a.bind(target);
		synchronized (actions) {
			actions.add(a);
			targets.add(target);
		}
	}

	public final void removeActions(SceneNode target) {
		synchronized (actions) {
			// Walking backwards keeps the indexes still to be visited valid after a removal.
			for (int i = targets.size() - 1; i >= 0; i--) {
				if (targets.get(i) == target) {
					targets.remove(i);
					actions.remove(i);
				}
			}
		}
	}

	public final void update(float dt) {
		final Object[] running;
		synchronized (actions) {
			running = actions.toArray();
		}
		for (Object o : running) {
			final Action a = (Action) o;
			a.update(dt);
			if (a.isDone()) {
				synchronized (actions) {
					// The action may already be gone if removeActions ran after the copy was
					// taken; fireFinished still runs.
					final int i = actions.indexOf(a);
					if (i >= 0) {
						actions.remove(i);
						targets.remove(i);
					}
				}
				a.fireFinished();
			}
		}
	}
}
