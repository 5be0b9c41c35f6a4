/*
 * Checks that a score added to DatosUsuariosNoel is read by a new instance only after guardar, and
 * that a later score replaces the kept one only when it is lower: after 50, a 70 leaves 50 and a
 * 30 replaces it.
 */
package com.privonex.xmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatosUsuariosNoelTest {
	@Test
	public void progressIsSavedAndKeepsTheBestScore() throws FileNotFoundException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DatosUsuariosNoel datos = new DatosUsuariosNoel(Device.context());
		assertFalse(datos.obtenerNivelesPasados(2).get(3));
		datos.addScore(2, 3, 50);
		datos.guardar();
		datos = new DatosUsuariosNoel(Device.context());
		assertTrue(datos.obtenerNivelesPasados(2).get(3));
		assertEquals(50, datos.obtenerPuntuacion(2, 3));
		datos.addScore(2, 3, 70);
		assertEquals(50, datos.obtenerPuntuacion(2, 3));
		datos.addScore(2, 3, 30);
		datos.guardar();
		assertEquals(30, new DatosUsuariosNoel(Device.context()).obtenerPuntuacion(2, 3));
		// With only level 3 of world 2 scored, the world's score is that level's 30.
		assertEquals(30, datos.puntuacionMundo(2));
	}
}
