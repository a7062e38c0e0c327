/*
 * Shows a non-cancelable yes/no dialog whose icon, title and header color are chosen from a
 * numeric type. The factory methods store the type, a title, the text, optional share-button flags
 * and an optional image id in the arguments; onCreate copies them to fields, and onCreateView
 * builds the view and wires the buttons. Every listed type replaces the caller's title, so only
 * unlisted types show it. Accept calls onConfirmado and cancel calls onRechazado, each before
 * dismissing, and each button clears its own click listener on the first tap.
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
 * 
 */
public class TrivialConfirmDialog extends DialogFragment{

	
	private Integer tipoMensaje;
	private String sTitulo, sMensaje;
	/**
	 * Set through setOnConfirmarListener and read at click time; while it is null, both buttons
	 * only close the dialog.
	 */
	OnConfirmarListener listener;
	
	private ImageView btFacebook, btCompartir;
	private OnClickFacebookButton onClickFacebookButton;
	private OnClickFacebookButton onClickFacebookCompartir;
	
	private boolean bFbButton = false;
	private boolean bCompartirButton = false;
	
	/**
	 * Drawable id from the four-argument int factory; it is 0 otherwise, and only type 17 displays
	 * it.
	 */
	private int miImagen;

	/**
	 * putInt unboxes tipoMensaje, so a null type throws NullPointerException here.
	 */
	public static TrivialConfirmDialog newInstance(Integer tipoMensaje, String Mensaje, String sTitulo){
		TrivialConfirmDialog fragment = new TrivialConfirmDialog();
		
		Bundle args = new Bundle();
		args.putInt("tipoMensaje", tipoMensaje);
		args.putString("titulo", sTitulo);
		args.putString("mensaje", Mensaje);
		
		fragment.setArguments(args);
		
		return fragment;
	}
	
	public static TrivialConfirmDialog newInstance(Integer tipoMensaje, String Mensaje, String sTitulo, boolean fbButton, boolean compartirButton){
		TrivialConfirmDialog fragment = new TrivialConfirmDialog();
		
		Bundle args = new Bundle();
		args.putInt("tipoMensaje", tipoMensaje);
		args.putString("titulo", sTitulo);
		args.putString("mensaje", Mensaje);
		
		args.putBoolean("fbButton", fbButton);
		args.putBoolean("compartirButton", compartirButton);
		
		fragment.setArguments(args);
		
		return fragment;
	}
	
	/**
	 * Creado para poder definir la imagen que se muestra al principio.
	 * 
	 * 
	 * @param tipoMensaje
	 * @param Mensaje
	 * @param sTitulo
	 * @param imagen
	 */
	public static TrivialConfirmDialog newInstance(Integer tipoMensaje, String Mensaje, String sTitulo, int imagen){
		// Type 17 is the only one that reads this image; other types ignore it.
		TrivialConfirmDialog fragment = new TrivialConfirmDialog();
		
		Bundle args = new Bundle();
		args.putInt("tipoMensaje", tipoMensaje);
		args.putString("titulo", sTitulo);
		args.putString("mensaje", Mensaje);
		args.putInt("imagen", imagen);
		
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The caller's title survives only for types with no case below, e.g. 14, because every
		// listed case reassigns sTitulo.
		sTitulo = getArguments().getString("titulo");
		sMensaje = getArguments().getString("mensaje");
		tipoMensaje = getArguments().getInt("tipoMensaje");
		
		bFbButton = getArguments().getBoolean("fbButton");
		bCompartirButton = getArguments().getBoolean("compartirButton");
		
		miImagen = getArguments().getInt("imagen");
		
		// The dialog can only be closed through the accept or cancel button.
		setCancelable(false);
		
		setStyle(STYLE_NO_TITLE, 0); // Sin título
	    setStyle(STYLE_NO_FRAME, 0); // Sin marco

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.trivial_confirm_dialog, container);
		
		RelativeLayout background_cabecera = (RelativeLayout) view.findViewById(R.id.cabecera);
		LinearLayout background_trozo_seccion = (LinearLayout) view.findViewById(R.id.trozo_seccion);
		LinearLayout background_pie = (LinearLayout) view.findViewById(R.id.pie);
		
		ImageView imagen = (ImageView) view.findViewById(R.id.imagen);
		
		TextView Titulo = (TextView) view.findViewById(R.id.dialogConfirmTitle);
		TextView Mensaje = (TextView) view.findViewById(R.id.dialogConfirmMessage);
		
		// Botones de Facebook
		btFacebook = (ImageView) view.findViewById(R.id.bt_facebook);
		btCompartir = (ImageView) view.findViewById(R.id.bt_compartir);
		
		// Rojo por defecto
		int indiceColor = 1;

		
		// indiceColor starts at 1 (red) and keeps it for types 2, 3, 4, 6, 7, 8, 13, 15 and 18;
		// types 1, 9, 10, 11, 12, 16 and 17 switch to blue, and type 5 to green.
		switch (tipoMensaje) {

		// ¿Confirmar partida?
		case 1:
			indiceColor = 3;
			imagen.setImageResource(R.drawable.pop_up_aceptar_partida);
			sTitulo = getString(R.string.confirma_partida);
			break;

		// ¿Terminar partida?
			
		case 2:
			imagen.setImageResource(R.drawable.pop_up_terminar_partida);
			sTitulo = getString(R.string.terminar_partida);
			break;
			
		// ¿Eliminar partidas terminadas?
		case 3:
			imagen.setImageResource(R.drawable.pop_up_terminar_partida);
			sTitulo = getString(R.string.eliminar_partidas);
			break;
			
		// ¿Eliminar esta partida?
		case 4:
			imagen.setImageResource(R.drawable.pop_up_terminar_partida);
			sTitulo = getString(R.string.eliminar_partida);
			break;
			
		// ¿Añadir xxx a amigos?
			
		case 5:
			indiceColor = 0;
			imagen.setImageResource(R.drawable.pop_up_amigo_add);
			sTitulo = getString(R.string.aniadir_amigo);
			break;
			
		// ¿Añadir xxx a enemigos?
			
		case 6:
			imagen.setImageResource(R.drawable.pop_up_amigo_add);
			sTitulo = getString(R.string.aniadir_enemigo);
			break;
			
		// ¿Eliminar a xxx de amigos?
			
		case 7:
			imagen.setImageResource(R.drawable.pop_up_eliminar_amigo);
			sTitulo = getString(R.string.eliminar_amigo);
			break;
			
		// ¿Eliminar a xxx de enemigos?
			
		case 8:
			imagen.setImageResource(R.drawable.pop_up_eliminar_amigo);
			sTitulo = getString(R.string.eliminar_enemigo);
			break;
			
		// ¿Nueva partida?
			
		case 9:
			indiceColor = 3;
			imagen.setImageResource(R.drawable.pop_up_aceptar_partida);
			sTitulo = getString(R.string.nueva_partida);
			break;
		
		// Fin de partida
			
		case 10:
			indiceColor = 3;
			imagen.setImageResource(R.drawable.medalla_ganar_partida);
			sTitulo = getString(R.string.fin_partida);
			break;

		case 11:
			indiceColor = 3;
			imagen.setImageResource(R.drawable.pop_up_terminar_partida);
			sTitulo = getString(R.string.fin_partida);
			break;

		case 12:
			indiceColor = 3;
			imagen.setImageResource(R.drawable.pop_up_terminar_partida);
			sTitulo = getString(R.string.fin_partida);
			break;

		// ¿Desea enviar sus datos de juego a la centrar?
		
		case 13:
			imagen.setImageResource(R.drawable.pop_up_error);
			sTitulo = getString(R.string.titulo_datos_sin_enviar);
			break;
			
		// ¿Eliminar jugador?
		
		case 15:
			imagen.setImageResource(R.drawable.pop_up_eliminar_amigo);
			sTitulo = getString(R.string.eliminar_jugador);
			break;
			
		// ¿Añadir jugador?
		
		case 16:
			indiceColor = 3;
			imagen.setImageResource(R.drawable.pop_up_amigo_add);
			sTitulo = getString(R.string.aniadir_jugador);
			break;
			
		// Jugar 
		
		case 17:
			indiceColor = 3;
			// Built with the other factories, miImagen is 0 here because the "imagen" key is
			// absent.
			imagen.setImageResource(miImagen);
			sTitulo = getString(R.string.jugar);
			break;
			
		// Chat 
		
		case 18:
			imagen.setImageResource(R.drawable.bt_eliminar_terminadas);
			sTitulo = getString(R.string.chat);
			break;

		// An unlisted type turns the header green and keeps both the caller's title and the
		// layout's default icon.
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
		// Reached only if indiceColor lies outside 0..3, which no case above sets; it would
		// replace the caller's title with the generic warning.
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
		
		// Set after the color switch because its default branch may overwrite sTitulo.
		Titulo.setText(sTitulo);
		Mensaje.setText(sMensaje);
		
		// Si no queremos que aparezca uno de los botones de facebook
		
		if (bFbButton == false){
			// Share buttons stay hidden unless the factory with flags passed true.
			btFacebook.setVisibility(View.GONE);
		}
		
		if (bCompartirButton == false){
			btCompartir.setVisibility(View.GONE);
		}
		
		// Botón aceptar
		ImageView bt_aceptar = (ImageView) view.findViewById(R.id.bt_aceptar);
		bt_aceptar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing this button's listener stops a double tap from firing onConfirmado
				// twice; the cancel button is still wired until dismissal.
				v.setOnClickListener(null);
				
				// The listener runs before dismissal, so it still sees the dialog attached.
				if (listener != null){
					listener.onConfirmado();
				}
				
				dismissAllowingStateLoss();
			}
		});
		
		// Botón cancelar
		ImageView bt_cancelar = (ImageView) view.findViewById(R.id.bt_cancelar);
		bt_cancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setOnClickListener(null);
				
				if (listener != null){
					// Same order as accept: reject callback first, then dismiss.
					listener.onRechazado();
				}
				
				dismissAllowingStateLoss();
			}
		});
		
		/**
		 * Callback al pulsar el botón de publicar en facebook
		 * 
		 */
		btFacebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// These buttons never close the dialog, so they can be pressed repeatedly.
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
	 * Held only in a field, not in the arguments.
	 */
	public void setOnConfirmarListener(OnConfirmarListener listener){
		this.listener = listener;
	}
	
	/**
	 * Sobreescribir el show del Fragment para evitar que cierre la aplicación.
	 */
	@Override
    public void show(FragmentManager manager, String tag) {
    	// Exceptions from the transaction, e.g. showing after state was saved, are dropped, and
    	// the dialog simply does not appear.
    	try{
    		super.show(manager, tag);
    	} catch(Exception e){}
    }
    
    /**
     * Asignar el objeto listener que permite publicar en Facebook.
     * 
     */
    public void setOnClickFacebookButton(OnClickFacebookButton onClickListener){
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
    	// Any failure is ignored, so a button's callback has already run even if the dialog stays
    	// visible.
    	try{
    		super.dismissAllowingStateLoss();
    	}catch(Exception e){}
	}
	
	
}
