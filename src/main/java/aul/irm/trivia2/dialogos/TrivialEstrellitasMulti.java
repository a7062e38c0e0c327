/*
 * Shows a dialog that lists up to five players, each row with a name and seven flower icons lit
 * from that player's int array, and reports the id of a tapped row to a listener. newInstance
 * packs the arrays, names, ids and flags into the arguments Bundle, onCreate reads them back into
 * fields, and onCreateView builds one row per name through rellenarJugadores. In challenge mode
 * the dialog cannot be cancelled, hides its back button and can filter rows by one category. Row
 * taps go to whatever setOnEstrellitasListener installed.
 */
package aul.irm.trivia2.dialogos;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aul.irm.trivia2.R;

import java.util.ArrayList;

/**
 * Implements its own listener interface so the listener field can start as this dialog instead of
 * null.
 */
public class TrivialEstrellitasMulti extends DialogFragment implements OnEstrellitasMultiListener {

	/**
	 * One array per player slot, in the same order as nombres and ids; rellenarJugadores reads
	 * entries 0 to 6, so each shown array needs at least seven entries.
	 */
	int[] estrellitas1;
	int[] estrellitas2;
	int[] estrellitas3;
	int[] estrellitas4;
	int[] estrellitas5;
	
	ArrayList<String> nombres;
	ArrayList<String> ids;
	
	boolean esReto;

	/**
	 * -1 means no filter; any other value is 1-based, so categoria 3 tests entry 2 of each array.
	 */
	int categoria=-1; // solo para retar, para que no salgan los que no tienen estrellita de esta categoria
	
	public TrivialEstrellitasMulti() {
	}

	/**
	 * Stores the arrays under the keys "estrellitas1", "estrellitas2" and so on, in list order,
	 * and stores no category, so onCreate keeps categoria at -1 and every player gets a row.
	 * onCreate reads only the first five keys; any further arrays are stored but never read.
	 */
	public static TrivialEstrellitasMulti newInstance(
			ArrayList<int[]> estrellitasList,
			ArrayList<String> nombres,
			ArrayList<String> ids,
			boolean esReto) {
		TrivialEstrellitasMulti frag = new TrivialEstrellitasMulti();		

		Bundle args = new Bundle();
		
		int i = 1;
		for (int[] estrellitas : estrellitasList) {
			args.putIntArray("estrellitas"+i, estrellitas);
			i++;
		}
		
		args.putStringArrayList("nombres", nombres);
		args.putStringArrayList("ids", ids);
        args.putBoolean("esReto", esReto);
        
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Same as the other factory but also stores categoria, which limits the list to players whose
	 * array holds 1 at that 1-based position. Passing 0 has the same effect as not passing a
	 * category, because onCreate reads 0 as missing.
	 */
	public static TrivialEstrellitasMulti newInstance(
			ArrayList<int[]> estrellitasList,
			ArrayList<String> nombres,
			ArrayList<String> ids,
			boolean esReto,
			int categoria) {
		TrivialEstrellitasMulti frag = new TrivialEstrellitasMulti();		

		Bundle args = new Bundle();
		
		int i = 1;
		for (int[] estrellitas : estrellitasList) {
			args.putIntArray("estrellitas"+i, estrellitas);
			i++;
		}
		
		args.putStringArrayList("nombres", nombres);
		args.putStringArrayList("ids", ids);
        args.putBoolean("esReto", esReto);
        args.putInt("categoria", categoria);
        
		frag.setArguments(args);
		return frag;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        estrellitas1 = getArguments().getIntArray("estrellitas1");
        estrellitas2 = getArguments().getIntArray("estrellitas2");
        estrellitas3 = getArguments().getIntArray("estrellitas3");
        estrellitas4 = getArguments().getIntArray("estrellitas4");
        estrellitas5 = getArguments().getIntArray("estrellitas5");
        
        nombres = getArguments().getStringArrayList("nombres");
        ids = getArguments().getStringArrayList("ids");
        esReto = getArguments().getBoolean("esReto");
		// getInt returns 0 for a missing key, so 0 counts as no category and the field keeps -1.
		if (getArguments().getInt("categoria") != 0) {
			categoria = getArguments().getInt("categoria");
		}        
        
		// In a challenge, back presses and outside taps do not close the dialog.
		if (esReto) {
			setCancelable(false);
		} else {
			setCancelable(true);
		}
		
        // The second setStyle call below replaces this one, so STYLE_NO_FRAME is the style in
        // effect.
        setStyle(
        		DialogFragment.STYLE_NO_TITLE, 
        		0);
        
        setStyle(DialogFragment.STYLE_NO_FRAME, 
        		0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.trivial_estrellitas_multi, container);
                
        // Only the header text changes in challenge mode; otherwise the layout's own text stays.
        if (esReto) {
            TextView mTexto = (TextView) v.findViewById(R.id.texto_cab);
            mTexto.setText(getString(R.string.multi_a_quien_retar));
        }
        
        ImageView btnVolver = (ImageView) v.findViewById(R.id.btn_menu_prin_volver);
        
        // With the back button gone and cancel off, a challenge dialog has no close control of its
        // own, and a row tap does not dismiss it either.
        if (esReto) {
        	btnVolver.setVisibility(View.GONE);
        } else {
        	btnVolver.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				dismissAllowingStateLoss();
    			}
    		});
        }
        
        LinearLayout listaDatosEstrellitas = (LinearLayout) v.findViewById(R.id.lista_datos_estrellitas_multijugador);
        // i indexes nombres, ids and the matching estrellitas field together; a name at index 5 or
        // later matches no case and gets no row, though i still advances.
        int i=0;
        for (String nombre : nombres) {
        	
        	switch (i) {
			case 0:
				// With a category set, the row appears only when that entry is exactly 1: with
				// categoria 2, estrellitas1 {0,1,0,0,0,0,0} adds the row and {0,2,0,0,0,0,0} does
				// not, although rellenarJugadores would light a flower for 2.
				if (categoria!=-1) {
					if (estrellitas1[categoria-1]==1) {
						rellenarJugadores(inflater, listaDatosEstrellitas, nombre, estrellitas1, ids.get(i));
					}
				} else {
					rellenarJugadores(inflater, listaDatosEstrellitas, nombre, estrellitas1, ids.get(i));
				}
				break;
			case 1:
				if (categoria!=-1) {
					if (estrellitas2[categoria-1]==1) {
						rellenarJugadores(inflater, listaDatosEstrellitas, nombre, estrellitas2, ids.get(i));
					}
				} else {
					rellenarJugadores(inflater, listaDatosEstrellitas, nombre, estrellitas2, ids.get(i));
				}
				break;
			case 2:
				if (categoria!=-1) {
					if (estrellitas3[categoria-1]==1) {
						rellenarJugadores(inflater, listaDatosEstrellitas, nombre, estrellitas3, ids.get(i));
					}
				} else {
					rellenarJugadores(inflater, listaDatosEstrellitas, nombre, estrellitas3, ids.get(i));
				}
				break;
			case 3:
				if (categoria!=-1) {
					if (estrellitas4[categoria-1]==1) {
						rellenarJugadores(inflater, listaDatosEstrellitas, nombre, estrellitas4, ids.get(i));
					}
				} else {
					rellenarJugadores(inflater, listaDatosEstrellitas, nombre, estrellitas4, ids.get(i));
				}
				break;
			case 4:
				if (categoria!=-1) {
					if (estrellitas5[categoria-1]==1) {
						rellenarJugadores(inflater, listaDatosEstrellitas, nombre, estrellitas5, ids.get(i));
					}
				} else {
					rellenarJugadores(inflater, listaDatosEstrellitas, nombre, estrellitas5, ids.get(i));
				}
				break;

			}
        	i++;
        }
                
        return v;
    }

    /**
     * Inflates a row without attaching it, fills it, then appends it to the list, so rows keep the
     * order of nombres. Each of the seven entries lights its own flower when non-zero; zero leaves
     * the layout's default image.
     */
    private void rellenarJugadores(LayoutInflater inflater, LinearLayout listaDatosEstrellitas, String nombre, final int[] estrellitas, String id) {

    	View datos = inflater.inflate(R.layout.datos_lista_multi_estrellitas, listaDatosEstrellitas, false);
    	
    	TextView nombreContrincante = (TextView) datos.findViewById(R.id.nombre_contrincante);
    	nombreContrincante.setText(nombre);
    	
    	// The click handler reads the id back from this tag, so each row reports its own player's
    	// id.
    	datos.setTag(id);
    	
    	if (estrellitas[0] != 0) {
			((ImageView) datos.findViewById(R.id.flor_azul)).setImageResource(R.drawable.flor_azul);
		}
		if (estrellitas[1] != 0) {
			((ImageView) datos.findViewById(R.id.flor_rosa)).setImageResource(R.drawable.flor_rosa);
		}
		if (estrellitas[2] != 0) {
			((ImageView) datos.findViewById(R.id.flor_amarillo)).setImageResource(R.drawable.flor_amarillo);
		}
		if (estrellitas[3] != 0) {
			((ImageView) datos.findViewById(R.id.flor_marron)).setImageResource(R.drawable.flor_marron);
		}
		if (estrellitas[4] != 0) {
			((ImageView) datos.findViewById(R.id.flor_verde)).setImageResource(R.drawable.flor_verde);
		}
		if (estrellitas[5] != 0) {
			((ImageView) datos.findViewById(R.id.flor_naranja)).setImageResource(R.drawable.flor_naranja);
		}
		if (estrellitas[6] != 0) {
			((ImageView) datos.findViewById(R.id.flor_rojo)).setImageResource(R.drawable.flor_rojo);
		}
		
		datos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a listener set (e.g. after the fragment is recreated) the tap goes to this
				// dialog's own empty onJugadorRetado.
				onEstrellitasListener.onJugadorRetado(v.getTag().toString());
			}
		});
		
		listaDatosEstrellitas.addView(datos);
	}

	/**
	 * Starts as the dialog itself, so calls on it never hit null unless null is passed to the
	 * setter.
	 */
	OnEstrellitasMultiListener onEstrellitasListener = this;
    
    public void setOnEstrellitasListener(OnEstrellitasMultiListener onEstrellitasListener) {
		this.onEstrellitasListener = onEstrellitasListener;
	}
    
    @Override
    public void onJugadorRetado(String idJugador) {
    	
    }
    
    @Override
    public void show(FragmentManager manager, String tag) {
		// Any exception from showing is swallowed, so a failed show leaves the dialog unshown with
		// no error reported.
		try {
	    	super.show(manager, tag);			
		} catch (Exception e) {}
    }
    
    @Override
    public void dismissAllowingStateLoss() {
		// A failed dismiss is likewise swallowed and leaves the dialog in place.
		try {
			super.dismissAllowingStateLoss();
		} catch (Exception e) {}
    }
        
}
