/*
 * Shows one multiple-choice question with four answers and a 15-second progress bar, then reports
 * the result to an OnRespuestaListener and closes. onCreate reads the question, answers and the
 * 1-based correct index from the arguments; onCreateView fills the views and starts the countdown
 * held in cdt. A tap cancels that countdown, colors the answers through ponerRespuesta and starts
 * a 1.5-second timer in the same field, which then reports the pressed button's number. Running
 * out of time, or tapping more than 20 seconds after the view was built, reports
 * onRepuestaPulsada0 instead.
 */
package aul.irm.trivia2.dialogos;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import aul.irm.trivia2.R;

/**
 * Implements its own listener interface so the listener field can start as this dialog instead of
 * null.
 */
public class TrivialPreguntasDialog extends DialogFragment implements OnRespuestaListener {

	private LinearLayout button1, button2, button3, button4;
	private ProgressBar mBarra;
	String sPregunta, sRes1, sRes2, sRes3, sRes4;
	/**
	 * Countdown length in milliseconds, 15 s, also used as the divisor for the progress bar.
	 * correcta is 1-based, matching button numbers 1 to 4.
	 */
	int correcta, tiempoPregunta = 15*1000;
	
	/**
	 * Wall-clock time when the view was built; each tap compares against it to decide whether the
	 * answer came too late.
	 */
	long startTime;
	
	/**
	 * Holds the question countdown first and, after a tap, the short delay timer, so each cancel
	 * call acts on whichever of the two is current.
	 */
	CountDownTimer cdt;
	
	public TrivialPreguntasDialog() {
	}

	public static TrivialPreguntasDialog newInstance(
			String pregunta,
			String res1, String res2, String res3, String res4,
			int correcta) {
		TrivialPreguntasDialog frag = new TrivialPreguntasDialog();		

		Bundle args = new Bundle();
        args.putString("pregunta", pregunta);
        args.putString("res1", res1);
        args.putString("res2", res2);
        args.putString("res3", res3);
        args.putString("res4", res4);
        args.putInt("correcta", correcta);
		frag.setArguments(args);
		return frag;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sPregunta = getArguments().getString("pregunta");
        sRes1 = getArguments().getString("res1");
        sRes2 = getArguments().getString("res2");
        sRes3 = getArguments().getString("res3");
        sRes4 = getArguments().getString("res4");
        correcta = getArguments().getInt("correcta");
        
        // Not cancelable, so the question ends only by a tap or by the timer.
        setCancelable(false);
		
        setStyle(
        		DialogFragment.STYLE_NO_TITLE, 
        		0);
        
        // This call replaces the previous setStyle, leaving STYLE_NO_FRAME in effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, 
        		0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.trivial_pregunta_dialog, container);
                
        TextView mPregunta = (TextView) v.findViewById(R.id.texto_pregunta);
        TextView mRes1 = (TextView) v.findViewById(R.id.texto_res1);
        TextView mRes2 = (TextView) v.findViewById(R.id.texto_res2);
        TextView mRes3 = (TextView) v.findViewById(R.id.texto_res3);
        TextView mRes4 = (TextView) v.findViewById(R.id.texto_res4);

        mPregunta.setText(sPregunta);
        mRes1.setText(sRes1);
        mRes2.setText(sRes2);
        mRes3.setText(sRes3);
        mRes4.setText(sRes4);
        
        mBarra = (ProgressBar) v.findViewById(R.id.progressBarPregunta);
        
        startTime = System.currentTimeMillis();
        
        // Ticks every 100 ms, and each tick sets the bar to the elapsed share in percent: with l =
        // 6000 left, (15000-6000)*100/15000 = 60.
        cdt = new CountDownTimer(tiempoPregunta, 100) {
			
			@Override
	        public void onTick(long l) {            
	            mBarra.setProgress((int) ((tiempoPregunta-l)*100/tiempoPregunta));
	        }
	        
	        @Override
	        public void onFinish() {
	            mBarra.setProgress(100);
	            // Without a listener set (e.g. after the fragment is recreated) this dialog's own
	            // empty onRepuestaPulsada0 gets the timeout.
	            onRespuestaListener.onRepuestaPulsada0();
	            dismissAllowingStateLoss();
	        }
		};
		cdt.start();
        
        button1 = (LinearLayout) v.findViewById(R.id.bRes1);
        button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Elapsed time in whole seconds: after 21000 ms this is 21 and the tap counts as a
				// timeout, while 20999 ms gives 20 and still counts as an answer.
				if (((System.currentTimeMillis()-startTime)/1000)>20) {
					cdt.cancel();
					mBarra.setProgress(100);
		            onRespuestaListener.onRepuestaPulsada0();
		    		dismissAllowingStateLoss();
				} else {
					// The countdown is cancelled first so it cannot report a timeout while the
					// chosen answer is on screen.
					cdt.cancel();
					ponerRespuesta(1, R.id.bRes1, v);
					
					// Keeps the colored result on screen for 1.5 s before reporting answer 1; it
					// is kept in cdt so onDestroyView cancels it if the view goes away first.
					cdt = new CountDownTimer(1500, 1000) {
						
						@Override
						public void onTick(long millisUntilFinished) {
						}
						
						@Override
						public void onFinish() {
							// The listener defaults to the dialog itself, so it is null only if
							// null was passed to setOnRespuestaListener, and in that case the
							// dialog stays open.
							if (onRespuestaListener != null) {
								onRespuestaListener.onRepuestaPulsada1();
								dismissAllowingStateLoss();
							}
						}
					}.start();
				}
			}
		});
        
        button2 = (LinearLayout) v.findViewById(R.id.bRes2);
        button2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (((System.currentTimeMillis()-startTime)/1000)>20) {
					cdt.cancel();
					mBarra.setProgress(100);
		            onRespuestaListener.onRepuestaPulsada0();
		    		dismissAllowingStateLoss();
				} else {
					cdt.cancel();
					ponerRespuesta(2, R.id.bRes2, v);
					
					cdt = new CountDownTimer(1500, 1000) {
						
						@Override
						public void onTick(long millisUntilFinished) {
						}
						
						@Override
						public void onFinish() {
							if (onRespuestaListener != null) {
								onRespuestaListener.onRepuestaPulsada2();
								dismissAllowingStateLoss();
							}
						}
					}.start();
				}
			}
		});
        
        button3 = (LinearLayout) v.findViewById(R.id.bRes3);
        button3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (((System.currentTimeMillis()-startTime)/1000)>20) {
					cdt.cancel();
					mBarra.setProgress(100);
		            onRespuestaListener.onRepuestaPulsada0();
		    		dismissAllowingStateLoss();
				} else {
					cdt.cancel();
					ponerRespuesta(3, R.id.bRes3, v);
					
					cdt = new CountDownTimer(1500, 1000) {
						
						@Override
						public void onTick(long millisUntilFinished) {
						}
						
						@Override
						public void onFinish() {
							if (onRespuestaListener != null) {
								onRespuestaListener.onRepuestaPulsada3();
								dismissAllowingStateLoss();
							}
						}
					}.start();
				}
			}
		});
        
        button4 = (LinearLayout) v.findViewById(R.id.bRes4);
        button4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (((System.currentTimeMillis()-startTime)/1000)>20) {
					cdt.cancel();
					mBarra.setProgress(100);
		            onRespuestaListener.onRepuestaPulsada0();
		    		dismissAllowingStateLoss();
				} else {
					cdt.cancel();
					ponerRespuesta(4, R.id.bRes4, v);
					
					cdt = new CountDownTimer(1500, 1000) {
						
						@Override
						public void onTick(long millisUntilFinished) {
						}
						
						@Override
						public void onFinish() {
							if (onRespuestaListener != null) {
								onRespuestaListener.onRepuestaPulsada4();
								dismissAllowingStateLoss();
							}
						}
					}.start();
				}
			}
		});
        
        return v;
    }

    @Override
    public void onDestroyView() {
        // The timer of this view ends with it, so a recreated view or a question already ended
        // elsewhere reports no second time.
        cdt.cancel();
        super.onDestroyView();
    }

    /**
     * Removes the click listeners of all four buttons, so later taps are ignored, then colors the
     * pressed button green when it matches correcta, or red with the correct button green. A
     * correcta outside 1 to 4 turns no button green.
     */
    private void ponerRespuesta(int respuestaPulsada, int idPulsado, View v) 
    {
    	LinearLayout mBoton = (LinearLayout) v.findViewById(idPulsado);
    	
    	button1.setOnClickListener(null);
    	button2.setOnClickListener(null);
    	button3.setOnClickListener(null);
    	button4.setOnClickListener(null);
    	
    	if (respuestaPulsada==correcta) {
    		mBoton.setBackgroundResource(R.drawable.trozo_seccion_verde_gana);
    	} else {
        	mBoton.setBackgroundResource(R.drawable.trozo_seccion_rojo_pierde);
    		if (correcta==1) { 
        		button1.setBackgroundResource(R.drawable.trozo_seccion_verde_gana);
    		} else if (correcta==2) {
        		button2.setBackgroundResource(R.drawable.trozo_seccion_verde_gana);
    		} else if (correcta==3) {
        		button3.setBackgroundResource(R.drawable.trozo_seccion_verde_gana);
    		} else if (correcta==4) {
        		button4.setBackgroundResource(R.drawable.trozo_seccion_verde_gana);
    		}
    	}
	}

	/**
	 * Defaults to the dialog itself, whose handlers do nothing, until setOnRespuestaListener
	 * replaces it.
	 */
	OnRespuestaListener onRespuestaListener = this;
    
    public void setOnRespuestaListener(OnRespuestaListener onRespuestaListener) {
		this.onRespuestaListener = onRespuestaListener;
	}
    
    @Override
    public void onRepuestaPulsada0() {
    	
    }

    @Override
    public void onRepuestaPulsada1() {
    	
    }

	@Override
	public void onRepuestaPulsada2() {
    	
	}

	@Override
	public void onRepuestaPulsada3() {
    	
	}

	@Override
	public void onRepuestaPulsada4() {
    	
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

	/**
	 * Exposes the current timer; setCdt replaces the field, so later cancel calls in the click
	 * handlers and in onDestroyView act on the new timer.
	 */
	public CountDownTimer getCdt() {
		return cdt;
	}

	public void setCdt(CountDownTimer cdt) {
		this.cdt = cdt;
	}
        
}
