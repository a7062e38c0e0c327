/*
 * Queues one solo-game result per user in an encrypted private file and later replays it to the
 * server as per-category hit and miss counts. insertarPeticion writes the record;
 * gestionarPeticionesJugarSolo checks for it, rebuilds it through getPeticion and rellenarDatos,
 * sends it as "actualizar_estadis_jugar_solo", and deletes the file once the server reports
 * success. The file name "JUG_SOLO_" plus the user id is the only link between writer and reader,
 * so the field order written here must match the indices read in getPeticion.
 */
package aul.irm.trivia2.utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import aul.irm.trivia2.beans.EstadisPartidaActual;
import aul.irm.trivia2.beans.servidor.PeticionesPendientesJugarSolo;
import aul.irm.trivia2.beans.servidor.RespuestaServidor;
import aul.irm.trivia2.server.HacerPeticion;
import aul.irm.trivia2.server.OnRespuestaServidorListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class FicheroPeticionesJugarSolo {

	/**
	 * Writes user id, language and category, then the results, each followed by the separator, so
	 * the results sit at fields 3 to 9. MODE_PRIVATE replaces any earlier record for the same
	 * user, so each user has at most one pending record.
	 */
	public static void insertarPeticion(String idUsuario, String idioma, int categoria, ArrayList<String> numResult, FragmentActivity activ) throws Exception {
		try {
			CypherClave cryp = new CypherClave();
			StringBuffer texto = new StringBuffer();
			texto.append(idUsuario);
			texto.append(Constantes.SEPARADOR_FICHERO);
			texto.append(idioma);
			texto.append(Constantes.SEPARADOR_FICHERO);				
			texto.append(categoria);
			texto.append(Constantes.SEPARADOR_FICHERO);
			for (String num : numResult) {
				texto.append(num);
				texto.append(Constantes.SEPARADOR_FICHERO);
			}
			// Se completan con "0" hasta tener siete resultados
			for (int i = numResult.size(); i < 7; i++) {
				texto.append("0");
				texto.append(Constantes.SEPARADOR_FICHERO);
			}				
			OutputStreamWriter fout;
			fout = new OutputStreamWriter(activ.openFileOutput("JUG_SOLO_" + idUsuario, Context.MODE_PRIVATE));
			try {
				// The whole record is encrypted and hex-encoded as a single line with no line
				// break, which getPeticion reads with one readLine.
				fout.write(CypherClave.bytesToHex(cryp.encrypt(texto.toString())));
			} finally {
				fout.close();
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Any exception is swallowed here, so callers get no signal whether a pending record existed
	 * or was sent.
	 */
	public static void gestionarPeticionesJugarSolo(final String idUsuario, final FragmentActivity activity) {
		try {
			if (existePeticion(idUsuario, activity)) {
				PeticionesPendientesJugarSolo peticionAux = getPeticion(idUsuario, activity);
				
				EstadisPartidaActual bean = new EstadisPartidaActual();
				bean.setIdUsuario(peticionAux.getIdUsuario());
				bean.setIdioma(peticionAux.getIdioma());
				bean.setAciertosCat1(peticionAux.getAciertosCat1());
				bean.setAciertosCat2(peticionAux.getAciertosCat2());
				bean.setAciertosCat3(peticionAux.getAciertosCat3());
				bean.setAciertosCat4(peticionAux.getAciertosCat4());
				bean.setAciertosCat5(peticionAux.getAciertosCat5());
				bean.setAciertosCat6(peticionAux.getAciertosCat6());
				bean.setAciertosCat7(peticionAux.getAciertosCat7());
				bean.setFallosCat1(peticionAux.getFallosCat1());
				bean.setFallosCat2(peticionAux.getFallosCat2());
				bean.setFallosCat3(peticionAux.getFallosCat3());
				bean.setFallosCat4(peticionAux.getFallosCat4());
				bean.setFallosCat5(peticionAux.getFallosCat5());
				bean.setFallosCat6(peticionAux.getFallosCat6());
				bean.setFallosCat7(peticionAux.getFallosCat7());
				
				// The file is deleted only inside the listener, and only when the response is
				// marked correct, so a failed send keeps the record for the next call of this
				// method.
				HacerPeticion peticion = new HacerPeticion();
				peticion.setListener(new OnRespuestaServidorListener() {
					
					@Override
					public void onRepuestaServidor(RespuestaServidor objectRespuesta) {
						if (objectRespuesta.isCorrecto()) {
							try {
								eliminarPeticion(idUsuario, activity);
							} catch (Exception e) {}
						}
					}
				});
				
				peticion.hacerPeticionServidor("actualizar_estadis_jugar_solo", bean, activity);
			}
		} catch (Exception e) {}
	}
	
	private static void eliminarPeticion(String idUsuario, FragmentActivity activity) throws Exception {
		try {
			activity.deleteFile("JUG_SOLO_" + idUsuario);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Opening the file serves as the existence test: a successful open means the file exists, and
	 * any failure, including a missing file, returns false.
	 */
	private static boolean existePeticion(String idUsuario, FragmentActivity activity) throws Exception {
		try {
			new InputStreamReader(activity.openFileInput("JUG_SOLO_" + idUsuario)).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * If anything after opening fails, such as too few fields or a non-numeric category, the outer
	 * catch deletes the file before rethrowing, so a record that cannot be parsed is discarded
	 * instead of retried.
	 */
	private static PeticionesPendientesJugarSolo getPeticion(String idUsuario, FragmentActivity activity) throws Exception {
		try {			
			CypherClave cryp = new CypherClave();
			
			PeticionesPendientesJugarSolo bean = new PeticionesPendientesJugarSolo();
			BufferedReader fin = new BufferedReader(new InputStreamReader(activity.openFileInput("JUG_SOLO_" + idUsuario)));
			String resultAux = "";
			// A read or decrypt failure is swallowed, leaving resultAux as the empty string or the
			// undecrypted line for the parsing below.
			try {
				resultAux = fin.readLine();
				resultAux = new String(cryp.decrypt(resultAux)).trim();				
			} catch (Exception e) {}
			fin.close();
			
			String[] trozos = resultAux.split(Constantes.SEPARADOR_FICHERO);
			bean.setIdUsuario(trozos[0]);
			bean.setIdioma(trozos[1]);
			
			// Categoria "0" spreads the results one per category, in the order the mixed round asks
			// them (categories 1, 6, 2, 4, 5, 3, 7): each result becomes one hit or one miss in its
			// category.
			if(trozos[2].equals("0")){
				if(trozos[3].equals("0")){
					bean.setAciertosCat1("0");
					bean.setFallosCat1("1");
				} else {
					bean.setAciertosCat1("1");
					bean.setFallosCat1("0");
				}
				if(trozos[5].equals("0")){
					bean.setAciertosCat2("0");
					bean.setFallosCat2("1");
				} else {
					bean.setAciertosCat2("1");
					bean.setFallosCat2("0");
				}
				if(trozos[8].equals("0")){
					bean.setAciertosCat3("0");
					bean.setFallosCat3("1");
				} else {
					bean.setAciertosCat3("1");
					bean.setFallosCat3("0");
				}
				if(trozos[6].equals("0")){
					bean.setAciertosCat4("0");
					bean.setFallosCat4("1");
				} else {
					bean.setAciertosCat4("1");
					bean.setFallosCat4("0");
				}
				if(trozos[7].equals("0")){
					bean.setAciertosCat5("0");
					bean.setFallosCat5("1");
				} else {
					bean.setAciertosCat5("1");
					bean.setFallosCat5("0");
				}
				if(trozos[4].equals("0")){
					bean.setAciertosCat6("0");
					bean.setFallosCat6("1");
				} else {
					bean.setAciertosCat6("1");
					bean.setFallosCat6("0");
				}
				if(trozos[9].equals("0")){
					bean.setAciertosCat7("0");
					bean.setFallosCat7("1");
				} else {
					bean.setAciertosCat7("1");
					bean.setFallosCat7("0");
				}
			} else {
				// Any other category puts all seven results into that one category. A value
				// outside 1 to 7 fills no category, and a non-numeric value throws into the catch
				// above.
				rellenarDatos(trozos, bean, Integer.parseInt(trozos[2]));
			}
			return bean;
		} catch (Exception e) {
			eliminarPeticion(idUsuario, activity);
			throw e;
		}
	}
	
	/**
	 * Counts the seven results at fields 3 to 9, treating "0" as a miss and anything else as a
	 * hit. For example, results 1,0,1,1,0,1,1 with categoria 3 give AciertosCat3 "5" and
	 * FallosCat3 "2", and no other category is set here.
	 */
	private static void rellenarDatos(String[] trozos, PeticionesPendientesJugarSolo bean, int categoria) {
		Integer aciertos = 0;
		Integer fallos = 0;
		
		if (trozos[3].equals("0")) {
			fallos++;
		} else {
			aciertos++;
		}
		if (trozos[4].equals("0")) {
			fallos++;
		} else {
			aciertos++;
		}
		if (trozos[5].equals("0")) {
			fallos++;
		} else {
			aciertos++;
		}
		if (trozos[6].equals("0")) {
			fallos++;
		} else {
			aciertos++;
		}
		if (trozos[7].equals("0")) {
			fallos++;
		} else {
			aciertos++;
		}
		if (trozos[8].equals("0")) {
			fallos++;
		} else {
			aciertos++;
		}
		if (trozos[9].equals("0")) {
			fallos++;
		} else {
			aciertos++;
		}
		
		switch (categoria) {
		case 1:
			bean.setAciertosCat1(""+aciertos);
			bean.setFallosCat1(""+fallos);
			break;
		case 2:
			bean.setAciertosCat2(""+aciertos);
			bean.setFallosCat2(""+fallos);
			break;
		case 3:
			bean.setAciertosCat3(""+aciertos);
			bean.setFallosCat3(""+fallos);
			break;
		case 4:
			bean.setAciertosCat4(""+aciertos);
			bean.setFallosCat4(""+fallos);
			break;
		case 5:
			bean.setAciertosCat5(""+aciertos);
			bean.setFallosCat5(""+fallos);
			break;
		case 6:
			bean.setAciertosCat6(""+aciertos);
			bean.setFallosCat6(""+fallos);
			break;
		case 7:
			bean.setAciertosCat7(""+aciertos);
			bean.setFallosCat7(""+fallos);
			break;
		default:
			break;
		}
	}
}
