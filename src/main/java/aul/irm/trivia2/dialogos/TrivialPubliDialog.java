/*
 * Shows a frameless, non-cancelable promotion dialog whose picture, title and text depend on an
 * int type. Three image buttons report accept, refuse or later to an optional OnPubliListener and
 * then close the dialog. The type passes through the arguments Bundle from newInstance to onCreate
 * and picks the content in onCreateView. With no listener set, each button only closes the dialog.
 */
package aul.irm.trivia2.dialogos;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aul.irm.trivia2.R;

public class TrivialPubliDialog extends DialogFragment {
	
	private Integer tipoMensaje;

	public TrivialPubliDialog() {
	}

	/**
	 * tipo must not be null, since it is unboxed for putInt.
	 */
	public static TrivialPubliDialog newInstance(Integer tipo) {
		TrivialPubliDialog frag = new TrivialPubliDialog();		

		Bundle args = new Bundle();
        args.putInt("tipoMensaje", tipo);
		frag.setArguments(args);
		return frag;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt gives 0 for a missing key, and 0 falls to the default case.
        tipoMensaje = getArguments().getInt("tipoMensaje");
        // Not cancelable, so one of the three buttons must be used to close it.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.trivial_publi_dialog, container);
                
        ImageView mImagen = (ImageView) v.findViewById(R.id.imagen);
        TextView mTitulo = ((TextView) v.findViewById(R.id.titulo));
        TextView mMensaje = ((TextView) v.findViewById(R.id.mensaje));
        // Types 1 and 2 set their own picture, title and text; any other value leaves the layout's
        // defaults.
        switch (tipoMensaje) {
		case 1:
			mImagen.setImageResource(R.drawable.colocatris);
			mTitulo.setText("ColocaTris");
			mMensaje.setText(R.string.msj_colocatris);
			break;
		case 2:
			mImagen.setImageResource(R.drawable.mico);
			mTitulo.setText("Mico Academy");
			mMensaje.setText(R.string.msj_mico);
			break;

		default:
			break;
		}
        
        ImageView bAceptar = ((ImageView) v.findViewById(R.id.bt_aceptar));
        bAceptar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the tapped button's own listener makes a repeated tap on it do nothing
				// while the dismiss completes; the other two buttons keep their listeners.
				v.setOnClickListener(null);
				if (listener != null) {
					listener.onVer();
				}
				dismissAllowingStateLoss();
			}
		});
        
        
        ImageView bCancelar = ((ImageView) v.findViewById(R.id.bt_cancelar));
        bCancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setOnClickListener(null);
				if (listener != null) {
					listener.onVerNO();
				}
				dismissAllowingStateLoss();
			}
		});
                
        ImageView bMasTarde = ((ImageView) v.findViewById(R.id.bt_mas_tarde));
        bMasTarde.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setOnClickListener(null);
				if (listener != null) {
					listener.onVerLuego();
				}
				dismissAllowingStateLoss();
			}
		});
        
        return v;
    }
        
    /**
     * Optional; each button checks it for null before calling it.
     */
    OnPubliListener listener;
    
    public void setOnPubliListener(OnPubliListener listener) {
		this.listener = listener;
	}
    
    @Override
    public void show(FragmentManager manager, String tag) {
		try {
	    	// Any exception from showing is swallowed, so a failed show leaves the dialog unshown
	    	// with no error reported.
	    	super.show(manager, tag);			
		} catch (Exception e) {}
    }
    
    @Override
    public void dismissAllowingStateLoss() {
		try {
			// A failed dismiss is likewise swallowed and leaves the dialog in place.
			super.dismissAllowingStateLoss();
		} catch (Exception e) {}
    }
    
}
