/*
 * Callback contract for reacting when the Facebook button is pressed.
 */
package aul.irm.trivia2.fb;

public interface OnClickFacebookButton {
	void onFacebookButton();
}
