package aul.irm.trivia2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import aul.irm.trivia2.beans.Usuario;
import aul.irm.trivia2.db.UsuariosDBAdapter;
import aul.irm.trivia2.login.PantallaInicial;

import com.adincube.sdk.AdinCube;
import com.amazon.device.ads.AdRegistration;

/**
 * Splash screen. After DISPLAY_LENGTH ms it opens PantallaPrincipal if the local user table has
 * any row, or PantallaInicial if it is empty.
 */
public class PantallaSplash extends Activity {

	private UsuariosDBAdapter<Usuario> mDbHelper;
	/**
	 * Delay in milliseconds before the database check and the next screen.
	 */
	private final int DISPLAY_LENGTH = 1000;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //Quitamos el titulo de la actividad
        setContentView(R.layout.pantalla_splash);
        mDbHelper = new UsuariosDBAdapter<Usuario>(this);
        mDbHelper.open();
        // Keeps the screen on while the splash is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        /* New Handler to start the next Activity 
         * and close this Splash-Screen after the delay.*/
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {     	
            	Cursor datosBD = mDbHelper.fetchAll(); //Con esta sentencia recupero los datos de la base de datos si es que hay alguno.
    			Intent siguientePantalla;
    			// A single stored row is enough to skip the initial login screen.
    			if(datosBD.getCount()!=0){
    				siguientePantalla = new Intent(PantallaSplash.this,PantallaPrincipal.class);	        	
    			}else{
    				siguientePantalla = new Intent(PantallaSplash.this, PantallaInicial.class);  
    			}
    			mDbHelper.close();	
    			datosBD.close();
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {// Inicializamos AdinCube si la versión de Android tiene el API 9 o superior
    				AdinCube.setAppKey("YOUR_ADINCUBE_APP_KEY");
    				AdinCube.UserConsent.ask(PantallaSplash.this);
    				AdinCube.Interstitial.init(PantallaSplash.this);				
                    startActivity(siguientePantalla);
                    PantallaSplash.this.finish();
    			}
    			AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY");
            }
        }, DISPLAY_LENGTH); //Duracion del delay en milliseconds.
    }
}
