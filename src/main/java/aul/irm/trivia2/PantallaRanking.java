/*
 * Shows the ranking menu and opens the ranking list the player picks. onCreate reads the player id
 * and an advertising flag from the launching Intent, calls Utilidades.gestionarPublicidadCompleta
 * when allowed, and then lets gestionarBotones wire each option. Seven options open
 * PantallaRankingTop10Ganadas and differ only in the TIPO_RANKING string they pass. The friends'
 * wins-and-losses option opens PantallaRankingAmigosGanPer without that extra. Every screen
 * started from here receives mIdUsuario as ID_JUGADOR, including the main menu on back, so the id
 * must be read in onCreate before any click can happen.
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
 * Esta clase es donde se muestras las opciones para poder ver diversas clasificaciones de los usuarios.<br>
 * Para ello, se usan los datos del {@link PantallaRanking#mIdUsuario} para obtener las estadísticas del mismo.<br>
 * Según el botón que se pulse, saldrán uno u otro tipo de rankings a modo de lista.
 * 
 */
public class PantallaRanking extends FragmentActivity {
	/**Atributos necesarios para esta clase*/
	private String mIdUsuario;
    /**
     * Read from the "mostrarAnuncio" extra. Bundle.getBoolean returns false when the extra is
     * missing, so a caller that omits it gets no advertising call.
     */
    private boolean mostrarAnuncio;
   
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pantalla_ranking);
        
        Bundle bundle = getIntent().getExtras();
        // The id is not used on this screen except to forward it as ID_JUGADOR to every activity
        // started from here.
        mIdUsuario = bundle.getString("ID_JUGADOR");
        mostrarAnuncio = bundle.getBoolean("mostrarAnuncio");
        
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// The advertising call runs only when both conditions hold: the device API level is
		// Gingerbread or newer, and the caller asked for it. On older devices the flag is ignored.
		if (currentapiVersion >= android.os.Build.VERSION_CODES.GINGERBREAD && mostrarAnuncio) {
			Utilidades.gestionarPublicidadCompleta(PantallaRanking.this);
		}
		
        // Listeners are attached after setContentView, because findViewById needs the inflated
        // layout to find the option views.
        gestionarBotones();
    }

    /**
     * Método donde se configuran las acciones de los botones de esta clase.
     */
	private void gestionarBotones() {
		ImageView menu_volverImageView = (ImageView) findViewById(R.id.btn_menu_prin_volver);
		// The back arrow reuses onBackPressed, so tapping it and pressing the hardware back key
		// both end on the main menu.
		menu_volverImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		LinearLayout rankTop10GanLinearLayout = (LinearLayout) findViewById(R.id.pant_rank_bnt_rank_top_10_gan);
		// Only the TIPO_RANKING string changes between this block and the six other blocks that
		// open PantallaRankingTop10Ganadas. To add another list of that kind, copy a block and
		// change that string.
		rankTop10GanLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ventanaEmergente = new Intent(PantallaRanking.this, PantallaRankingTop10Ganadas.class);
				ventanaEmergente.putExtra("ID_JUGADOR", mIdUsuario);
                ventanaEmergente.putExtra("TIPO_RANKING", "PANTALLA_TOP_10_GANADAS");
				startActivity(ventanaEmergente);
			}
		});
		
        LinearLayout btnRankTop10PorcentajeGanLinearLayout = (LinearLayout) findViewById(R.id.pant_rank_bnt_rank_top_10_porcentaje);
        btnRankTop10PorcentajeGanLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ventanaEmergente = new Intent(PantallaRanking.this, PantallaRankingTop10Ganadas.class);
				ventanaEmergente.putExtra("ID_JUGADOR", mIdUsuario);
                ventanaEmergente.putExtra("TIPO_RANKING", "PANTALLA_TOP_10_PORCENTAJE");
				startActivity(ventanaEmergente);
			}
		});
        
        LinearLayout rankTop10SemanalGanLinearLayout = (LinearLayout) findViewById(R.id.pant_rank_bnt_rank_top_10_semanal);
        rankTop10SemanalGanLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ventanaEmergente = new Intent(PantallaRanking.this, PantallaRankingTop10Ganadas.class);
				ventanaEmergente.putExtra("ID_JUGADOR", mIdUsuario);
                ventanaEmergente.putExtra("TIPO_RANKING", "PANTALLA_TOP_10_SEMANAL");
				startActivity(ventanaEmergente);
			}
		});
        
        LinearLayout rankTop10DiarioGanLinearLayout = (LinearLayout) findViewById(R.id.pant_rank_bnt_rank_top_10_diario);
        rankTop10DiarioGanLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ventanaEmergente = new Intent(PantallaRanking.this, PantallaRankingTop10Ganadas.class);
				ventanaEmergente.putExtra("ID_JUGADOR", mIdUsuario);
                ventanaEmergente.putExtra("TIPO_RANKING", "PANTALLA_TOP_10_DIARIO");
				startActivity(ventanaEmergente);
			}
		});
        
        LinearLayout rankTop10GanAmigosLinearLayout = (LinearLayout) findViewById(R.id.pant_rank_bnt_rank_top_10_gan_amigos);
        rankTop10GanAmigosLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ventanaEmergente = new Intent(PantallaRanking.this, PantallaRankingTop10Ganadas.class);
				ventanaEmergente.putExtra("ID_JUGADOR", mIdUsuario);
                ventanaEmergente.putExtra("TIPO_RANKING", "PANTALLA_TOP_10_GANADAS_AMIGOS");
				startActivity(ventanaEmergente);
			}
		});
        
        LinearLayout rankTop10GanPerAmigosLinearLayout = (LinearLayout) findViewById(R.id.pant_rank_bnt_rank_top_10_gan_per_amigos);
        rankTop10GanPerAmigosLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other options, this one opens a separate screen and sends no
				// TIPO_RANKING.
				Intent ventanaEmergente = new Intent(PantallaRanking.this, PantallaRankingAmigosGanPer.class);
				ventanaEmergente.putExtra("ID_JUGADOR", mIdUsuario);
				startActivity(ventanaEmergente);
			}
		});
        
        LinearLayout rankTop10TresRayaLinearLayout = (LinearLayout) findViewById(R.id.pant_rank_bnt_rank_top_10_tres_raya);
        rankTop10TresRayaLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ventanaEmergente = new Intent(PantallaRanking.this, PantallaRankingTop10Ganadas.class);
				ventanaEmergente.putExtra("ID_JUGADOR", mIdUsuario);
                ventanaEmergente.putExtra("TIPO_RANKING", "PANTALLA_TOP_10_TRES_RAYA");
				startActivity(ventanaEmergente);
			}
		});
        
        LinearLayout rankTop10DueloPregLinearLayout = (LinearLayout) findViewById(R.id.pant_rank_bnt_rank_top_10_duelo_preg);
        rankTop10DueloPregLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ventanaEmergente = new Intent(PantallaRanking.this, PantallaRankingTop10Ganadas.class);
				ventanaEmergente.putExtra("ID_JUGADOR", mIdUsuario);
                ventanaEmergente.putExtra("TIPO_RANKING", "PANTALLA_TOP_10_DUELO_PREG");
				startActivity(ventanaEmergente);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// super closes this screen first. The main menu is then started explicitly, so leaving
		// always lands on PantallaMenuPrincipal with the player id rather than on whatever screen
		// lies beneath.
		super.onBackPressed();
		Intent ventanaEmergente = new Intent(PantallaRanking.this, PantallaMenuPrincipal.class);
		ventanaEmergente.putExtra("ID_JUGADOR", mIdUsuario);
		startActivity(ventanaEmergente);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drawables are unbound starting from the layout's root view, so images held by the whole
		// screen can be released. System.gc() only requests a collection, which the runtime may
		// defer.
		Utilidades.unbindDrawables(findViewById(R.id.pantalla_ranking));
		System.gc();
	}
}
