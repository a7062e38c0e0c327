/*
 * Runs a timed four-answer question inside a chat dialog. burbuja fills the question and answer
 * views, starts a 15-second progress countdown and wires one click handler to each answer bubble.
 * Every path first clears all four click listeners, so the first event wins. A click either
 * colours the bubbles and reports the choice after a 1.5-second pause, or reports a timeout at
 * once if more than 20 seconds have passed. A timeout calls onRepuestaPulsada0 and dismisses the
 * Chateo dialog.
 */
package aul.irm.trivia2.chat;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import aul.irm.trivia2.R;
import aul.irm.trivia2.dialogos.OnRespuestaListener;

public class ChatBurbuja  {

	private LinearLayout burbuja1;
	private LinearLayout burbuja2;
	private LinearLayout burbuja3;
	private LinearLayout burbuja4;

	/**
	 * Holds the answer number as text, "1" to "4". ponerRespuesta parses it, so non-numeric text
	 * throws NumberFormatException there.
	 */
	private String respuestaCorrecta;
	private ProgressBar mBarra;
	long tiempoInicio;
	/**
	 * First holds the 15 s question countdown, then is replaced by the 1.5 s reveal delay once a
	 * bubble is clicked, so cancel acts on whichever timer is live.
	 */
	private CountDownTimer cdt;

	public void burbuja(View infla, String strTexto, String strRes1, String strRes2, String strRes3, String strRes4, String correcta, final Chateo chateo, final OnRespuestaListener onRespuestaListener) {  
        
        respuestaCorrecta = correcta;

        TextView texto = (TextView) infla.findViewById(R.id.texto_pregunta);
        TextView res1 = (TextView) infla.findViewById(R.id.texto_res1);
        TextView res2 = (TextView) infla.findViewById(R.id.texto_res2);
        TextView res3 = (TextView) infla.findViewById(R.id.texto_res3);
        TextView res4 = (TextView) infla.findViewById(R.id.texto_res4);
        texto.setText(strTexto);
        res1.setText(strRes1);
        res2.setText(strRes2);
        res3.setText(strRes3);
        res4.setText(strRes4);
        
        mBarra = (ProgressBar) infla.findViewById(R.id.progressBarPregunta);
		tiempoInicio=System.currentTimeMillis();
		// Ticks every 100 ms and sets progress to the elapsed share in percent: with 6000 ms left,
		// (15000-6000)*100/15000 gives 60.
		cdt = new CountDownTimer(15000, 100) {
		    public void onTick(long millisUntilFinished) {
		    	mBarra.setProgress((int)(((15000-millisUntilFinished)*100)/15000));
		    }

		    public void onFinish() {
				// Clearing the listeners first stops a late tap from starting a second outcome
				// after the timeout.
				ponerListenerNull();
		    	mBarra.setProgress(100);
		    	if (onRespuestaListener!=null)onRespuestaListener.onRepuestaPulsada0();
				//Finalizo el dialogo:
				chateo.dismissAllowingStateLoss();
		    }
		}.start();
 
		burbuja1 = (LinearLayout) infla.findViewById(R.id.bRes1);
		burbuja1.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
				ponerListenerNull();
				// Elapsed time is truncated to whole seconds, so 20.9 s counts as 20 and is
				// accepted; only 21 s or more goes to the timeout branch.
				long tiempoTranscurrido=(System.currentTimeMillis()-tiempoInicio)/1000;
				//Si llevo más de 20 segundos: no cuenta como acierto
				if(tiempoTranscurrido>20){
					cdt.cancel();
			    	mBarra.setProgress(100);
			    	onRespuestaListener.onRepuestaPulsada0();
					//Finalizo el dialogo:
					chateo.dismissAllowingStateLoss();
				}else{
					// The countdown is cancelled before the reveal so its onFinish cannot also
					// report a timeout and dismiss the dialog.
					cdt.cancel();
			    	ponerRespuesta(1, R.id.bRes1, v);
					// This delay gives the player 1500 ms to see the colours; the tick interval
					// does not matter because onTick is empty.
					cdt=new CountDownTimer(1500,1000) {
						@Override
						public void onTick(long arg0) {
						}

						@Override
						public void onFinish() {
					    	// When no listener was given, both the report and the dismissal are
					    	// skipped, leaving the dialog open.
					    	if (onRespuestaListener!=null){
								onRespuestaListener.onRepuestaPulsada1();
								//Finalizo el dialogo:
								chateo.dismissAllowingStateLoss();
					    	}
						}
					}.start();
				}
		    }
		});

		// Bubbles two to four repeat bubble one's logic and differ only in the answer number
		// passed to ponerRespuesta and the listener method called.
		burbuja2 = (LinearLayout) infla.findViewById(R.id.bRes2);
		burbuja2.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
				ponerListenerNull();
				long tiempoTranscurrido=(System.currentTimeMillis()-tiempoInicio)/1000;
				//Si llevo más de 20 segundos: no cuenta como acierto
				if(tiempoTranscurrido>20){
					cdt.cancel();
			    	mBarra.setProgress(100);
			    	onRespuestaListener.onRepuestaPulsada0();
					//Finalizo el dialogo:
					chateo.dismissAllowingStateLoss();
				}else{
					cdt.cancel();
			    	ponerRespuesta(2, R.id.bRes2, v);
					cdt=new CountDownTimer(1500,1000) {
						@Override
						public void onTick(long arg0) {
						}

						@Override
						public void onFinish() {
					    	if (onRespuestaListener!=null){
								onRespuestaListener.onRepuestaPulsada2();
								//Finalizo el dialogo:
								chateo.dismissAllowingStateLoss();
					    	}
						}
					}.start();
				}
		    }
		});

		burbuja3 = (LinearLayout) infla.findViewById(R.id.bRes3);
		burbuja3.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
				ponerListenerNull();
				long tiempoTranscurrido=(System.currentTimeMillis()-tiempoInicio)/1000;
				//Si llevo más de 20 segundos: no cuenta como acierto
				if(tiempoTranscurrido>20){
					cdt.cancel();
			    	mBarra.setProgress(100);
			    	onRespuestaListener.onRepuestaPulsada0();
					//Finalizo el dialogo:
					chateo.dismissAllowingStateLoss();
				}else{
					cdt.cancel();
			    	ponerRespuesta(3, R.id.bRes3, v);
					cdt=new CountDownTimer(1500,1000) {
						@Override
						public void onTick(long arg0) {
						}

						@Override
						public void onFinish() {
					    	if (onRespuestaListener!=null){
								onRespuestaListener.onRepuestaPulsada3();
								//Finalizo el dialogo:
								chateo.dismissAllowingStateLoss();
					    	}
						}
					}.start();
				}

		    }
		});

		burbuja4 = (LinearLayout) infla.findViewById(R.id.bRes4);
		burbuja4.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
				ponerListenerNull();
				long tiempoTranscurrido=(System.currentTimeMillis()-tiempoInicio)/1000;
				//Si llevo más de 20 segundos: no cuenta como acierto
				if(tiempoTranscurrido>20){
					cdt.cancel();
			    	mBarra.setProgress(100);
			    	onRespuestaListener.onRepuestaPulsada0();
					//Finalizo el dialogo:
					chateo.dismissAllowingStateLoss();
				}else{
					cdt.cancel();
			    	ponerRespuesta(4, R.id.bRes4, v);
					cdt=new CountDownTimer(1500,1000) {
						@Override
						public void onTick(long arg0) {
						}

						@Override
						public void onFinish() {
					    	if (onRespuestaListener!=null){
								onRespuestaListener.onRepuestaPulsada4();
								//Finalizo el dialogo:
								chateo.dismissAllowingStateLoss();
					    	}
						}
					}.start();
				}
		    }
		});
    }
	
	/**
	 * Colours the clicked bubble green if numeroRes matches the correct answer; otherwise it turns
	 * red and the correct bubble turns green. For example, clicking 2 when the answer is "4" makes
	 * bubble 2 red and bubble 4 green.
	 */
	private void ponerRespuesta(int numeroRes, int idBurbuja, View v) {
		// findViewById also matches the view's own id, so here it returns the clicked bubble v
		// itself.
		LinearLayout burbuja = (LinearLayout) v.findViewById(idBurbuja);
		ponerListenerNull();
		int correcta=Integer.parseInt(respuestaCorrecta);
		//Si la respuesta es correcta ponemos verde
		if(numeroRes==correcta){
			burbuja.setBackgroundResource(R.drawable.trozo_seccion_verde_gana);
		//Si NO es correcta, ponemos rojo y a la correcta verde
		}else{
			burbuja.setBackgroundResource(R.drawable.trozo_seccion_rojo_pierde);
			// A correct value outside 1 to 4 leaves only the clicked bubble red, with none marked
			// green.
			if(correcta==1){
				burbuja1.setBackgroundResource(R.drawable.trozo_seccion_verde_gana);
			}else if(correcta==2){
				burbuja2.setBackgroundResource(R.drawable.trozo_seccion_verde_gana);
			}else if(correcta==3){
				burbuja3.setBackgroundResource(R.drawable.trozo_seccion_verde_gana);
			}else if(correcta==4){
				burbuja4.setBackgroundResource(R.drawable.trozo_seccion_verde_gana);
			}
		}

	}

	/**
	 * Detaches all four click handlers so that later taps do nothing.
	 */
	private void ponerListenerNull() {
		burbuja1.setOnClickListener(null);
		burbuja2.setOnClickListener(null);
		burbuja3.setOnClickListener(null);
		burbuja4.setOnClickListener(null);
	}
	
}
