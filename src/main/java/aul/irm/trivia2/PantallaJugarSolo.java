/*
 * Runs a solo game by reading the saved language and handing the player id and language to
 * ChatSolo, which receives this activity's onResume and onStop calls. Going back opens
 * PantallaNuevaPartida.
 */
package aul.irm.trivia2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import aul.irm.trivia2.chat.ChatSolo;

/**
 * Pantalla donde el jugador juega en solitario.
 * 
 * 
 */
public class PantallaJugarSolo extends FragmentActivity {

	private String idUsuario;
	private ChatSolo chatSolo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pantalla_jugar_solo);
		// Like the other screens, this needs an intent that carries the ID_JUGADOR extra.
		idUsuario = getIntent().getExtras().getString("ID_JUGADOR");
		SharedPreferences preferences = getSharedPreferences("triviados", Context.MODE_PRIVATE);
		// The language comes from the "triviados" preferences and falls back to "es" when none is
		// saved.
		String idioma = preferences.getString("IDIOMA", "es");
		// Created in onCreate so that it exists before the first onResume forwards to it.
		chatSolo = new ChatSolo(PantallaJugarSolo.this, idUsuario, idioma);
	}

	@Override
	protected void onResume() {
		super.onResume();
		chatSolo.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		chatSolo.onStop();
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The screen finishes through super, then the new-game screen opens with the same player
		// id.
		Intent intent = new Intent(this, PantallaNuevaPartida.class);
		intent.putExtra("ID_JUGADOR", idUsuario);
		startActivity(intent);
	}
}
