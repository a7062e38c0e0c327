/*
 * Shows a non-cancelable message dialog whose header color, icon and title come from a numeric
 * message type, while the caller supplies the message text. The factory methods pack the type, the
 * text, optional share-button flags and a precomputed image resource into the arguments Bundle.
 * onCreate copies them back into fields, and onCreateView maps the type to an icon, a title and a
 * color index, then paints the header from that index. The listeners live only in fields set
 * through the setters, not in the arguments. The accept button dismisses the dialog and then calls
 * the OnAlertListener; show and dismissAllowingStateLoss swallow any exception.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import aul.irm.trivia2.R;
import aul.irm.trivia2.fb.OnClickFacebookButton;

/**
 * Ventana de información para el jugador. El mensaje que se envía y el icono que se muestra van relacionados.
 * Mostrará un botón para compartir
 *
 */
public class TrivialAlertDialog extends DialogFragment{

	
	private Integer tipoMensaje;
	private String sTitulo, sMensaje;
	private ImageView btFacebook, btCompartir;
	private OnClickFacebookButton onClickFacebookButton;
	private OnClickFacebookButton onClickFacebookCompartir;
	private OnAlertListener onAlertListener;
	/**
	 * Drawable id chosen by the three- and five-argument factories; with the other factories the
	 * key is absent and onCreate's getInt yields 0.
	 */
	private Integer imagenEstrella;
	
	/**
	 * onCreate overwrites both flags with getBoolean, which gives false when a factory did not
	 * store the key, so the share buttons stay hidden by default.
	 */
	private boolean bFbButton = false;
	private boolean bCompartirButton = false;

	/**
	 * putInt unboxes tipoMensaje, so a null type throws NullPointerException here; no image is
	 * stored, so types that show imagenEstrella get 0.
	 */
	public static TrivialAlertDialog newInstance(Integer tipoMensaje, String Mensaje){
		TrivialAlertDialog fragment = new TrivialAlertDialog();
		
		Bundle args = new Bundle();
		args.putInt("tipoMensaje", tipoMensaje);
		args.putString("mensaje", Mensaje);
		
		fragment.setArguments(args);
		
		return fragment;
	}
	
	public static TrivialAlertDialog newInstance(Integer tipoMensaje, String Mensaje, boolean fbButton, boolean compartirButton){
		TrivialAlertDialog fragment = new TrivialAlertDialog();
		
		Bundle args = new Bundle();
		args.putInt("tipoMensaje", tipoMensaje);
		args.putString("mensaje", Mensaje);
		args.putBoolean("fbButton", fbButton);
		args.putBoolean("compartirButton", compartirButton);
		
		fragment.setArguments(args);
		
		return fragment;
	}
	
	
	/**
	 * Picks the image here rather than in onCreateView: types 9 or 10 give medalla_duelo, 12 or 13
	 * give medalla_perder_duelo, and anything else, e.g. 11, gives pop_up_duelos.
	 */
	public static TrivialAlertDialog newInstance(Integer tipoMensaje, String Mensaje, Integer estrellas){
		TrivialAlertDialog fragment = new TrivialAlertDialog();
		
		Bundle args = new Bundle();
		args.putInt("tipoMensaje", tipoMensaje);
		args.putString("mensaje", Mensaje);
		
		// Desde aquí elegimos las imágenes a mostrar dentro de la venta de alerta
		Integer imagen;
		if (9 == tipoMensaje || 10 == tipoMensaje){
			imagen = R.drawable.medalla_duelo;
		}else if (12 == tipoMensaje || 13 == tipoMensaje){
			imagen = R.drawable.medalla_perder_duelo;
		}else { 
			imagen = R.drawable.pop_up_duelos;
		}
		
		args.putInt("imagenEstrella", imagen);
		
		fragment.setArguments(args);
		
		return fragment;
	}
	
	/**
	 * Same mapping as the three-argument factory plus petal medals for types 6 and 17. For
	 * example, type 6 with color 3 stores medalla_petalo_amarillo, and a color outside 1..7 stores
	 * pop_up_triviados. onCreateView's case 17 shows pop_up_amigo_add instead, so only type 6
	 * displays the petal medal. Switching on the Integer color unboxes it, so a null color throws
	 * for types 6 and 17.
	 */
	public static TrivialAlertDialog newInstance(Integer tipoMensaje, String Mensaje, Integer color, boolean fbButton, boolean compartirButton){
		TrivialAlertDialog fragment = new TrivialAlertDialog();
		
		Bundle args = new Bundle();
		args.putInt("tipoMensaje", tipoMensaje);
		args.putString("mensaje", Mensaje);
		
		// Desde aquí elegimos las imágenes a mostrar dentro de la venta de alerta
		Integer imagen;
		if (9 == tipoMensaje || 10 == tipoMensaje){
			imagen = R.drawable.medalla_duelo;
		}else if (12 == tipoMensaje || 13 == tipoMensaje){
			imagen = R.drawable.medalla_perder_duelo;
		}else if (6 == tipoMensaje || 17 == tipoMensaje){
			// Medalla según el color del pétalo
			switch(color){
			
			case 1:
				imagen = R.drawable.medalla_petalo_azul;
				break;
			case 2:
				imagen = R.drawable.medalla_petalo_rosa;
				break;
			case 3:
				imagen = R.drawable.medalla_petalo_amarillo;
				break;
			case 4:
				imagen = R.drawable.medalla_petalo_marron;
				break;
			case 5:
				imagen = R.drawable.medalla_petalo_verde;
				break;
			case 6:
				imagen = R.drawable.medalla_petalo_naranja;
				break;
			case 7:
				imagen = R.drawable.medalla_petalo_rojo;
				break;
			default:
				imagen = R.drawable.pop_up_triviados;
				break;
			}
		}else { 
			imagen = R.drawable.pop_up_duelos;
		}
		
		args.putInt("imagenEstrella", imagen);
		
		args.putBoolean("fbButton", fbButton);
		args.putBoolean("compartirButton", compartirButton);
		
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments is only non-null when the dialog was built through a newInstance factory;
		// constructing it directly makes these reads throw NullPointerException.
		tipoMensaje = getArguments().getInt("tipoMensaje");
		sMensaje = getArguments().getString("mensaje");
		imagenEstrella = getArguments().getInt("imagenEstrella");
		
		bFbButton = getArguments().getBoolean("fbButton");
		bCompartirButton = getArguments().getBoolean("compartirButton");

		// Back press and outside taps do not close the dialog, so the accept button is the only
		// way out.
		setCancelable(false);
		
		// The second setStyle call replaces this one; with STYLE_NO_FRAME the inflated layout
		// draws the whole dialog.
		setStyle(STYLE_NO_TITLE, 0); // Sin título
	    setStyle(STYLE_NO_FRAME, 0); // Sin marco
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.trivial_alert_dialog, container);
		
		RelativeLayout background_cabecera = (RelativeLayout) view.findViewById(R.id.cabecera);
		LinearLayout background_trozo_seccion = (LinearLayout) view.findViewById(R.id.trozo_seccion);
		LinearLayout background_pie = (LinearLayout) view.findViewById(R.id.pie);
		
		ImageView imagen = (ImageView) view.findViewById(R.id.imagen);
		
		TextView Titulo = (TextView) view.findViewById(R.id.dialogAlertTitle);
		TextView Mensaje = (TextView) view.findViewById(R.id.dialogAlertMessage);
		
		// Botones de Facebook
		btFacebook = (ImageView) view.findViewById(R.id.bt_facebook);
		btCompartir = (ImageView) view.findViewById(R.id.bt_compartir);
		
		// Rojo por defecto
		int indiceColor = 1;

		// Normalized so the equals check in case 1 and setText below never see null.
		if (sMensaje == null){
			sMensaje = "";
		}
		
		// indiceColor starts at 1 (red) and keeps it for types 1, 4, 10, 12, 15, 17 and 18; other
		// types set 0 green, 2 orange or 3 blue. Types 9 to 13 share the icon and title and differ
		// only in color. A type with no case, e.g. 21, turns the header green and leaves the icon
		// and title unset.
		switch (tipoMensaje) {

		// Error
		
		case 1:
			
			// Only a message exactly equal to the localized connection-error string gets the
			// connection icon; any other error text gets the generic one.
			if (sMensaje.equals(getString(R.string.error_conexion))){
				imagen.setImageResource(R.drawable.error_conexion);
			}else{
				imagen.setImageResource(R.drawable.pop_up_error);
			}
			
			sTitulo = getString(R.string.error);
			
			break;

		// Advertencia
			
		case 2:
			imagen.setImageResource(R.drawable.pop_up_advertencia);
			indiceColor = 2;
			sTitulo = getString(R.string.aviso);
			break;
			
		// Parida encontrada
		
		case 3:
			imagen.setImageResource(R.drawable.pop_up_aceptar_partida);
			sTitulo = getString(R.string.nueva_partida);
			indiceColor = 3;
			break;
			
		// Time out
			
		case 4:
			imagen.setImageResource(R.drawable.pop_up_error);
			sTitulo = getString(R.string.titulo_time_out);
			break;

		// Pétalo robado en modo de juego 2 (texto personalizable)
			
		case 5:
			imagen.setImageResource(R.drawable.pop_up_petalo_robado);
			sTitulo = getString(R.string.enhorabuena);
			indiceColor = 0;
			break;
			
		// Pétalo ganado en modo de juego 1 (texto personalizable)
			
		case 6:
			// Needs the five-argument factory with type 6 to get a petal medal; other factories
			// leave imagenEstrella at 0.
			imagen.setImageResource(imagenEstrella);
			sTitulo = getString(R.string.enhorabuena);
			indiceColor = 0;
			break;
			
		// Voy a retar a...
			
		case 7:
			imagen.setImageResource(R.drawable.pop_up_duelos);
			sTitulo = getString(R.string.a_por_el_reto);
			indiceColor = 3;
			break;
			
		// A esperar...
			
		case 8:
			imagen.setImageResource(R.drawable.pop_up_esperar_duelo);
			sTitulo = getString(R.string.a_esperar___);
			indiceColor = 3;
			break;
		
		// Reto multi terminado
			
		case 9:
			imagen.setImageResource(imagenEstrella);
			sTitulo = getString(R.string.reto_terminado);
			indiceColor = 0;
			break;
			
		case 10:
			imagen.setImageResource(imagenEstrella);
			sTitulo = getString(R.string.reto_terminado);
			break;
			
		case 11:
			imagen.setImageResource(imagenEstrella);
			sTitulo = getString(R.string.reto_terminado);
			indiceColor = 3;
			break;
			
		case 12:
			imagen.setImageResource(imagenEstrella);
			sTitulo = getString(R.string.reto_terminado);
			break;
			
		case 13:
			imagen.setImageResource(imagenEstrella);
			sTitulo = getString(R.string.reto_terminado);
			indiceColor = 0;
			break;
		
		// Ronda final (modo de juego one - última pregunta)
			
		case 14:
			imagen.setImageResource(R.drawable.pop_up_ronda_final);
			sTitulo = getString(R.string.titulo_ronda);
			indiceColor = 0;
			break;
			
		// Ronda fallada finalizada (modo de juego one)
			
		case 15:
			imagen.setImageResource(R.drawable.pop_up_terminar_partida);
			sTitulo = getString(R.string.titulo_ronda_fallada);
			break;
			
		// Nuevo amigo añadido
		
		case 16:
			imagen.setImageResource(R.drawable.pop_up_amigo_add);
			sTitulo = getString(R.string.nuevo_amigo_anadido);
			indiceColor = 0;
			break;

		case 17:
			imagen.setImageResource(R.drawable.pop_up_amigo_add);
			sTitulo = getString(R.string.nuevo_enemigo_anadido);
			break;
			
		// Partidas terminadas eliminadas
			
		case 18:
			imagen.setImageResource(R.drawable.pop_up_advertencia);
			sTitulo = getString(R.string.partidas_eliminadas);
			break;
			
		// Objetivo del tema
			
		case 19:
			imagen.setImageResource(imagenEstrella);
			sTitulo = getString(R.string.cuidado);
			indiceColor = 0;
			break;
			
		// Notificación de chat
			
		case 20:
			imagen.setImageResource(R.drawable.aviso_campana);
			sTitulo = getString(R.string.aviso);
			indiceColor = 2;
			break;
			
		// Aciertos
			
		case 22:
			// With the five-argument factory, type 22 falls into the final else and shows
			// pop_up_duelos.
			imagen.setImageResource(imagenEstrella);
			sTitulo = getString(R.string.aciertos);
			indiceColor = 3;
			break;
			
		default:
			indiceColor = 0;
			break;
		}
		
		// Cabecera
		
		switch (indiceColor){
		
		case 0:
			background_cabecera.setBackgroundResource(R.drawable.cabecera_verde);
			break;
		case 1:
			background_cabecera.setBackgroundResource(R.drawable.cabecera_rojo);
			break;
		case 2:
			background_cabecera.setBackgroundResource(R.drawable.cabecera_naranja);
			break;
		case 3:
			background_cabecera.setBackgroundResource(R.drawable.cabecera_azul);
			break;
		// Reached only if indiceColor lies outside 0..3, which no case above sets; it would also
		// replace the icon and title with a generic warning.
		default:
			background_cabecera.setBackgroundResource(R.drawable.cabecera_azul);
			imagen.setImageResource(R.drawable.pop_up_advertencia);
			sTitulo = getString(R.string.aviso);
			break;
		}
		
		// Trozo sección
		background_trozo_seccion.setBackgroundResource(R.drawable.trozo_seccion_hueso_rejilla);
		
		// Pie
		background_pie.setBackgroundResource(R.drawable.trozo_seccion_fondo_hueso_rejilla);
		
		// Runs after both switches because the color switch's default branch may still overwrite
		// sTitulo.
		Titulo.setText(sTitulo);
		Mensaje.setText(sMensaje);
		
		// Si no queremos que aparezca uno de los botones de facebook
		
		if (bCompartirButton == false){
			// Each share button is shown only when its flag was passed as true.
			btCompartir.setVisibility(View.GONE);
		}
		
		if (bFbButton == false){
			btFacebook.setVisibility(View.GONE);
		}
		
		ImageView bt_aceptar = (ImageView) view.findViewById(R.id.bt_aceptar);
		bt_aceptar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the listener first means a fast second tap cannot dismiss again or call
				// onAlert twice.
				v.setOnClickListener(null);
				
				// The dialog is dismissed before the listener runs, the reverse of
				// TrivialConfirmDialog's order.
				dismissAllowingStateLoss();
				
				if (onAlertListener != null){
					onAlertListener.onAlert();
				}
			}
		});

		/**
		 * Callback al pulsar el botón de publicar en facebook
		 * 
		 */
		btFacebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The share buttons never dismiss the dialog; with no listener set, a tap does
				// nothing.
				if (onClickFacebookButton != null){
					onClickFacebookButton.onFacebookButton();
				}
				
			}
		});
		
		/**
		 * Callback al pulsar el botón de compartir en privado
		 */
		btCompartir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (onClickFacebookCompartir != null){
					onClickFacebookCompartir.onFacebookButton();
				}
				
			}
		});

		return view;
		
	}
	
	/**
	 * Listener al pulsar el botón
	 */
	public void setOnAlertListener(OnAlertListener onAlertListener){
		// Read at click time, so it may be set any time before the accept button is pressed.
		this.onAlertListener = onAlertListener;
	}
	
	/**
	 * Sobreescribir el show del Fragment para evitar que cierre la aplicación.
	 */
	@Override
    public void show(FragmentManager manager, String tag) {
    	// Any exception from the fragment transaction, such as calling show after the host saved
    	// its state, is dropped; the dialog then does not appear and the caller is not told.
    	try{
    		super.show(manager, tag);
    	} catch(Exception e){}
    }
    
    /**
     * Asignar el objeto listener que permite publicar en Facebook.
     * 
     */
    public void setOnClickFacebookButton(OnClickFacebookButton onClickListener){
    	// Both share setters take the same listener type, and each button calls onFacebookButton
    	// on its own listener.
    	this.onClickFacebookButton = onClickListener;
    }

    /**
     * Asignar el objeto listener que permite compartir en privado.
     * 
     */
    public void setOnClickCompartirButton(OnClickFacebookButton onClickListener){
    	this.onClickFacebookCompartir = onClickListener;
    }
    
    /**
     * Cerrar el dialog ignorando cualquier excepción.
     */
	@Override
	public void dismissAllowingStateLoss() {
    	// Called from the accept button; a failure is dropped, leaving the dialog on screen while
    	// onAlert still runs.
    	try{
    		super.dismissAllowingStateLoss();
    	}catch(Exception e){}
	}
	
	
}
