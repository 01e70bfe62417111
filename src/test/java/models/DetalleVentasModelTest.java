/*
 * Checks the detail-line queries and inserts of DetalleVentasModel against the rows that
 * Datos.reiniciar reloads before each test. The expected values show how a line with no product is
 * labelled and priced. They also show which lines a status or client search reaches, and that a
 * failed insert returns false.
 */
package models;

import static models.Datos.columna;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DetalleVentasModelTest {

    private final DetalleVentasModel modelo = new DetalleVentasModel();

    @BeforeEach
    void datos() throws SQLException {
        Datos.reiniciar();
    }

    @Test
    void lineasPorVentaEstadoYBusqueda() throws SQLException {
        ResultSet rs = modelo.getVentas("1", "", "");
        assertEquals(List.of("P001", "No identificado"), columna(rs, "codigoproducto"));
        assertEquals(List.of("Cafe", "No identificado"), columna(rs, "productonombre"));
        assertEquals(List.of("Bebidas", "Sin categoría"), columna(rs, "categoria"));
        assertEquals(List.of("80.00", "0.00"), columna(rs, "subtotal"));
        assertEquals(List.of("3"), columna(modelo.getVentas("", "2", ""), "id"));
        // C200 is the identity number of sale 2's client, so the search reaches that sale's single
        // line.
        assertEquals(List.of("3"), columna(modelo.getVentas("", "", "C200"), "id"));
    }

    @Test
    void detalleDeUnaVenta() throws SQLException {
        ResultSet rs = modelo.getDetalleVenta("1");
        // A line without a product shows V-RÁPIDA as its code and its own description as its name.
        assertEquals(List.of("P001", "V-RÁPIDA"), columna(rs, "codigoproducto"));
        assertEquals(List.of("Cafe", "Servicio"), columna(rs, "productonombre"));
        // cantidad 0 se muestra 1, y precio 0 el monto de la venta
        assertEquals(List.of("2", "1"), columna(rs, "cantidad"));
        assertEquals(List.of("40.00", "100.00"), columna(rs, "precio"));
        assertEquals(List.of("80.00", "100.00"), columna(rs, "total"));
    }

    @Test
    void insertarLinea() throws SQLException {
        // The quote in the description checks that the value is stored and read back unchanged.
        assertTrue(modelo.insertTabla("detalleventas", new Object[]{"ventaid", "descripcion", "cantidad", "precio"},
                new Object[]{2, "D'Angelo", 1, 12.5}));
        assertEquals(List.of("Te", "D'Angelo"), columna(modelo.getDetalleVenta("2"), "productonombre"));
        // An unknown column is reported as false, not as an exception.
        assertFalse(modelo.insertTabla("detalleventas", new Object[]{"noexiste"}, new Object[]{1}));
    }
}
