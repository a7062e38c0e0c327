/*
 * Verifies the splash destination twice in one test: first with no user stored, then after a guest
 * login, so the second check depends on the user the first part left saved.
 */
package aul.irm.trivia2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;

import android.content.Intent;
import android.os.Looper;
import aul.irm.trivia2.login.PantallaInicial;

/** J1: el arranque lleva a la pantalla inicial sin usuario guardado y a la principal con uno. */
public class InicioTest extends Escenario {

	private String pantallaTrasSplash() {
		PantallaSplash splash = abrir(PantallaSplash.class);
		// One second of idle main looper has to cover the splash delay; if nothing has started by
		// then, i is null and the next line throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent i = shadowOf(splash).getNextStartedActivity();
		return i.getComponent().getClassName();
	}

	@Test
	public void sinUsuarioVaALaInicialYConUnoALaPrincipal() {
		assertEquals(PantallaInicial.class.getName(), pantallaTrasSplash());
		entrarComoInvitado();
		assertEquals(PantallaPrincipal.class.getName(), pantallaTrasSplash());
	}
}
