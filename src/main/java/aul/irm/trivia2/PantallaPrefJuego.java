/*
 * Shows the game and notification settings as image checkboxes backed by the private "triviados"
 * shared preferences, and saves every change at once. onCreate loads the preferences and the
 * stored notification tone, reads the player id from the launching intent, then wires the buttons
 * and the checks. Each check keeps its state in a boolean field, swaps its drawable on click and
 * calls guardarValores, which rewrites every key in one commit. The "recibir avisos" check gates
 * the five notification checks, both when they load and when they are clicked. The tone picker's
 * answer comes back through onActivityResult, and leaving the screen starts the main menu with the
 * same player id.
 */
package aul.irm.trivia2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import aul.irm.trivia2.dialogos.TrivialAlertDialog;

public class PantallaPrefJuego extends FragmentActivity
{
    /**
     * Assigned in onCreate before gestionarChecks runs; every load, every click handler and
     * guardarValores read through it.
     */
    SharedPreferences prefs = null;
    private boolean recibirNoti;
    private boolean sonidoNoti;
    private boolean vibraNoti;
    private boolean luzNoti;
    private boolean agruparNoti;
    private boolean seguirJugNoti;
    private boolean tableroDalt;
    private String idUsuario;
    private boolean sonidoJuego;
    private boolean ocultarChat;
    /**
     * Unlike the other flags, this one is stored as 2 when on and 1 when off.
     */
    private boolean colores;
    /**
     * Tone URI as a string, or null when no tone is stored. It is loaded in onCreate, replaced by
     * the picker result and offered back to the picker as the current choice.
     */
    private String chosenRingtone= null;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView(R.layout.pantalla_pref_juego);
        prefs = getSharedPreferences("triviados", Context.MODE_PRIVATE);
        chosenRingtone= prefs.getString("tono_notificar", null);
        // The launching intent must carry extras holding this id, because onBackPressed hands it
        // back to the main menu.
        idUsuario=getIntent().getExtras().getString("ID_JUGADOR");      
        // Both setup calls come after prefs is assigned, since the checks read their initial state
        // from it.
        gestionarBotones();
        gestionarChecks();
    }
    
    /**
     * Gestiona los botones
     */
    private void gestionarBotones()
    {
        // Boton volver
        ImageView btnVolver = (ImageView) findViewById(R.id.btn_menu_prin_volver);
        btnVolver.setOnClickListener(
            new View.OnClickListener()
            {
                public void onClick(View v)
                {
                	// The on-screen back button goes through the same path as the hardware back
                	// key, so both return to the main menu with the player id.
                	onBackPressed();
                }
            }
        );
        ImageView btnReestablecer = (ImageView) findViewById(R.id.bt_restaurar_noti);
        btnReestablecer.setOnClickListener(
            new View.OnClickListener()
            {
                public void onClick(View v)
                {
                	// This handler changes no preference itself; it only shows the restore warning
                	// as a dialog fragment.
                	TrivialAlertDialog notifiDialog = TrivialAlertDialog.
                			newInstance(2, getString(R.string.aviso_restarurar_notifi));
                	notifiDialog.show(getSupportFragmentManager(), "error");
                }
            }
        );           
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 
		// Request code 5 matches the picker started from the tone button. A cancelled picker has a
		// result other than RESULT_OK, so the field and the stored values stay as they were.
		if (resultCode == RESULT_OK && requestCode == 5){ 
	    	Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI); 
	    	if (uri != null){ 
	    		chosenRingtone= uri.toString(); 
	    	} else { 
	    		// A null pick (silent) clears the field; guardarValores then removes the stored
	    		// tone.
	    		chosenRingtone= null; 
	    	}
	    	// Saves every field, not just the tone, because guardarValores always writes the whole
	    	// set.
	    	guardarValores();
	    }
	} 
    
    /**
     * Gestiona los checks de la pantalla
     */
    private void gestionarChecks()
    {
    	// The ten check images are final locals so the anonymous listeners can capture them. The
    	// master listener also repaints the five notification images.
    	final ImageView btColores=(ImageView) findViewById(R.id.check_colores);
    	final ImageView btRecibirNoti = (ImageView) findViewById(R.id.check_recibir_avisos);
        final ImageView btSonidoNoti=(ImageView) findViewById(R.id.check_aviso_sonido);
        final ImageView btVibraNoti=(ImageView) findViewById(R.id.check_aviso_vibracion);
        final ImageView btLuzNoti=(ImageView) findViewById(R.id.check_aviso_luminoso);
        final ImageView btAgruparNoti=(ImageView) findViewById(R.id.check_aviso_agrupar);
        final ImageView btSeguirJugNoti=(ImageView) findViewById(R.id.check_aviso_seguir_jug);
        final ImageView btTableroDalt=(ImageView) findViewById(R.id.check_tablero_dalt);
        final ImageView btSonido=(ImageView) findViewById(R.id.check_sonido_juego);
        final ImageView btOcultarChat=(ImageView) findViewById(R.id.check_ocultar_chat);
        
        // A missing key defaults to 1, which reads as off; only a stored 2 turns the colour option
        // on.
        if(prefs.getInt("colores_interfaz", 1)==2){
			btColores.setImageResource(R.drawable.bt_check_on);
			colores= true;}
		else{
			btColores.setImageResource(R.drawable.bt_check_off);
			colores= false;
		}
        
        // Every toggle below follows one pattern: flip the field, swap the drawable, then persist
        // all values. Attaching a listener before loading its flag works because clicks reach the
        // activity only after onCreate has finished.
        btColores.setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                    	if (colores)
                    	{
                    		colores=false;
                    		((ImageView) v).setImageResource(R.drawable.bt_check_off);    			
                    	}
                    	else
                    	{
                    		colores=true;
                    		((ImageView) v).setImageResource(R.drawable.bt_check_on);
                    	}
                        guardarValores();    		
                    }
                }
            );
    	
        // Se gestiona MasterCheck
        btRecibirNoti.setOnClickListener(
            new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Switching the master off turns the five notification checks off, images and
                    // flags, and saves them so. Switching it on does not turn them back on.
                    if (recibirNoti)
                    {
                    	recibirNoti=false;
                    	sonidoNoti=vibraNoti=luzNoti=agruparNoti=seguirJugNoti=false;
                        ((ImageView) v).setImageResource(R.drawable.bt_check_off);    			
                        btSonidoNoti.setImageResource(R.drawable.bt_check_off);
	                    btVibraNoti.setImageResource(R.drawable.bt_check_off);
	                    btLuzNoti.setImageResource(R.drawable.bt_check_off);
	                    btAgruparNoti.setImageResource(R.drawable.bt_check_off);
	                    btSeguirJugNoti.setImageResource(R.drawable.bt_check_off);
                    }
                    else
                    {
                    	recibirNoti=true;
                		((ImageView) v).setImageResource(R.drawable.bt_check_on);  
                    }
                    // Turning the master off saves 0 for all five notification keys. If the master
                    // is switched back on, each of those checks must be re-ticked by hand.
                    guardarValores();    		
                }
            }
        );
        // The master check is loaded before the notification checks. Their own loads below show
        // them on only while the master is on.
        if(prefs.getInt("notificar", 1)==1){
			btRecibirNoti.setImageResource(R.drawable.bt_check_on);
			recibirNoti= true;}
		else{
			btRecibirNoti.setImageResource(R.drawable.bt_check_off);
			btSonidoNoti.setImageResource(R.drawable.bt_check_off);
        	btVibraNoti.setImageResource(R.drawable.bt_check_off);
        	btLuzNoti.setImageResource(R.drawable.bt_check_off);
        	btAgruparNoti.setImageResource(R.drawable.bt_check_off);
        	btSeguirJugNoti.setImageResource(R.drawable.bt_check_off);
			recibirNoti= false;
		}
        
        
        // Se gestiona boton de sonido de notificaciones
        btSonidoNoti.setOnClickListener(
            new View.OnClickListener()
            {
                public void onClick(View v)
                {
                	// A click can turn this check on only when it is off and the master is on; any
                	// other click forces it off. For example, with the master off and the flag
                	// false, a click leaves it false, yet still saves.
                	if (!sonidoNoti&&recibirNoti)
                	{
                		sonidoNoti=true;
                		((ImageView) v).setImageResource(R.drawable.bt_check_on);
                	}
                	else
                	{
                		sonidoNoti=false;
                		((ImageView) v).setImageResource(R.drawable.bt_check_off);      			
                	}
                    guardarValores();    		
                }
            }
        );
        // The check shows as on only if the stored value is 1 and the master is on. With
        // "notificar" at 0 and "sonido_notificar" at 1, it shows off and the field is false, so
        // the next save of any check writes 0 for this key.
        if(prefs.getInt("sonido_notificar", 1)==1&&recibirNoti){
			btSonidoNoti.setImageResource(R.drawable.bt_check_on);
			sonidoNoti= true;}
		else{
			btSonidoNoti.setImageResource(R.drawable.bt_check_off);
			sonidoNoti= false;
		}
        
        // Se gestiona boton de vibracion de notificaciones
        btVibraNoti.setOnClickListener(
            new View.OnClickListener()
            {
                public void onClick(View v)
                {
                	// Same gating as the sound check: this can be switched on only while the
                	// master is on.
                	if (!vibraNoti&&recibirNoti)
                	{
                		vibraNoti=true;
                		((ImageView) v).setImageResource(R.drawable.bt_check_on);
                	}
                	else
                	{
                		vibraNoti=false;
                		((ImageView) v).setImageResource(R.drawable.bt_check_off);      			
                	}
                    guardarValores();    		
                }
            }
        );
        // Loads vibration with default 1, shown on only while the master is on.
        if(prefs.getInt("vibr_notificar", 1)==1&&recibirNoti){
			btVibraNoti.setImageResource(R.drawable.bt_check_on);
			vibraNoti= true;}
		else{
			btVibraNoti.setImageResource(R.drawable.bt_check_off);
			vibraNoti= false;
		}
        
        // Se gestiona boton de luz de notificaciones
        btLuzNoti.setOnClickListener(
            new View.OnClickListener()
            {
                public void onClick(View v)
                {
                	// The light check also needs the master on before it can be switched on.
                	if (!luzNoti&&recibirNoti)
                	{
                		luzNoti=true;
                		((ImageView) v).setImageResource(R.drawable.bt_check_on);
                	}
                	else
                	{
                		luzNoti=false;
                		((ImageView) v).setImageResource(R.drawable.bt_check_off);      			
                	}
                    guardarValores();    		
                }
            }
        );
        // A missing key defaults to on, but the master being off still forces this check off.
        if(prefs.getInt("luz_notificar", 1)==1&&recibirNoti){
			btLuzNoti.setImageResource(R.drawable.bt_check_on);
			luzNoti= true;}
		else{
			btLuzNoti.setImageResource(R.drawable.bt_check_off);
			luzNoti= false;
		}
        
     // Se gestiona boton de agrupar notificaciones
        btAgruparNoti.setOnClickListener(
            new View.OnClickListener()
            {
                public void onClick(View v)
                {
                	// Grouping follows the same rule: turning it on needs the master on.
                	if (!agruparNoti&&recibirNoti)
                	{
                		agruparNoti=true;
                		((ImageView) v).setImageResource(R.drawable.bt_check_on);
                	}
                	else
                	{
                		agruparNoti=false;
                		((ImageView) v).setImageResource(R.drawable.bt_check_off);      			
                	}
                    guardarValores();    		
                }
            }
        );
        // Loads grouping with default 1, again overridden to off while the master is off.
        if(prefs.getInt("agru_notificar", 1)==1&&recibirNoti){
			btAgruparNoti.setImageResource(R.drawable.bt_check_on);
			agruparNoti= true;}
		else{
			btAgruparNoti.setImageResource(R.drawable.bt_check_off);
			agruparNoti= false;
		}
        
     // Se gestiona boton de seguir de notificaciones
        btSeguirJugNoti.setOnClickListener(
            new View.OnClickListener()
            {
                public void onClick(View v)
                {
                	// The follow-player check can be switched on only while the master is on, like
                	// the other four.
                	if (!seguirJugNoti&&recibirNoti)
                	{
                		seguirJugNoti=true;
                		((ImageView) v).setImageResource(R.drawable.bt_check_on);
                	}
                	else
                	{
                		seguirJugNoti=false;
                		((ImageView) v).setImageResource(R.drawable.bt_check_off);      			
                	}
                    guardarValores();    		
                }
            }
        );
        // The follow-player check is stored under the "ding_notificar" key, defaulting to 1 and
        // shown on only while the master is on.
        if(prefs.getInt("ding_notificar", 1)==1&&recibirNoti){
			btSeguirJugNoti.setImageResource(R.drawable.bt_check_on);
			seguirJugNoti= true;}
		else{
			btSeguirJugNoti.setImageResource(R.drawable.bt_check_off);
			seguirJugNoti= false;
		}
        // Se gestiona boton de tablero daltonicos
        btTableroDalt.setOnClickListener(
            new View.OnClickListener()
            {
                public void onClick(View v)
                {
                	// This toggle and the two after it are independent of the master check.
                	if (tableroDalt)
                	{
                		tableroDalt=false;
                		((ImageView) v).setImageResource(R.drawable.bt_check_off);      			
                	}
                	else
                	{
                		tableroDalt=true;
                		((ImageView) v).setImageResource(R.drawable.bt_check_on);  
                	}
                    guardarValores();    		
                }
            }
        );
        // A missing key defaults to 0 here, so the colour-blind board starts off.
        if(prefs.getInt("tablero_daltonicos", 0)==1){
			btTableroDalt.setImageResource(R.drawable.bt_check_on);
			tableroDalt= true;}
		else{
			btTableroDalt.setImageResource(R.drawable.bt_check_off);
			tableroDalt= false;
		}
        
        // Se gestiona boton de sonido de juego
        btSonido.setOnClickListener(
            new View.OnClickListener()
            {
                public void onClick(View v)
                {
                	if (sonidoJuego)
                	{
                		sonidoJuego=false;
                		((ImageView) v).setImageResource(R.drawable.bt_check_off);      			
                	}
                	else
                	{
                		sonidoJuego=true;
                		((ImageView) v).setImageResource(R.drawable.bt_check_on);  
                	}
                    guardarValores();    		
                }
            }
        );
        // Game sound defaults to 1, so it starts on when nothing is stored.
        if(prefs.getInt("sonido_juego", 1)==1){
			btSonido.setImageResource(R.drawable.bt_check_on);
			sonidoJuego= true;}
		else{
			btSonido.setImageResource(R.drawable.bt_check_off);
			sonidoJuego= false;
		}
        
        // Se gestiona boton de ocultar Chat
        btOcultarChat.setOnClickListener(
            new View.OnClickListener()
            {
                public void onClick(View v)
                {
                	if (ocultarChat)
                	{
                		ocultarChat=false;
                		((ImageView) v).setImageResource(R.drawable.bt_check_off);      			
                	}
                	else
                	{
                		ocultarChat=true;
                		((ImageView) v).setImageResource(R.drawable.bt_check_on);  
                	}
                    guardarValores();    		
                }
            }
        );
        // Hiding the chat defaults to 0, so the chat is shown when nothing is stored.
        if(prefs.getInt("ocultar_chat", 0)==1){
			btOcultarChat.setImageResource(R.drawable.bt_check_on);
			ocultarChat= true;}
		else{
			btOcultarChat.setImageResource(R.drawable.bt_check_off);
			ocultarChat= false;
		}
        // Opens the system ringtone picker; its answer arrives in onActivityResult.
        ImageView btEligeTono = (ImageView) findViewById(R.id.abrir_elegir_tono);
        btEligeTono.setOnClickListener(new 
              View.OnClickListener(){
                public void onClick(View v) {
                	 Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                     // Limits the picker to notification sounds and titles it from a string
                     // resource.
                     intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                     intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.tono_notificacion)); 
                     // Preselects the stored tone only when one exists. With a null field the
                     // picker opens with nothing marked.
                     if( chosenRingtone != null ) {
                          intent.putExtra( RingtoneManager.EXTRA_RINGTONE_EXISTING_URI , Uri.parse( chosenRingtone) );
                     }

                     // Request code 5 must stay in step with the check in onActivityResult.
                     startActivityForResult(intent, 5);
                }
              });   
    }
    
    /**
     * Guarda los valores en las preference
     */
    private void guardarValores()
    {
		try
		{	
        	// Every field is written on each call, whichever check changed, so all fields must
        	// already hold their loaded values. Flags become 1 or 0, except the colour flag, which
        	// becomes 2 or 1.
        	Editor editor = prefs.edit();
        	editor.putInt("notificar", recibirNoti? 1: 0);
        	editor.putInt("sonido_notificar", sonidoNoti? 1: 0);
        	editor.putInt("vibr_notificar", vibraNoti? 1: 0);
        	editor.putInt("luz_notificar", luzNoti? 1: 0);
        	editor.putInt("agru_notificar", agruparNoti? 1: 0);
        	editor.putInt("ding_notificar", seguirJugNoti? 1: 0);
        	editor.putInt("tablero_daltonicos", tableroDalt? 1: 0);
        	editor.putInt("sonido_juego", sonidoJuego? 1: 0);
        	editor.putInt("colores_interfaz", colores? 2: 1);
        	editor.putInt("ocultar_chat", ocultarChat? 1: 0);
        	// A chosen tone is written; a null tone (none chosen, or silent) removes the stored
        	// key.
        	if(chosenRingtone!= null)
        	{
            	editor.putString("tono_notificar", chosenRingtone);
        	}
        	else
        	{
        		editor.remove("tono_notificar");
        	}
        	// commit writes synchronously before returning. Any exception raised while building or
        	// committing the edit is shown in an error dialog with its message instead of being
        	// thrown.
        	editor.commit();
		}
		catch (Exception e)
		{
			FragmentManager fm = getSupportFragmentManager();
		    TrivialAlertDialog dialog = TrivialAlertDialog.newInstance(1, e.getMessage());
		    dialog.show(fm, "error");
		}
	}

    /**
     * opcion del boton volver
     */
    @Override
	public void onBackPressed()
	{
    	// After the default back handling, a fresh main-menu intent is started carrying the player
    	// id read in onCreate.
    	super.onBackPressed();
        Intent intencion = new Intent(this, PantallaMenuPrincipal.class);
        intencion.putExtra("ID_JUGADOR", idUsuario);
        startActivity(intencion);
	}
    
    
}
