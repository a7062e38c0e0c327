/*
 * Starts a test game server, points the app at it through the trivia2.servidor system property,
 * and launches the splash screen under Robolectric. It then follows the first activity the splash
 * starts, prints which screen was reached, and draws that screen's window into
 * target/arranque.png. The server is stopped in the finally block, so an exception anywhere still
 * shuts it down.
 */
package aul.irm.trivia2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import servidorjuego.ServidorJuego;

/**
 * Arranque de la app (no es una prueba: el patron *Test de surefire no la recoge):
 * mvn -B -q test -Dtest=Arranque -Dsurefire.failIfNoSpecifiedTests=false
 * Arranca el servidor de pruebas, abre la pantalla de inicio, sigue a la pantalla que esta abre,
 * dice cual es y guarda una captura en target/arranque.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		ServidorJuego servidor = ServidorJuego.arrancar();
		// Set before any activity is built, so the server URL is already in place when the first
		// screen starts.
		System.setProperty("trivia2.servidor", servidor.getUrl());
		try {
			Activity actividad = Robolectric.buildActivity(PantallaSplash.class).setup().get();
			// La pantalla de inicio espera 1 s antes de abrir la siguiente.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// Null when the splash started nothing during the idled time; in that case the splash
			// itself is reported and captured.
			Intent siguiente = shadowOf(actividad).getNextStartedActivity();
			if (siguiente != null) {
				// Builds the target activity from the class name in the recorded intent and passes
				// that intent on, so its extras reach the new screen.
				actividad = Robolectric.buildActivity(
						Class.forName(siguiente.getComponent().getClassName()).asSubclass(Activity.class),
						siguiente).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("Servidor de pruebas: " + servidor.getUrl());
			System.out.println("Pantalla alcanzada: " + actividad.getClass().getName());

			View raiz = actividad.getWindow().getDecorView();
			// Math.max(..., 1) keeps the bitmap at least 1x1, because createBitmap rejects a zero
			// width or height, which a decor view that was never laid out reports.
			Bitmap captura = Bitmap.createBitmap(Math.max(raiz.getWidth(), 1), Math.max(raiz.getHeight(), 1),
					Bitmap.Config.ARGB_8888);
			raiz.draw(new Canvas(captura));
			File png = new File("target/arranque.png");
			// Creates target/ when it is missing; the result is ignored because mkdirs also
			// returns false when the directory already exists.
			png.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(png)) {
				captura.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Captura: " + png.getAbsolutePath());
		} finally {
			servidor.parar();
		}
	}
}
