/*
 * Shows a frameless dialog with one text message, cancelable or not, and lets the same instance be
 * shown again. Each show first dismisses the instance. The message lives in the arguments Bundle,
 * so onCreate picks up a changed text. Failures in show and dismiss are swallowed.
 */
package aul.irm.trivia2.dialogos;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aul.irm.trivia2.R;

public class TrivialProgressDialog extends DialogFragment {

    String sMensaje;
    boolean mbCancelabe;
    private TextView mTexto;
    
	public TrivialProgressDialog() {
	}

	public static TrivialProgressDialog newInstance(String mensaje) {	
		// The one-argument form always makes the dialog cancelable.
		return newInstance(mensaje, true);
	}

	public static TrivialProgressDialog newInstance(String mensaje, boolean cancelable) {
		TrivialProgressDialog frag = new TrivialProgressDialog();		

		Bundle args = new Bundle();
        args.putString("mensaje", mensaje);
        args.putBoolean("cancelable", cancelable);
		frag.setArguments(args);
		return frag;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sMensaje = getArguments().getString("mensaje");
        mbCancelabe = getArguments().getBoolean("cancelable");
        setCancelable(mbCancelabe);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Replaces the STYLE_NO_TITLE set just above, so STYLE_NO_FRAME is the style in effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.trivial_progress_dialog, container);
                
        mTexto = ((TextView) v.findViewById(R.id.dialogProgressMessage));
        mTexto.setText(sMensaje);
        // Forced visible so the message shows whatever visibility the layout gives this view.
        mTexto.setVisibility(View.VISIBLE);
        
        return v;
    }
        
    /**
     * The new text replaces the stored message, which onCreate reads again when the dialog is
     * shown again. Any exception stops both the dismiss and the show.
     */
    public void show(FragmentManager manager, String tag, String mensaje) {
		try {
			getArguments().putString("mensaje", mensaje);
			dismissAllowingStateLoss();
	    	super.show(manager, tag);			
		} catch (Exception e) {}
    }
    
    @Override
    public void show(FragmentManager manager, String tag) {
		try {
			// Dismisses first, then adds the dialog again; if either step throws, the rest is
			// skipped and no error is reported.
			dismissAllowingStateLoss();
	    	super.show(manager, tag);			
		} catch (Exception e) {}
    }

    @Override
    public void dismissAllowingStateLoss() {
		try {
			// Exceptions from dismissing are swallowed, and show relies on that when the dialog is
			// not currently showing.
			super.dismissAllowingStateLoss();
		} catch (Exception e) {}
    }
    
}
