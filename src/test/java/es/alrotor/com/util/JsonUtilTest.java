package es.alrotor.com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import es.alrotor.com.modelo.ItemLista;
import es.alrotor.com.modelo.Usuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

	@Test
	public void creaLosAnunciosYUsuariosDelJson() {
		ItemLista[] anuncios = (ItemLista[]) JsonUtil.crearObjetoDesdeJson(ItemLista.class,
				"[{\"codigo\":3,\"nombre\":\"Sofá\",\"precio\":\"150\",\"zona\":\"Marín\",\"nuevo\":1,\"mas\":1,\"foto_uno\":\"a3_1\"},"
				+ "{\"codigo\":4,\"nombre\":\"Busco bici\",\"demanda\":1}]");
		assertEquals(2, anuncios.length);
		assertEquals(3, anuncios[0].getCodigo());
		assertEquals("Sofá", anuncios[0].getNombre());
		assertEquals("Marín", anuncios[0].getZona());
		assertEquals("a3_1", anuncios[0].getImagenUno());
		assertTrue(anuncios[0].getNuevo() && anuncios[0].getMas() && !anuncios[0].getDemanda());
		assertTrue(anuncios[1].getDemanda() && !anuncios[1].getNuevo() && !anuncios[1].getMas());

		Usuario[] usuarios = (Usuario[]) JsonUtil.crearObjetoDesdeJson(Usuario.class,
				" [{\"codigo\":2,\"nombre\":\"Ana\",\"telefono\":\"986111222\"}] ");
		assertEquals(1, usuarios.length);
		assertEquals("Ana", usuarios[0].getNombre());
		assertEquals("986111222", usuarios[0].getTelefono());
		assertNull(usuarios[0].getInactivo());
	}

	@Test
	public void unJsonQueNoEsUnArrayDaNull() {
		assertNull(JsonUtil.crearObjetoDesdeJson(ItemLista.class, "{\"error\":\"El anuncio no existe\"}"));
		assertNull(JsonUtil.crearObjetoDesdeJson(Usuario.class, null));
	}
}
