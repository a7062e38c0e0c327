/*
 * Callback pair for a confirmation dialog: accepted or rejected.
 */
package aul.irm.trivia2.dialogos;

public interface OnConfirmarListener {
	void onConfirmado();
	void onRechazado();
}
