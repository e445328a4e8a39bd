/*
 * Immutable pair of the firing object and an action id, both fixed at construction.
 */
package app.ui;

/**
 * What a button or panel tells its listener: who fired and which action id.
 */
public final class ActionEvent {
	private final Object source;
	private final int id;

	public ActionEvent(Object source, int id) {
		this.source = source;
		this.id = id;
	}

	public final int getId() {
		return id;
	}

	public final Object getSource() {
		return source;
	}
}
