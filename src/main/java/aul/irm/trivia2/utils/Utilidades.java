/*
 * Groups small static helpers used by the screens (connectivity, resource text, ads, daily limits,
 * notifications and private files) with a reflective JSON layer. beanToJson collects a bean's
 * non-static, non-transient fields through obtenerCampos and writes them with escribirObjeto,
 * escribirValor and escribirCadena. jsonToBean parses the text with org.json, and rellenarObjeto
 * assigns each key to the field of the same name through convertirValor, recursing into arrays,
 * lists and nested beans. Field names are therefore the wire format. Text already escaped by
 * escaparDatoJSON passes through escribirCadena without being escaped a second time.
 */
package aul.irm.trivia2.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import aul.irm.trivia2.R;
import aul.irm.trivia2.beans.BaseBean;

import com.adincube.sdk.AdinCube;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Metodos de utilidad comunes a todas las pantallas.
 */
public class Utilidades {

	/**
	 * Partidas que se pueden cancelar en un mismo dia. Con una menos ya se avisa.
	 */
	private static final int MAX_PARTIDAS_CANCELADAS_DIA = 5;

	/**
	 * Partidas a la vez con un mismo rival.
	 */
	private static final int MAX_PARTIDAS_MISMO_RIVAL = 3;

	/**
	 * Valor que devuelve convertirValor cuando el dato del JSON no se puede guardar en el campo.
	 */
	private static final Object SIN_VALOR = new Object();

	/**
	 * Comprueba si el dispositivo tiene una red activa y conectada.
	 */
	public static boolean exiteConexionInternet(FragmentActivity activity) {
		// Any exception, such as a denied network-state permission, is treated as no connection.
		try {
			ConnectivityManager cm = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return false;
			}
			NetworkInfo info = cm.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when there is no default network, for example in
			// airplane mode, so the null check comes first.
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Devuelve el texto del recurso string que se llama como el mensaje recibido (por ejemplo
	 * "error_usuario"). Un mensaje que no es el nombre de ningun recurso, o null, se devuelve tal
	 * cual.
	 */
	public static String obtenerCadenaRecurso(String mensaje, Context context) {
		// Blank or null text is returned untouched, so the resource lookup never runs with an
		// empty name.
		if (mensaje == null || context == null || mensaje.trim().length() == 0) {
			return mensaje;
		}
		try {
			// getIdentifier returns 0 when no string resource has that name, so ordinary text,
			// such as a sentence with spaces, falls through and is returned unchanged.
			int id = context.getResources().getIdentifier(mensaje.trim(), "string",
					context.getPackageName());
			if (id != 0) {
				return context.getString(id);
			}
		} catch (Exception e) {
		}
		return mensaje;
	}

	/**
	 * Escapa el texto escrito por el usuario para ponerlo en el JSON (comillas, barras invertidas
	 * y caracteres de control). beanToJson deja tal cual las secuencias de escape ya hechas, asi
	 * que el servidor recibe el texto tal y como se escribio.
	 */
	public static String escaparDatoJSON(String texto) {
		if (texto == null) {
			return null;
		}
		// The eight extra characters of capacity leave room for a few escapes before the builder
		// has to grow.
		StringBuilder sb = new StringBuilder(texto.length() + 8);
		for (int i = 0; i < texto.length(); i++) {
			char c = texto.charAt(i);
			switch (c) {
			// escribirCadena later treats \\ and \" as complete escape sequences and copies them,
			// so only one level of escaping reaches the server: a"b becomes a\"b here and stays
			// a\"b in the JSON.
			case '\\':
				sb.append("\\\\");
				break;
			case '"':
				sb.append("\\\"");
				break;
			default:
				anadirCaracterJson(c, sb);
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * Convierte el bean en un objeto JSON: cada campo de la clase y de sus superclases (el de la
	 * subclase si se llaman igual) con su nombre como clave. Se quedan fuera los campos static y
	 * transient, los nulos y los que no son datos (actividades, vistas...).
	 */
	public static String beanToJson(BaseBean bean) throws Exception {
		// The bean is written as the top-level object; a null bean throws NullPointerException
		// from objeto.getClass().
		StringBuilder sb = new StringBuilder();
		escribirObjeto(bean, sb);
		return sb.toString();
	}

	/**
	 * Rellena el bean recibido con los datos del JSON y lo devuelve. Cada clave se guarda en el
	 * campo del mismo nombre segun su tipo (listas de beans incluidas); las claves sin campo
	 * (correcto, mensaje...) se saltan y los campos que no vienen en el JSON no cambian.
	 */
	public static BaseBean jsonToBean(String json, BaseBean bean) throws Exception {
		// Invalid JSON throws JSONException before any field changes, but an error during
		// conversion can leave the bean partly filled.
		rellenarObjeto(new JSONObject(json), bean);
		return bean;
	}

	/**
	 * Cambia las vocales acentuadas por las mismas sin acento.
	 */
	public static String reemplazarAcentos(String texto) {
		if (texto == null) {
			return null;
		}
		// The two strings pair up by position, so both must keep the same length and order; 'é' is
		// at index 8 and maps to the 'e' at index 8.
		String conAcento = "áàâäÁÀÂÄéèêëÉÈÊËíìîïÍÌÎÏóòôöÓÒÔÖúùûüÚÙÛÜ";
		String sinAcento = "aaaaAAAAeeeeEEEEiiiiIIIIooooOOOOuuuuUUUU";
		StringBuilder sb = new StringBuilder(texto.length());
		for (int i = 0; i < texto.length(); i++) {
			char c = texto.charAt(i);
			int pos = conAcento.indexOf(c);
			// Characters not in the list, such as ñ or ç, pass through unchanged.
			sb.append(pos >= 0 ? sinAcento.charAt(pos) : c);
		}
		return sb.toString();
	}

	/**
	 * true cuando el texto tiene algo distinto de letras sin acento, numeros, '.', '_' o '-'.
	 */
	public static boolean contieneSimbolosRaros(String texto) {
		// The character class is ASCII only, so accented letters count as odd; after
		// reemplazarAcentos, "José" becomes "Jose" and passes. Empty text and null both give
		// false.
		return texto != null && !texto.matches("[a-zA-Z0-9._\\-]*");
	}

	/**
	 * Muestra la publicidad a pantalla completa si esta lista.
	 */
	public static void gestionarPublicidadCompleta(FragmentActivity activity) {
		// Without counting, the ad is shown whenever the SDK reports one ready, and the counter
		// file is not touched.
		gestionarPublicidadCompleta(activity, false, 0);
	}

	/**
	 * Muestra la publicidad a pantalla completa cuando toca. Con contarVeces solo toca cuando el
	 * contador de FicheroMostrarPubli (partidas abiertas desde el ultimo anuncio) llega a numVeces,
	 * y al mostrarla el contador vuelve a empezar; numVeces 0 o menos es no mostrarla.
	 */
	public static void gestionarPublicidadCompleta(FragmentActivity activity, boolean contarVeces,
			int numVeces) {
		try {
			// Example with numVeces 3: a counter of 2 returns here. A counter of 3 shows the ad if
			// one is ready and resets the counter. If no ad is ready the counter is kept, so the
			// next call tries again.
			if (contarVeces && (numVeces <= 0 || FicheroMostrarPubli.obtener(activity) < numVeces)) {
				return;
			}
			if (AdinCube.Interstitial.isReady(activity)) {
				AdinCube.Interstitial.show(activity);
				if (contarVeces) {
					FicheroMostrarPubli.resetear(activity);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Dice si el usuario puede cancelar partidas hoy segun el fichero de cancelaciones: 0 puede,
	 * 1 puede pero esta cerca del limite del dia (se le avisa), 2 ha llegado al limite. Un fichero
	 * de otro dia se borra y la cuenta empieza de nuevo.
	 */
	public static int puedoCancelarPartida(FragmentActivity activity) {
		try {
			if (!FicheroCanceladas.existeFichero(activity)) {
				return 0;
			}
			// Dates are compared as yyyyMMdd text in the device's default time zone, so the count
			// restarts at local midnight.
			String hoy = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
			if (!hoy.equals(FicheroCanceladas.getFechaUltima(activity))) {
				FicheroCanceladas.eliminar(0, activity);
				return 0;
			}
			int canceladas = FicheroCanceladas.getNum(activity);
			// With the limit of 5, a count of 0-3 returns 0, 4 returns the warning 1, and 5 or
			// more returns 2.
			if (canceladas >= MAX_PARTIDAS_CANCELADAS_DIA) {
				return 2;
			} else if (canceladas >= MAX_PARTIDAS_CANCELADAS_DIA - 1) {
				return 1;
			}
		} catch (Exception e) {
		}
		// Any read error ends here as 0, so a broken file never stops the user from cancelling.
		return 0;
	}

	/**
	 * true cuando ya hay demasiadas partidas en marcha con ese rival, contando su nombre en la
	 * lista que guarda la pantalla principal en FicheroPartidas.
	 */
	public static boolean demasiadasPartidasMismo(String nombreRival, FragmentActivity activity) {
		if (nombreRival == null) {
			return false;
		}
		String nombres = FicheroPartidas.obtener(activity);
		if (nombres == null || nombres.length() == 0) {
			return false;
		}
		int num = 0;
		// The comparison ignores case and surrounding spaces: "rival1#SEPF#RIVAL1 #SEPF#rival2"
		// counts 2 for "Rival1", which is below the limit. Empty pieces between two separators are
		// skipped.
		for (String nombre : nombres.split(Constantes.SEPARADOR_FICHERO)) {
			if (nombre.trim().length() > 0 && nombre.trim().equalsIgnoreCase(nombreRival.trim())) {
				num++;
			}
		}
		// true from three matching names on, so a fourth match with the same rival is refused.
		return num >= MAX_PARTIDAS_MISMO_RIVAL;
	}

	/**
	 * Quita la notificacion de la partida; con idPartida 0 quita todas.
	 */
	public static void quitarNotificaciones(Context context, int idPartida) {
		try {
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm != null) {
				// The notification id is the match id, so a match whose id is 0 could not be
				// cleared on its own.
				if (idPartida == 0) {
					nm.cancelAll();
				} else {
					nm.cancel(idPartida);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Suelta los drawables de la vista y de todas sus hijas para que no retengan la actividad.
	 */
	public static void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			// Clearing the callback removes the drawable's reference back to the view, and through
			// it to the activity; the drawable stays set on the view.
			view.getBackground().setCallback(null);
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			((ImageView) view).getDrawable().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup grupo = (ViewGroup) view;
			for (int i = 0; i < grupo.getChildCount(); i++) {
				// Recursion visits every descendant depth first, using one stack frame per level
				// of nesting.
				unbindDrawables(grupo.getChildAt(i));
			}
		}
	}

	/**
	 * Texto del tiempo que lleva la partida. Sin completo solo la unidad mayor ("2 d"); con
	 * completo todas las que no son 0 ("2 d 3 h 5 min").
	 */
	public static String cadenaFecha(Context context, int dias, int horas, int minutos,
			boolean completo) {
		StringBuilder sb = new StringBuilder();
		// Example: 2 days, 3 hours and 5 minutes give only the days text without completo and all
		// three with it. 0, 0, 0 still gives the text for 0 minutes because of the final length
		// check, and negative minutes then print as 0.
		if (dias > 0) {
			sb.append(context.getString(R.string.tiempo_dias, dias));
		}
		// Hours are added with completo, or when no days were written, so that the largest
		// non-zero unit always shows.
		if (horas > 0 && (completo || sb.length() == 0)) {
			sb.append(sb.length() > 0 ? " " : "").append(context.getString(R.string.tiempo_horas, horas));
		}
		if ((minutos > 0 && (completo || sb.length() == 0)) || sb.length() == 0) {
			sb.append(sb.length() > 0 ? " " : "").append(
					context.getString(R.string.tiempo_minutos, Math.max(minutos, 0)));
		}
		return sb.toString();
	}

	/**
	 * Borra los ficheros privados de la partida: casilla (C), tirada (T), estadisticas (E), fecha
	 * del chat (FC), rondas sin enviar de tres en raya y duelo y la peticion pendiente del tablero.
	 */
	public static void purgarFicheros(String idPartida, FragmentActivity activity) {
		if (idPartida == null || activity == null) {
			return;
		}
		// Each name is a fixed prefix plus the match id, and the last entry is the bare id: id 57
		// deletes C57, T57, E57, FC57, JUG_TRES_RAYA57, JUG_DUELO_PREG57 and 57.
		String[] ficheros = { "C" + idPartida, "T" + idPartida, "E" + idPartida, "FC" + idPartida,
				"JUG_TRES_RAYA" + idPartida, "JUG_DUELO_PREG" + idPartida, idPartida };
		for (String fichero : ficheros) {
			try {
				// deleteFile returns false for a file that does not exist, so files missing for
				// this match are simply skipped.
				activity.deleteFile(fichero);
			} catch (Exception e) {
			}
		}
	}

	// ---------------------------------------------------------------- JSON

	/**
	 * Campos de instancia de la clase y sus superclases, los de la subclase primero; un campo de
	 * una superclase que se llama igual que uno ya visto se salta.
	 */
	private static List<Field> obtenerCampos(Class<?> clase) {
		List<Field> campos = new ArrayList<Field>();
		Set<String> nombres = new HashSet<String>();
		// The walk goes up from the concrete class, so a name declared again in a subclass is
		// taken from the subclass; fields of Object are never read.
		for (Class<?> c = clase; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field campo : c.getDeclaredFields()) {
				int mod = campo.getModifiers();
				// Synthetic fields, such as an inner class's reference to its outer instance, are
				// skipped so they never reach the JSON.
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || campo.isSynthetic()
						|| nombres.contains(campo.getName())) {
					continue;
				}
				nombres.add(campo.getName());
				// setAccessible lets the package-private fields of beans in other packages be read
				// and written.
				campo.setAccessible(true);
				campos.add(campo);
			}
		}
		return campos;
	}

	/**
	 * Solo los datos van al JSON: textos, numeros, booleanos, arrays, listas y beans propios; una
	 * actividad, una vista o cualquier otro objeto se queda fuera.
	 */
	private static boolean esDato(Object valor) {
		// Context and View are checked first, so an activity or view held in a non-transient field
		// is still left out.
		if (valor instanceof Context || valor instanceof View) {
			return false;
		}
		if (valor instanceof String || valor instanceof Number || valor instanceof Boolean
				|| valor instanceof Character || valor instanceof Collection
				|| valor.getClass().isArray()) {
			return true;
		}
		Class<?> clase = valor.getClass();
		// Any other object counts only if its class name starts with the app's package prefix;
		// objects from other libraries are dropped without notice.
		return clase.getName().startsWith("aul.irm.trivia2.") && !clase.isAnonymousClass()
				&& !clase.isLocalClass() && !clase.isSynthetic();
	}

	private static void escribirObjeto(Object objeto, StringBuilder sb) throws Exception {
		sb.append('{');
		boolean primero = true;
		for (Field campo : obtenerCampos(objeto.getClass())) {
			Object valor = campo.get(objeto);
			// Null and non-data fields are skipped before the comma is written, so no stray comma
			// appears; a BaseBean with only idUsuario "7" gives {"idUsuario":"7"}.
			if (valor == null || !esDato(valor)) {
				continue;
			}
			if (!primero) {
				sb.append(',');
			}
			primero = false;
			escribirCadena(campo.getName(), sb);
			sb.append(':');
			escribirValor(valor, sb);
		}
		sb.append('}');
	}

	private static void escribirValor(Object valor, StringBuilder sb) throws Exception {
		if (valor == null || !esDato(valor)) {
			// Inside arrays and lists, a null or non-data element is written as null so every
			// position is kept.
			sb.append("null");
		} else if (valor instanceof String || valor instanceof Character) {
			escribirCadena(valor.toString(), sb);
		} else if (valor instanceof Double || valor instanceof Float) {
			double d = ((Number) valor).doubleValue();
			// JSON has no NaN or Infinity, so these are written as 0; the toString of other
			// doubles, such as 1.0E10, is a valid JSON number.
			sb.append(Double.isNaN(d) || Double.isInfinite(d) ? "0" : valor.toString());
		} else if (valor instanceof Number || valor instanceof Boolean) {
			sb.append(valor.toString());
		} else if (valor.getClass().isArray()) {
			sb.append('[');
			// Array.getLength and Array.get also handle primitive arrays by boxing each element,
			// so int[]{1,0,2} becomes [1,0,2].
			for (int i = 0; i < Array.getLength(valor); i++) {
				if (i > 0) {
					sb.append(',');
				}
				escribirValor(Array.get(valor, i), sb);
			}
			sb.append(']');
		} else if (valor instanceof Collection) {
			sb.append('[');
			boolean primero = true;
			for (Object elemento : (Collection<?>) valor) {
				if (!primero) {
					sb.append(',');
				}
				primero = false;
				escribirValor(elemento, sb);
			}
			sb.append(']');
		} else {
			// Any other data value is one of the app's beans and is written as a nested object
			// through its own fields.
			escribirObjeto(valor, sb);
		}
	}

	/**
	 * Escribe el texto entre comillas escapando lo que romperia el JSON. Una barra invertida que
	 * ya empieza una secuencia de escape valida (la que deja escaparDatoJSON) se copia tal cual,
	 * para no escapar dos veces.
	 */
	private static void escribirCadena(String texto, StringBuilder sb) {
		sb.append('"');
		int len = texto.length();
		for (int i = 0; i < len; i++) {
			char c = texto.charAt(i);
			if (c == '\\') {
				// In the text a\"b from escaparDatoJSON, the \" is copied as it is, while a
				// backslash before x, as in a\x, is doubled to a\\x.
				int finEscape = finSecuenciaEscape(texto, i);
				if (finEscape > i) {
					sb.append(texto, i, finEscape);
					// i jumps to the last character of the sequence, and the loop's i++ then moves
					// past it.
					i = finEscape - 1;
				} else {
					sb.append("\\\\");
				}
			} else if (c == '"') {
				sb.append("\\\"");
			} else {
				anadirCaracterJson(c, sb);
			}
		}
		sb.append('"');
	}

	/**
	 * Si en la posicion i empieza una secuencia de escape JSON valida devuelve la posicion
	 * siguiente a ella; si no, i.
	 */
	private static int finSecuenciaEscape(String texto, int i) {
		if (i + 1 >= texto.length()) {
			return i;
		}
		char siguiente = texto.charAt(i + 1);
		// A backslash followed by one of these characters forms a complete two-character escape.
		if ("\"\\/bfnrt".indexOf(siguiente) >= 0) {
			return i + 2;
		}
		if (siguiente == 'u' && i + 6 <= texto.length()) {
			for (int j = i + 2; j < i + 6; j++) {
				if (Character.digit(texto.charAt(j), 16) < 0) {
					return i;
				}
			}
			return i + 6;
		}
		return i;
	}

	private static void anadirCaracterJson(char c, StringBuilder sb) {
		switch (c) {
		case '\n':
			sb.append("\\n");
			break;
		case '\r':
			sb.append("\\r");
			break;
		case '\t':
			sb.append("\\t");
			break;
		case '\b':
			sb.append("\\b");
			break;
		case '\f':
			sb.append("\\f");
			break;
		default:
			if (c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
			break;
		}
	}

	private static void rellenarObjeto(JSONObject jso, Object objeto) throws Exception {
		// Final fields are left out of the map, so reflection never tries to write them.
		Map<String, Field> campos = new HashMap<String, Field>();
		for (Field campo : obtenerCampos(objeto.getClass())) {
			if (!Modifier.isFinal(campo.getModifiers())) {
				campos.put(campo.getName(), campo);
			}
		}
		Iterator<String> claves = jso.keys();
		while (claves.hasNext()) {
			String clave = claves.next();
			Field campo = campos.get(clave);
			if (campo == null) {
				continue;
			}
			// The field's current value is passed along, so a nested bean that already exists is
			// filled in place instead of replaced.
			Object valor = convertirValor(jso.get(clave), campo.getType(), campo.getGenericType(),
					campo.get(objeto));
			// An unconvertible value, or null for a primitive field, leaves the field as it was:
			// "ronda":null or "ronda":"abc" keeps the old ronda.
			if (valor == SIN_VALOR || (valor == null && campo.getType().isPrimitive())) {
				continue;
			}
			campo.set(objeto, valor);
		}
	}

	/**
	 * Convierte el valor del JSON al tipo del campo (o del elemento de una lista o array).
	 * actual es el valor que ya tiene el campo: un bean ya creado se rellena en su sitio.
	 */
	private static Object convertirValor(Object valor, Class<?> tipo, Type tipoGenerico, Object actual)
			throws Exception {
		// JSON null arrives as JSONObject.NULL and maps to Java null; the caller then skips
		// primitive fields and sets reference fields to null.
		if (valor == null || valor == JSONObject.NULL) {
			return null;
		}
		if (tipo == String.class) {
			// org.json may return numbers as Double; whole ones are written without a fraction, so
			// 5.0 becomes "5" while 5.5 stays "5.5".
			if (valor instanceof Double && ((Double) valor) == Math.rint((Double) valor)
					&& !Double.isInfinite((Double) valor)) {
				return String.valueOf(((Double) valor).longValue());
			}
			return valor.toString();
		}
		if (tipo == int.class || tipo == Integer.class) {
			Number n = aNumero(valor);
			// intValue narrows without any check: 2.9 truncates to 2, and a long beyond the int
			// range wraps around.
			return n == null ? SIN_VALOR : Integer.valueOf(n.intValue());
		}
		if (tipo == long.class || tipo == Long.class) {
			Number n = aNumero(valor);
			return n == null ? SIN_VALOR : Long.valueOf(n.longValue());
		}
		if (tipo == short.class || tipo == Short.class) {
			Number n = aNumero(valor);
			return n == null ? SIN_VALOR : Short.valueOf(n.shortValue());
		}
		if (tipo == byte.class || tipo == Byte.class) {
			Number n = aNumero(valor);
			return n == null ? SIN_VALOR : Byte.valueOf(n.byteValue());
		}
		if (tipo == double.class || tipo == Double.class) {
			Number n = aNumero(valor);
			return n == null ? SIN_VALOR : Double.valueOf(n.doubleValue());
		}
		if (tipo == float.class || tipo == Float.class) {
			Number n = aNumero(valor);
			return n == null ? SIN_VALOR : Float.valueOf(n.floatValue());
		}
		if (tipo == boolean.class || tipo == Boolean.class) {
			if (valor instanceof Boolean) {
				return valor;
			}
			if (valor instanceof Number) {
				// A number is true when its intValue is non-zero, so 0.5 counts as false.
				return ((Number) valor).intValue() != 0;
			}
			String texto = valor.toString().trim();
			// Text is true only for true, 1 or SI, ignoring case for the words; anything else,
			// including "yes", is false.
			return "true".equalsIgnoreCase(texto) || "1".equals(texto) || "SI".equalsIgnoreCase(texto);
		}
		if (tipo == char.class || tipo == Character.class) {
			String texto = valor.toString();
			// Only the first character is kept, so "abc" gives 'a'.
			return texto.length() == 0 ? SIN_VALOR : Character.valueOf(texto.charAt(0));
		}
		if (tipo.isArray()) {
			if (!(valor instanceof JSONArray)) {
				// A value that is not a JSON array leaves an array field unchanged.
				return SIN_VALOR;
			}
			JSONArray lista = (JSONArray) valor;
			Class<?> tipoElemento = tipo.getComponentType();
			// The new array has the JSON length, and elements that cannot be converted keep the
			// default value, so [1,"x",3] gives {1,0,3} for an int[].
			Object array = Array.newInstance(tipoElemento, lista.length());
			for (int i = 0; i < lista.length(); i++) {
				// The element class is passed as its own generic type, so nested arrays such as
				// int[][] recurse element by element.
				Object elemento = convertirValor(lista.get(i), tipoElemento, tipoElemento, null);
				if (elemento != SIN_VALOR && !(elemento == null && tipoElemento.isPrimitive())) {
					Array.set(array, i, elemento);
				}
			}
			return array;
		}
		if (Collection.class.isAssignableFrom(tipo)) {
			if (!(valor instanceof JSONArray)) {
				return SIN_VALOR;
			}
			JSONArray lista = (JSONArray) valor;
			Type tipoElementoGenerico = Object.class;
			if (tipoGenerico instanceof ParameterizedType) {
				// The field's first type argument gives the element type, such as Casilla3R for
				// List<Casilla3R>; a raw collection keeps Object and stores org.json values as
				// they come.
				tipoElementoGenerico = ((ParameterizedType) tipoGenerico).getActualTypeArguments()[0];
			}
			Class<?> tipoElemento = claseDeTipo(tipoElementoGenerico);
			// Interfaces and abstract types such as List get an ArrayList; concrete types such as
			// ArrayList are created through their no-argument constructor.
			@SuppressWarnings("unchecked")
			Collection<Object> coleccion = tipo.isInterface() || Modifier.isAbstract(tipo.getModifiers())
					? new ArrayList<Object>()
					: (Collection<Object>) nuevaInstancia(tipo);
			for (int i = 0; i < lista.length(); i++) {
				Object elemento = tipoElemento == Object.class ? lista.get(i)
						: convertirValor(lista.get(i), tipoElemento, tipoElementoGenerico, null);
				// Unlike arrays, elements that are null or cannot be converted become null
				// entries, so the list size always matches the JSON array.
				coleccion.add(elemento == SIN_VALOR || elemento == JSONObject.NULL ? null : elemento);
			}
			return coleccion;
		}
		if (valor instanceof JSONObject) {
			// A null bean field gets a new instance, which needs a no-argument constructor;
			// otherwise nuevaInstancia throws NoSuchMethodException.
			Object bean = actual != null ? actual : nuevaInstancia(tipo);
			rellenarObjeto((JSONObject) valor, bean);
			return bean;
		}
		// Anything else, such as a JSON string for a bean field, is ignored and leaves the field
		// unchanged.
		return SIN_VALOR;
	}

	private static Number aNumero(Object valor) {
		if (valor instanceof Number) {
			return (Number) valor;
		}
		if (valor instanceof Boolean) {
			// true and false become 1 and 0, so int flags can receive JSON booleans.
			return ((Boolean) valor) ? 1 : 0;
		}
		String texto = valor.toString().trim();
		if (texto.length() == 0) {
			return null;
		}
		try {
			// Integer text is tried first so large values stay exact; "2.5" falls through to
			// Double, and " 7 " is trimmed to 7.
			return Long.valueOf(texto);
		} catch (NumberFormatException e) {
			try {
				return Double.valueOf(texto);
			} catch (NumberFormatException e2) {
				// Un texto que no es un numero no se guarda en un campo numerico
				return null;
			}
		}
	}

	private static Class<?> claseDeTipo(Type tipo) {
		if (tipo instanceof Class) {
			return (Class<?>) tipo;
		}
		if (tipo instanceof ParameterizedType) {
			// Parameterized types reduce to their raw class, so a List<String> element type gives
			// List.
			return claseDeTipo(((ParameterizedType) tipo).getRawType());
		}
		if (tipo instanceof GenericArrayType) {
			Class<?> componente = claseDeTipo(((GenericArrayType) tipo).getGenericComponentType());
			// A generic array type gives the matching array class by creating an empty array of
			// its component type.
			return Array.newInstance(componente, 0).getClass();
		}
		// Type variables and wildcards fall back to Object, so their elements stay as raw org.json
		// values.
		return Object.class;
	}

	private static Object nuevaInstancia(Class<?> clase) throws Exception {
		Constructor<?> constructor = clase.getDeclaredConstructor();
		// setAccessible allows beans whose no-argument constructor is private or package-private.
		constructor.setAccessible(true);
		return constructor.newInstance();
	}
}
