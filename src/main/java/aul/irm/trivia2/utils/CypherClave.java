package aul.irm.trivia2.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifrado AES de las claves de los usuarios y de los ficheros privados del juego. Es
 * determinista: el mismo texto da siempre el mismo hexadecimal, que es lo que compara el servidor.
 */
public class CypherClave {

	private static final String TRANSFORMACION = "AES/CBC/PKCS5Padding";
	private static final byte[] CLAVE = "cLv9Usr#Tq3Wf7Rn".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] IV = "Zk4#Mb8xQe1Yt6Gd".getBytes(StandardCharsets.US_ASCII);

	private final SecretKeySpec clave;
	private final IvParameterSpec iv;

	public CypherClave() {
		this.clave = new SecretKeySpec(CLAVE, "AES");
		this.iv = new IvParameterSpec(IV);
	}

	/**
	 * Cifra el texto (UTF-8).
	 */
	public byte[] encrypt(String texto) throws Exception {
		if (texto == null) {
			throw new Exception("Cadena nula");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMACION);
		cipher.init(Cipher.ENCRYPT_MODE, clave, iv);
		return cipher.doFinal(texto.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Descifra el texto en hexadecimal que dio bytesToHex(encrypt(...)); devuelve los bytes UTF-8
	 * del texto original.
	 */
	public byte[] decrypt(String hex) throws Exception {
		if (hex == null || hex.trim().length() == 0) {
			throw new Exception("Cadena vacia");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMACION);
		cipher.init(Cipher.DECRYPT_MODE, clave, iv);
		return cipher.doFinal(hexToBytes(hex.trim()));
	}

	public static String bytesToHex(byte[] datos) {
		if (datos == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(datos.length * 2);
		for (byte b : datos) {
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	private static byte[] hexToBytes(String hex) throws Exception {
		if (hex.length() % 2 != 0) {
			throw new Exception("Hexadecimal no valido");
		}
		byte[] datos = new byte[hex.length() / 2];
		for (int i = 0; i < datos.length; i++) {
			int alto = Character.digit(hex.charAt(2 * i), 16);
			int bajo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (alto < 0 || bajo < 0) {
				throw new Exception("Hexadecimal no valido");
			}
			datos[i] = (byte) ((alto << 4) | bajo);
		}
		return datos;
	}
}
