/*
 * Lets the player pick a game mode or a question language before a new game. The three duel-style
 * entries each store a mode code under modo_partida in the triviados preferences and then start
 * the same opponent-search screen with the same intent, so only the stored code tells the modes
 * apart. Language flags work as a radio group of six images: on creation the language comes from
 * the stored IDIOMA value or, failing that, from the device locale. It is mapped to one of six
 * codes and its flag is lit. Each tap stores its code and lights its flag alone.
 */
package aul.irm.trivia2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import aul.irm.trivia2.multiplayer.PantallaNuevaPartidaMultiplayer;
import aul.irm.trivia2.utils.Utilidades;

import java.util.Locale;

public class PantallaNuevaPartida extends FragmentActivity {

	/**
	 * Player id from the ID_JUGADOR extra, forwarded to every screen this menu opens.
	 */
	private String mIdUsuario;

	/**
	 * True when IDIOMA already held a value at creation, which stops the derived language from
	 * being written over it.
	 */
	private boolean idiomaYaGuardado = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pantalla_nueva_partida);

		// The launching intent must carry extras, since getExtras() is used without a null check.
		Bundle params = getIntent().getExtras();
		mIdUsuario = params.getString("ID_JUGADOR");

		// Runs before the buttons are wired, so a default language is already stored before any
		// game can be started from here.
		gestionarBanderas();

		gestionarBotones();
	};

	private void gestionarBotones() {
		ImageView btnVolver = (ImageView) findViewById(R.id.btn_nueva_par_volver);
		btnVolver.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		LinearLayout btnPartidaDuelo = (LinearLayout) findViewById(R.id.pant_nuev_par_modo_duelo);
		btnPartidaDuelo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// BOTON MODO dUELO
				guardarModoJuego("1");

				Intent intent = new Intent(PantallaNuevaPartida.this, PantallaBuscarOpo.class);
				intent.putExtra("ID_JUGADOR", mIdUsuario);
				startActivity(intent);
			}
		});

		LinearLayout btnPartidaTresRaya = (LinearLayout) findViewById(R.id.pant_nuev_par_modo_tres_raya);
		btnPartidaTresRaya.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// BOTON TRES_RAYA
				guardarModoJuego("2");

				Intent intent = new Intent(PantallaNuevaPartida.this, PantallaBuscarOpo.class);
				intent.putExtra("ID_JUGADOR", mIdUsuario);
				startActivity(intent);
			}
		});

		LinearLayout btnPartidaDueloPreg = (LinearLayout) findViewById(R.id.pant_nuev_par_modo_duelo_preg);
		btnPartidaDueloPreg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// BOTON DUELO_PREGUNTA
				guardarModoJuego("3");

				Intent intent = new Intent(PantallaNuevaPartida.this, PantallaBuscarOpo.class);
				intent.putExtra("ID_JUGADOR", mIdUsuario);
				startActivity(intent);

			}
		});

		LinearLayout btnAprende = (LinearLayout) findViewById(R.id.pant_nuev_par_aprende_solo);
		btnAprende.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// BOTON JUGAR EN LOCAL
				Intent intent = new Intent(PantallaNuevaPartida.this, PantallaJugarSolo.class);
				intent.putExtra("ID_JUGADOR", mIdUsuario);
				startActivity(intent);
			}
		});

		LinearLayout btnMultijugador = (LinearLayout) findViewById(R.id.pant_nuev_par_multi);
		btnMultijugador.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				//	Mostrar pantalla selección modo multijugador
				Intent intent = new Intent(PantallaNuevaPartida.this, PantallaNuevaPartidaMultiplayer.class);
				intent.putExtra("ID_JUGADOR", mIdUsuario);
				startActivity(intent);
			}
		});

	}

	private void gestionarBanderas() {

		final ImageView banderaES = (ImageView) findViewById(R.id.idioma_es_check);
		final ImageView banderaEN = (ImageView) findViewById(R.id.idioma_en_check);
		final ImageView banderaLT = (ImageView) findViewById(R.id.idioma_lt_check);
		final ImageView banderaDE = (ImageView) findViewById(R.id.idioma_de_check);
		final ImageView banderaFR = (ImageView) findViewById(R.id.idioma_fr_check);
		final ImageView banderaES_FUT = (ImageView) findViewById(R.id.idioma_es_fut_check);

		// Obtener idioma seleccionado por el usuario si lo tiene

		String idioma;
		// An empty string stands for no choice yet, so a stored empty value is treated as unset.
		SharedPreferences prefs = getSharedPreferences("triviados", Context.MODE_PRIVATE);
		String idiomaUsuario = prefs.getString("IDIOMA", "");

		if (!idiomaUsuario.equals("")) {
			// Idioma elegido por el usuario
			idioma = prefs.getString("IDIOMA", "");
			idiomaYaGuardado = true;
		} else {
			//	Idioma predeterminado
			idioma = Locale.getDefault().getLanguage();
		}

		String idiomaAMostrar;
		// The codes are compared ignoring case, and any code not matched below falls through to
		// English.
		if ("es".equalsIgnoreCase(idioma)) {

			// Al oeste de la longitud -15 se considera español latinoamericano
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location location = null;
			if (lm != null) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			// Example: longitude -58 is below -15, so lt is shown; a longitude of exactly -15 or a
			// missing fix gives es.
			if (location == null || location.getLongitude() >= -15) {
				idiomaAMostrar = "es";

				banderaES.setImageResource(R.drawable.bandera_es_on);
				banderaEN.setImageResource(R.drawable.bandera_en_off);
				banderaLT.setImageResource(R.drawable.bandera_lat_off);
				banderaDE.setImageResource(R.drawable.bandera_de_off);
				banderaFR.setImageResource(R.drawable.bandera_fr_off);
				banderaES_FUT.setImageResource(R.drawable.bandera_es_fut_off);

			} else {
				idiomaAMostrar = "lt";

				banderaES.setImageResource(R.drawable.bandera_es_off);
				banderaEN.setImageResource(R.drawable.bandera_en_off);
				banderaLT.setImageResource(R.drawable.bandera_lat_on);
				banderaDE.setImageResource(R.drawable.bandera_de_off);
				banderaFR.setImageResource(R.drawable.bandera_fr_off);
				banderaES_FUT.setImageResource(R.drawable.bandera_es_fut_off);
			}

		} else if ("lt".equalsIgnoreCase(idioma)) {
			idiomaAMostrar = "lt";

			banderaES.setImageResource(R.drawable.bandera_es_off);
			banderaEN.setImageResource(R.drawable.bandera_en_off);
			banderaLT.setImageResource(R.drawable.bandera_lat_on);
			banderaDE.setImageResource(R.drawable.bandera_de_off);
			banderaFR.setImageResource(R.drawable.bandera_fr_off);
			banderaES_FUT.setImageResource(R.drawable.bandera_es_fut_off);

		} else if ("de".equalsIgnoreCase(idioma)) {
			idiomaAMostrar = "de";

			banderaES.setImageResource(R.drawable.bandera_es_off);
			banderaEN.setImageResource(R.drawable.bandera_en_off);
			banderaLT.setImageResource(R.drawable.bandera_lat_off);
			banderaDE.setImageResource(R.drawable.bandera_de_on);
			banderaFR.setImageResource(R.drawable.bandera_fr_off);
			banderaES_FUT.setImageResource(R.drawable.bandera_es_fut_off);

		} else if ("ca".equalsIgnoreCase(idioma)) {
			idiomaAMostrar = "es";

			banderaES.setImageResource(R.drawable.bandera_es_on);
			banderaEN.setImageResource(R.drawable.bandera_en_off);
			banderaLT.setImageResource(R.drawable.bandera_lat_off);
			banderaDE.setImageResource(R.drawable.bandera_de_off);
			banderaFR.setImageResource(R.drawable.bandera_fr_off);
			banderaES_FUT.setImageResource(R.drawable.bandera_es_fut_off);

		} else if ("fr".equalsIgnoreCase(idioma)) {
			idiomaAMostrar = "fr";

			banderaES.setImageResource(R.drawable.bandera_es_off);
			banderaEN.setImageResource(R.drawable.bandera_en_off);
			banderaLT.setImageResource(R.drawable.bandera_lat_off);
			banderaDE.setImageResource(R.drawable.bandera_de_off);
			banderaFR.setImageResource(R.drawable.bandera_fr_on);
			banderaES_FUT.setImageResource(R.drawable.bandera_es_fut_off);

		} else if ("fut_es".equalsIgnoreCase(idioma)) {
			idiomaAMostrar = "fut_es";

			banderaES.setImageResource(R.drawable.bandera_es_off);
			banderaEN.setImageResource(R.drawable.bandera_en_off);
			banderaLT.setImageResource(R.drawable.bandera_lat_off);
			banderaDE.setImageResource(R.drawable.bandera_de_off);
			banderaFR.setImageResource(R.drawable.bandera_fr_off);
			banderaES_FUT.setImageResource(R.drawable.bandera_es_fut_on);

		} else {
			idiomaAMostrar = "en";
			banderaES.setImageResource(R.drawable.bandera_es_off);
			banderaEN.setImageResource(R.drawable.bandera_en_on);
			banderaLT.setImageResource(R.drawable.bandera_lat_off);
			banderaDE.setImageResource(R.drawable.bandera_de_off);
			banderaFR.setImageResource(R.drawable.bandera_fr_off);
			banderaES_FUT.setImageResource(R.drawable.bandera_es_fut_off);
		}

		// When a choice was stored, the display can differ from it: a stored es with a fix at
		// longitude -60 lights the lt flag, while IDIOMA stays es until a flag is tapped.
		if (!idiomaYaGuardado) {
			guardarIdiomaPref(idiomaAMostrar);
		}

		// Every handler writes its code first and then sets all six images, so after a tap exactly
		// one flag is lit.
		banderaES.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				guardarIdiomaPref("es");
				banderaES.setImageResource(R.drawable.bandera_es_on);
				banderaEN.setImageResource(R.drawable.bandera_en_off);
				banderaLT.setImageResource(R.drawable.bandera_lat_off);
				banderaDE.setImageResource(R.drawable.bandera_de_off);
				banderaFR.setImageResource(R.drawable.bandera_fr_off);
				banderaES_FUT.setImageResource(R.drawable.bandera_es_fut_off);
			}
		});

		banderaEN.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				guardarIdiomaPref("en");
				banderaES.setImageResource(R.drawable.bandera_es_off);
				banderaEN.setImageResource(R.drawable.bandera_en_on);
				banderaLT.setImageResource(R.drawable.bandera_lat_off);
				banderaDE.setImageResource(R.drawable.bandera_de_off);
				banderaFR.setImageResource(R.drawable.bandera_fr_off);
				banderaES_FUT.setImageResource(R.drawable.bandera_es_fut_off);
			}
		});

		banderaLT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				guardarIdiomaPref("lt");
				banderaES.setImageResource(R.drawable.bandera_es_off);
				banderaEN.setImageResource(R.drawable.bandera_en_off);
				banderaLT.setImageResource(R.drawable.bandera_lat_on);
				banderaDE.setImageResource(R.drawable.bandera_de_off);
				banderaFR.setImageResource(R.drawable.bandera_fr_off);
				banderaES_FUT.setImageResource(R.drawable.bandera_es_fut_off);
			}
		});

		banderaDE.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				guardarIdiomaPref("de");
				banderaES.setImageResource(R.drawable.bandera_es_off);
				banderaEN.setImageResource(R.drawable.bandera_en_off);
				banderaLT.setImageResource(R.drawable.bandera_lat_off);
				banderaDE.setImageResource(R.drawable.bandera_de_on);
				banderaFR.setImageResource(R.drawable.bandera_fr_off);
				banderaES_FUT.setImageResource(R.drawable.bandera_es_fut_off);
			}
		});

		banderaFR.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				guardarIdiomaPref("fr");
				banderaES.setImageResource(R.drawable.bandera_es_off);
				banderaEN.setImageResource(R.drawable.bandera_en_off);
				banderaLT.setImageResource(R.drawable.bandera_lat_off);
				banderaDE.setImageResource(R.drawable.bandera_de_off);
				banderaFR.setImageResource(R.drawable.bandera_fr_on);
				banderaES_FUT.setImageResource(R.drawable.bandera_es_fut_off);
			}
		});

		banderaES_FUT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				guardarIdiomaPref("fut_es");
				banderaES.setImageResource(R.drawable.bandera_es_off);
				banderaEN.setImageResource(R.drawable.bandera_en_off);
				banderaLT.setImageResource(R.drawable.bandera_lat_off);
				banderaDE.setImageResource(R.drawable.bandera_de_off);
				banderaFR.setImageResource(R.drawable.bandera_fr_off);
				banderaES_FUT.setImageResource(R.drawable.bandera_es_fut_on);
			}
		});
	}

	/**
	 * commit() writes synchronously, so the value is on disk before any later screen reads it.
	 */
	private void guardarIdiomaPref(String idioma) {
		SharedPreferences prefs = getSharedPreferences("triviados", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("IDIOMA", idioma);
		editor.commit();
	}

	/**
	 * Holds only the last mode chosen; a later choice replaces the earlier one.
	 */
	private void guardarModoJuego(String modo) {
		SharedPreferences prefs = getSharedPreferences("triviados", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("modo_partida", modo);
		editor.commit();
	}

	@Override
	public void onBackPressed() {
		// After the default back handling the home screen is started explicitly, so back always
		// leads there.
		super.onBackPressed();
		Intent intent = new Intent(this, PantallaPrincipal.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees drawables under the root layout once the activity is destroyed.
		Utilidades.unbindDrawables(findViewById(R.id.pantalla_nueva_partida));
		System.gc();
	}

}
