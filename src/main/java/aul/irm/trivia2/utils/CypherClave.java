/*
 * Reuses all of Cypher's encryption and hex handling through the protected constructor and changes
 * only the key and IV, so data encrypted with one class does not decrypt correctly with the other.
 */
package aul.irm.trivia2.utils;

import java.nio.charset.StandardCharsets;

/**
 * Cifrado AES de las claves de los usuarios y de los ficheros privados del juego, con una clave
 * propia. Es determinista: el mismo texto da siempre el mismo hexadecimal, que es lo que compara
 * el servidor.
 */
public class CypherClave extends Cypher {

	private static final byte[] CLAVE = "cLv9Usr#Tq3Wf7Rn".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] IV = "Zk4#Mb8xQe1Yt6Gd".getBytes(StandardCharsets.US_ASCII);

	public CypherClave() {
		super(CLAVE, IV);
	}
}
