package aul.irm.trivia2.utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import aul.irm.trivia2.beans.juego.GrupoPreguntas;
import aul.irm.trivia2.beans.juego.PreguntaReto;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * A queue of downloaded questions for each language and category. Spanish or null adds no language
 * part to the name, so Spanish category 3 is "preguntas3" and "en" category 3 is "preguntasen3".
 */
public class FicheroPreguntas {

	/**
	 * Método para insertar en el fichero las preguntas obtenidas.
	 * @param envio Lista de preguntas
	 * @param activ Actividad llamadora
	 * @param idioma Idioma para el que insertaremos las preguntas
	 * @throws Exception
	 */
	public static void insertarPreguntas(GrupoPreguntas envio, FragmentActivity activ, String idioma) throws Exception {
		try {
			// "es" is matched ignoring case, so "ES" also maps to the unsuffixed file.
			String nomFich = idioma == null || idioma.equalsIgnoreCase("es")
								? ""
								: idioma;
			CypherClave cryp = new CypherClave();
			//Abrimos el fichero según el idioma
			OutputStreamWriter fout = new OutputStreamWriter(
										activ.openFileOutput("preguntas"
												+ nomFich
												+ String.valueOf(envio.getCategoria()),
												Context.MODE_APPEND));
			//Recorremos la lista de preguntas
			for (PreguntaReto pregunta : envio.getPreguntas()) {
				//Creamos la línea que se guardará en el fichero
				StringBuffer dato = new StringBuffer();
				dato.append(pregunta.getIdPregunta()).append(Constantes.SEPARADOR_FICHERO)
					.append(pregunta.getPregunta()).append(Constantes.SEPARADOR_FICHERO)
					.append(pregunta.getRes1()).append(Constantes.SEPARADOR_FICHERO)
					.append(pregunta.getRes2()).append(Constantes.SEPARADOR_FICHERO)
					.append(pregunta.getRes3()).append(Constantes.SEPARADOR_FICHERO)
					.append(pregunta.getRes4()).append(Constantes.SEPARADOR_FICHERO)
					.append(pregunta.getCorrecta()).append(Constantes.SEPARADOR_FICHERO)
					.append(pregunta.getDificultad());
				// Each question is encrypted separately on its own line, so getPregunta can
				// decrypt only the first one.
				fout.append(CypherClave.bytesToHex(cryp.encrypt(dato.toString())) + "\r\n");
			}

			fout.close();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Método para obtener una pregunta del fichero
	 * @param cat Categoría perteneciente de la pregunta
	 * @param activ Actividad llamadora
	 * @param idioma Idioma seleccionado por el usuario
	 * @return Pregunta obtenida del fichero
	 * @throws Exception
	 */
	public static PreguntaReto getPregunta(int cat, FragmentActivity activ, String idioma) throws Exception {
		// Takes the question off the front of the queue. The first line is parsed, the rest is
		// copied to a ".tmp" file, the original is deleted and the copy is renamed into its place,
		// so every call uses up one question.
		try {
			PreguntaReto pregunta = new PreguntaReto();

			CypherClave cryp = new CypherClave();

			String nomFich = idioma == null || idioma.equalsIgnoreCase("es")
								? ""
								: idioma;
			//Abrimos el fichero según el idioma
			nomFich = "preguntas"
					+ nomFich
					+ String.valueOf(cat);
			BufferedReader fin = new BufferedReader(new InputStreamReader(activ.openFileInput(nomFich)));
			//Obtenemos la primera línea del fichero
			String linea = fin.readLine();
			//La desciframos
			linea = new String(cryp.decrypt(linea)).trim();
			String[] trozos = linea.split(Constantes.SEPARADOR_FICHERO);

			pregunta.setIdPregunta(Integer.valueOf(trozos[0]));
			pregunta.setPregunta(trozos[1]);
			pregunta.setRes1(trozos[2]);
			pregunta.setRes2(trozos[3]);
			pregunta.setRes3(trozos[4]);
			pregunta.setRes4(trozos[5]);
			pregunta.setCorrecta(Integer.valueOf(trozos[6]));
			pregunta.setDificultad(Integer.valueOf(trozos[7]));

			//Creamos el fichero auxiliar para guardar el resto de preguntas
			OutputStreamWriter fout2 = new OutputStreamWriter(
											activ.openFileOutput(nomFich + ".tmp",
																	Context.MODE_PRIVATE));

			// The remaining lines are copied still encrypted, exactly as read.
			while ((linea = fin.readLine()) != null) {
				//Guardamos la línea en el fichero auxiliar
				fout2.write(linea + "\r\n");
			}

			// Both streams are closed before the original file is deleted and the copy renamed.
			fout2.close();
			fin.close();

			//Borramos el fichero original
			activ.deleteFile(nomFich);

			//Renombramos el fichero temporal
			File nomViejo = new File(activ.getFilesDir().getAbsolutePath(), nomFich + ".tmp");
			File nomNew = new File(activ.getFilesDir().getAbsolutePath(), nomFich);
			nomViejo.renameTo(nomNew);

			return pregunta;

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * The number of lines equals the number of questions left in the queue. A missing file or a
	 * read error gives 0.
	 */
	public static int comprobarNumeroPreguntas(int cat, FragmentActivity activ, String idioma) {
		int res = 0;
		try {
			String nomFich = idioma == null || idioma.equalsIgnoreCase("es")
					? ""
					: idioma;
			BufferedReader fin = new BufferedReader(new InputStreamReader(activ.openFileInput("preguntas"
					+ nomFich
					+ String.valueOf(cat))));
			String linea = "";

			while ((linea = fin.readLine()) != null) {
				res++;
			}
			fin.close();
		} catch (Exception e) {
			return 0;
		}

		return res;
	}
}
