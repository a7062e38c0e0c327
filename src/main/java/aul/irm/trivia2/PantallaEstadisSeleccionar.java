/*
 * Shows three statistics choices (language, football and solo play), each opening PantallaEstadis
 * with the player id and, for two of them, a fixed IDIOMA value. The back button and the system
 * back key both finish this screen and reopen PantallaMenuPrincipal with the same id.
 */
package aul.irm.trivia2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import aul.irm.trivia2.utils.Utilidades;

/**
 * Pantalla donde se selecciona si se quieren ver las estadisticas del idioma, del fútbol o del juego en solitario.
 * 
 */
public class PantallaEstadisSeleccionar extends FragmentActivity {

	private String idUsuario;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pantalla_estadis_seleccionar);

		// The ID_JUGADOR extra is required, because getExtras() returns null when the intent has
		// no extras and this line would then throw.
		idUsuario = getIntent().getExtras().getString("ID_JUGADOR");
		gestionarBotones();
	}

	private void gestionarBotones() {
		((ImageView) findViewById(R.id.btn_menu_prin_volver)).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});
		((LinearLayout) findViewById(R.id.bt_estadis_idiomas)).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The language button sends no IDIOMA extra, so PantallaEstadis gets only the
				// player id here.
				Intent intent = new Intent(PantallaEstadisSeleccionar.this, PantallaEstadis.class);
				intent.putExtra("ID_JUGADOR", idUsuario);
				startActivity(intent);
			}
		});

		((LinearLayout) findViewById(R.id.bt_estadis_futbol)).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(PantallaEstadisSeleccionar.this, PantallaEstadis.class);
				// The football option sends the fixed value "fut_es" as IDIOMA.
				intent.putExtra("IDIOMA", "fut_es");
				intent.putExtra("ID_JUGADOR", idUsuario);
				startActivity(intent);
			}
		});

		((LinearLayout) findViewById(R.id.bt_estadis_jugar_solo)).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(PantallaEstadisSeleccionar.this, PantallaEstadis.class);
				// The solo option sends the marker "JUGAR_SOLO" in the same IDIOMA extra.
				intent.putExtra("IDIOMA", "JUGAR_SOLO");
				intent.putExtra("ID_JUGADOR", idUsuario);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed() finishes this activity, and the menu is then started explicitly
		// with the id.
		Intent intent = new Intent(this, PantallaMenuPrincipal.class);
		intent.putExtra("ID_JUGADOR", idUsuario);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Unbinds the drawables under the layout root before asking the VM to collect garbage.
	    Utilidades.unbindDrawables(findViewById(R.id.pantalla_estadis_seleccionar));
	    System.gc();
	}
}
