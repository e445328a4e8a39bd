/*
 * Receives the ActionEvent of a button, a panel or an AnimatedSprite.
 */
package app.ui;

public interface ButtonListener {

	public void onClick(ActionEvent e);

}
