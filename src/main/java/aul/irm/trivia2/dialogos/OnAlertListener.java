package aul.irm.trivia2.dialogos;

// Listener para manejar la aceptación del el mensaje de información

public interface OnAlertListener {
    /**
     * Called only from the accept button, after the dialog has been asked to close.
     */
    void onAlert();
}
