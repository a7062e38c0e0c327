/*
 * Encrypts with AES in CBC mode and PKCS5 padding, using a key and IV fixed when the object is
 * built. encrypt turns UTF-8 text into raw cipher bytes, bytesToHex turns those bytes into
 * lowercase hex for transport, and decrypt takes that hex back through hexToBytes to the original
 * UTF-8 bytes. Every call creates its own Cipher, so no cipher state is kept between calls.
 * Subclasses only supply a different key and IV through the protected constructor. With a fixed
 * IV, the same text always produces the same output.
 */
package aul.irm.trivia2.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifrado AES del trafico con el servidor de juego: el cuerpo de cada peticion y de cada
 * respuesta es el texto cifrado en hexadecimal. Solo usa javax.crypto, sin clases de Android.
 */
public class Cypher {

	private static final String TRANSFORMACION = "AES/CBC/PKCS5Padding";
	/**
	 * AES/CBC accepts a 16, 24 or 32 byte key and needs a 16-byte IV; other lengths make
	 * cipher.init throw.
	 */
	private static final byte[] CLAVE = "tRv2SrvJ#q8Lm4Xz".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] IV = "Pq7#Wd2nHs9KvB3m".getBytes(StandardCharsets.US_ASCII);

	private final SecretKeySpec clave;
	private final IvParameterSpec iv;

	public Cypher() {
		this(CLAVE, IV);
	}

	/**
	 * Cifrado con otra clave y otro vector (CypherClave).
	 */
	protected Cypher(byte[] clave, byte[] iv) {
		// SecretKeySpec does not check the AES key length, so a wrong length only fails later, in
		// cipher.init inside encrypt or decrypt.
		this.clave = new SecretKeySpec(clave, "AES");
		this.iv = new IvParameterSpec(iv);
	}

	/**
	 * Cifra el texto (UTF-8).
	 */
	public byte[] encrypt(String texto) throws Exception {
		// Null is refused before any crypto work, but empty text is accepted. Padding always adds
		// bytes: "" gives 16 bytes (32 hex digits), and a 16-byte text gives 32 bytes.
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
		// Surrounding whitespace is trimmed, so input with a trailing newline still decodes. A
		// wrong key or damaged data usually fails in doFinal with a padding error.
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
			// Each byte becomes two lowercase hex digits, high nibble first; the 0xF mask drops
			// sign extension, so byte -1 gives "ff".
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	private static byte[] hexToBytes(String hex) throws Exception {
		// An odd length cannot be split into byte pairs: "abc" is refused here instead of losing
		// its last digit.
		if (hex.length() % 2 != 0) {
			throw new Exception("Hexadecimal no valido");
		}
		byte[] datos = new byte[hex.length() / 2];
		for (int i = 0; i < datos.length; i++) {
			// Character.digit accepts upper and lower case, so "FF" and "ff" both give byte 0xFF;
			// any other character returns -1 and is refused.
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
