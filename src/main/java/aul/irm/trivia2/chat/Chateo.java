package aul.irm.trivia2.chat;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import aul.irm.trivia2.R;
import aul.irm.trivia2.dialogos.OnRespuestaListener;

/**
 * Question dialog that hands its text and four answers to ChatBurbuja. Code must close it, because
 * setCancelable(false) below ignores back and outside touches.
 */
public class Chateo extends DialogFragment implements OnRespuestaListener {

	String pregunta;
	String respuesta1;
	String respuesta2;
	String respuesta3;
	String respuesta4;
	int indice;
	CountDownTimer cdt;
	OnRespuestaListener respuestaListener;

	/**
	 * The question is stored under "b1", answers one to four under "b2" to "b5", and the index
	 * under "b6". onCreate must read the same keys.
	 */
	public static Chateo newInstance(String pregunta, String respuesta1,
			String respuesta2, String respuesta3, String respuesta4, int indice) {
		Chateo frag = new Chateo();
		Bundle args = new Bundle();
		args.putString("b1", pregunta);
		args.putString("b2", respuesta1);
		args.putString("b3", respuesta2);
		args.putString("b4", respuesta3);
		args.putString("b5", respuesta4);
		args.putInt("b6", indice);
		frag.setArguments(args);
		return frag;
	}//fin newInstance

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pregunta = getArguments().getString("b1");
		respuesta1 = getArguments().getString("b2");
		respuesta2 = getArguments().getString("b3");
		respuesta3 = getArguments().getString("b4");
		respuesta4 = getArguments().getString("b5");
		indice = getArguments().getInt("b6");
		setCancelable(false);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		setStyle(DialogFragment.STYLE_NO_FRAME, 0);
	}//fin onCreate

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.trivial_pregunta_dialog, container);
		ChatBurbuja burbuj = new ChatBurbuja();
		// The index is passed as text, so 3 becomes "3". Call setOnRespuestaListener before the
		// view is created, because the listener is handed over here.
		burbuj.burbuja(v, pregunta, respuesta1, respuesta2, respuesta3,
				respuesta4, "" + indice, this, respuestaListener);
		return v;
	}//fin onCreateView
	
	public void setOnRespuestaListener(OnRespuestaListener respuestaListener) {
		this.respuestaListener = respuestaListener;
	}//fin setOnRespuestaListener

	@Override
	public void onRepuestaPulsada0() {

	}//fin onRepuestaPulsada0

	@Override
	public void onRepuestaPulsada1() {

	}//fin onRepuestaPulsada1

	@Override
	public void onRepuestaPulsada2() {

	}//fin onRepuestaPulsada2

	@Override
	public void onRepuestaPulsada3() {

	}//fin onRepuestaPulsada3

	@Override
	public void onRepuestaPulsada4() {
	

	}//fin onRepuestaPulsada4
	
	/**
	 * Método que muestra el diálogo, ignorando los errores al mostrarlo
	 */	
	@Override
	public void show(FragmentManager manager, String tag) {
		// Any exception while showing is swallowed, for example when the host has already saved
		// its state, so the dialog may simply not appear.
		try {
			super.show(manager, tag);
		} catch (Exception e) {
			
		}
	}//fin show

	/**
	 * Método que oculta el diálogo, ignorando los errores al ocultarlo
	 */	
	@Override
	public void dismissAllowingStateLoss() {

		// Any failure while dismissing is swallowed in the same way.
		try {
			super.dismissAllowingStateLoss();
		} catch (Exception e) {
		}
	}//fin dismissAllowingStateLoss

	/**
	 * The timer is only held here. This class never starts or cancels it.
	 */
	public CountDownTimer getCdt() {
		return cdt;
	}

	public void setCdt(CountDownTimer cdt) {
		this.cdt = cdt;
	}

}
