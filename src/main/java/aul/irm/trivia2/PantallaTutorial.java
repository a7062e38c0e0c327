package aul.irm.trivia2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import java.util.Locale;

/**
 * Tutorial shown as full-screen background pages that are changed by horizontal swipes. Page 1 and
 * 2 are images; reaching page 3 saves a preference and closes the screen.
 */
public class PantallaTutorial extends Activity {
	
	private LinearLayout tutorial;
	/**
	 * X positions of the last touch down and up, used to measure the swipe.
	 */
	private float downX, upX;
	/**
	 * Minimum horizontal travel, in pixels, for a touch to count as a swipe. Anything shorter is
	 * left to other handling.
	 */
	static final int MIN_DISTANCE = 60;
	/**
	 * Current tutorial page, starting at 1.
	 */
	int pagina=1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pantalla_tutorial);
		tutorial = (LinearLayout) this.findViewById(R.id.tutorial);
		
		// Language code of the device locale, read once and reused for every page.
		final String idioma = Locale.getDefault().getLanguage();
		
		ponerTuto(idioma, pagina);
		
		//Comprobar que se toque en la pantalla.
		tutorial.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				
				case MotionEvent.ACTION_DOWN: {
			         // Returning true here is what makes the view receive the matching ACTION_UP.
			         downX = event.getX();
			         return true;
			      }
			      case MotionEvent.ACTION_UP: {
			         upX = event.getX();
			         // Positive means the finger moved left. For example, down at 300 and up at
			         // 200 gives 100, which is over 60, so the next page is shown.
			         float deltaX = downX - upX;

			         if (Math.abs(deltaX) > MIN_DISTANCE)
			         {
			            // left or right
			            if (deltaX < 0)
			            {
			            	// A swipe to the right goes back a page but never below page 1. On
			            	// page 1 it just redraws the same page.
			            	if(pagina>1)
				               pagina --;
			            	ponerTuto(idioma, pagina);
			            	return true;
			            }
			            if (deltaX > 0)
			            {
			               pagina ++;
			               ponerTuto(idioma, pagina);
			               return true;
			            }
			            return true;
			         }
			         else
			         {
			            // consider as something else - a screen tap for example
			            return false;
			         }
			      }   
				}
				// Other actions, such as moves, are not consumed.
				return false;
			}
		});
	}

	/**
	 * Shows the given page. Spanish images are used for "es" and "ca", English for any other
	 * language. Values other than 1 to 3 change nothing.
	 */
	private void ponerTuto(String idioma, int pagina) {
		switch(pagina){
		case 1:
			if (idioma.equalsIgnoreCase("es") || idioma.equalsIgnoreCase("ca")) {
				//Castellano Catalan.
				tutorial.setBackgroundResource(R.drawable.tutorial_es_1);
			} else {
				//Inglés
				tutorial.setBackgroundResource(R.drawable.tutorial_en_1);
			}
			break;
		case 2:
			if (idioma.equalsIgnoreCase("es") || idioma.equalsIgnoreCase("ca")) {
				//Castellano Catalan.
				tutorial.setBackgroundResource(R.drawable.tutorial_es_2);
			} else {
				//Inglés
				tutorial.setBackgroundResource(R.drawable.tutorial_en_2);
			}
			break;
		case 3:
			//Cierra el tutorial y marca que ya no salga mas.
			SharedPreferences settings = getSharedPreferences("triviados", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("colores_interfaz", 1);
			// commit() writes synchronously, so the value is stored before finish().
			editor.commit();
			finish();
			break;
		}		
	}
}
