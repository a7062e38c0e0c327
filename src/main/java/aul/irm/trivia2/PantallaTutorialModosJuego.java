/*
 * Shows one full-screen image that explains a game mode, then opens that mode's screen when it is
 * tapped. The mode comes from the "PARAM_MODO_TUTORIAL" string extra, "1", "2" or "3". The device
 * language picks Spanish images for "es" or "ca" and English ones for any other language. The
 * click handler reads the same extra again to choose the next activity, passes on the player and
 * match ids from the incoming intent, and then finishes this screen.
 */
package aul.irm.trivia2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import java.util.Locale;

public class PantallaTutorialModosJuego extends Activity {
	
	private LinearLayout tutorial;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects a window feature requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pantalla_tutorial);
		
		Bundle extras = getIntent().getExtras();
		tutorial = (LinearLayout) this.findViewById(R.id.tutorial);
		// Read once here and captured by the click listener, so the classic board gets the same
		// language that chose the image.
		final String idioma = Locale.getDefault().getLanguage();
		if (idioma.equalsIgnoreCase("es") || idioma.equalsIgnoreCase("ca")) {
			//Castellano Catalan.
			if(extras.getString("PARAM_MODO_TUTORIAL").equals("1")) //Modo Clasico.
				tutorial.setBackgroundResource(R.drawable.tuto_tablero_esp);
			else if(extras.getString("PARAM_MODO_TUTORIAL").equals("2")) //Modo Tres en Raya.
				tutorial.setBackgroundResource(R.drawable.tuto_tres_esp);
			else if(extras.getString("PARAM_MODO_TUTORIAL").equals("3")) //Modo Duelo de Preguntas.
				tutorial.setBackgroundResource(R.drawable.tuto_duelo_preg_esp);
		} else {
			//Inglés
			if(extras.getString("PARAM_MODO_TUTORIAL").equals("1")) //Modo Clasico.
				tutorial.setBackgroundResource(R.drawable.tuto_tablero_eng);
			else if(extras.getString("PARAM_MODO_TUTORIAL").equals("2")) //Modo Tres en Raya.
				tutorial.setBackgroundResource(R.drawable.tuto_tres_eng);
			else if(extras.getString("PARAM_MODO_TUTORIAL").equals("3")) //Modo Duelo de Preguntas.
				tutorial.setBackgroundResource(R.drawable.tuto_duelo_preg_eng);
		}
		
		//Comprobar que se toque en la pantalla.
		tutorial.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Bundle extras = getIntent().getExtras();
				Intent intent = null;
				if(extras.getString("PARAM_MODO_TUTORIAL").equals("1")){//Modo Clasico.
					intent  = new Intent(PantallaTutorialModosJuego.this, PantallaTablero.class);
					intent.putExtra("ID_JUGADOR", getIntent().getExtras().getString("ID_JUGADOR"));
					intent.putExtra("ID_PARTIDA", getIntent().getExtras().getInt("ID_PARTIDA"));
					// Only the classic board also gets the language; the other two modes receive
					// just the player and match ids.
					intent.putExtra("IDIOMA", idioma);
				}else if(extras.getString("PARAM_MODO_TUTORIAL").equals("2")){//Modo Tres en Raya.
					intent  = new Intent(PantallaTutorialModosJuego.this, PantallaTresRaya.class);
					intent.putExtra("ID_JUGADOR", getIntent().getExtras().getString("ID_JUGADOR"));
					intent.putExtra("ID_PARTIDA", getIntent().getExtras().getInt("ID_PARTIDA"));
				}else if(extras.getString("PARAM_MODO_TUTORIAL").equals("3")){//Modo Duelo de Preguntas.
					intent  = new Intent(PantallaTutorialModosJuego.this, PantallaDueloPreg.class);
					intent.putExtra("ID_JUGADOR", getIntent().getExtras().getString("ID_JUGADOR"));
					intent.putExtra("ID_PARTIDA", getIntent().getExtras().getInt("ID_PARTIDA"));
				}
				startActivity(intent);
				// Finishing here takes the tutorial off the back stack, so pressing Back in the
				// game skips it.
				finish();
			}
		});
	}
}
