/*
 * Checks the sale queries, status changes, deletion and insert of VentasModel against the fixed
 * rows loaded by Datos.reiniciar. Each expected figure is worked out from those rows: which sales
 * fall into a date range, status or search, how missing clients and users are named, and how stock
 * returns when a sale is deleted. primera asserts that a row exists and leaves the cursor on it.
 * columna rewinds the cursor, so one ResultSet can be checked column by column.
 */
package models;

import static models.Datos.columna;
import static models.Datos.valor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import helpers.reutilizacion.RSObjectArray;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VentasModelTest {

    private final VentasModel modelo = new VentasModel();

    @BeforeEach
    void datos() throws SQLException {
        Datos.reiniciar();
    }

    /**
     * Fails the test when the query returns no rows; otherwise the cursor is left on the first row
     * for reading.
     */
    private ResultSet primera(ResultSet rs) throws SQLException {
        assertTrue(rs.next());
        return rs;
    }

    @Test
    void ventasPorRangoDeFecha() throws SQLException {
        // From the 9th to the 10th, sales 1 (100), 2 (50) and 4 (20) give 170 across 3 sales. The
        // empty status includes cancelled sale 4, and sale 3 on the 11th is left out.
        ResultSet rs = primera(modelo.getVentasPorRangoDefecha("", "2026-01-09", "2026-01-10"));
        assertEquals(170.0, rs.getDouble("montoTotal"));
        assertEquals(3, rs.getInt("totalVentas"));
        // el último día entra entero (23:30) y la venta del día siguiente no
        rs = primera(modelo.getVentasPorRangoDefecha("2", "2026-01-10", "2026-01-10"));
        assertEquals(50.0, rs.getDouble("montoTotal"));
        assertEquals(1, rs.getInt("totalVentas"));
        // A range with no sales still returns one row, with the amount as "0.0" rather than NULL
        // and a count of 0.
        rs = primera(modelo.getVentasPorRangoDefecha("", "2025-01-01", "2025-01-02"));
        assertEquals("0.0", rs.getString("montoTotal"));
        assertEquals(0, rs.getInt("totalVentas"));
    }

    @Test
    void ventasPorVendedorCuentaSoloElEstado() throws SQLException {
        // Ana tiene una venta por confirmar y una cancelada; Beto ninguna por confirmar en el rango
        ResultSet rs = modelo.getVentasPorVendedor("1", "2026-01-09", "2026-01-11");
        // The first argument is the status. Ana's cancelled sale 4 does not count, and sale 3 has
        // no seller.
        assertEquals(List.of("Ana Lopez"), columna(rs, "nombreempleado"));
        assertEquals(List.of("1"), columna(rs, "total_ventas"));
    }

    @Test
    void listarVentasPorRangoDeFecha() throws SQLException {
        // On the 10th, sales 1 and 2 are listed. Names join first name, both surnames and the
        // identity number, so a NULL second surname leaves two spaces.
        ResultSet rs = modelo.getListarVentasPorRangoDefecha("", "2026-01-10", "2026-01-10");
        assertEquals(List.of("1", "2"), columna(rs, "id"));
        assertEquals(List.of("Carla Mena  (NUIP.C100)", "Dario Sosa Vega (NUIP.C200)"), columna(rs, "nombrecliente"));
        assertEquals(List.of("Ana Lopez  (ana) ", "Beto Ruiz Gil (beto) "), columna(rs, "atendida"));
        // total_monto is the range total, 100 + 50 = 150.00, repeated on every row rather than
        // each sale's own amount.
        assertEquals(List.of("150.00", "150.00"), columna(rs, "total_monto"));
        rs = modelo.getListarVentasPorRangoDefecha("2", "2026-01-10", "2026-01-10");
        assertEquals(List.of("2"), columna(rs, "id"));
        // With status 2, only sale 2 is in range, so the total drops to 50.00.
        assertEquals(List.of("50.00"), columna(rs, "total_monto"));
    }

    @Test
    void ventasPorIdEstadoYBusqueda() throws SQLException {
        ResultSet rs = primera(modelo.getVentas("1", "", ""));
        assertEquals("Carla Mena  (NUIP.C100)", rs.getString("nombrecliente"));
        assertEquals("Ana Lopez  (ana) ", rs.getString("atendida"));
        // Sale 1 was registered by user 2, so Beto appears here, not Ana, who attended it.
        assertEquals("Beto Ruiz Gil (beto) ", rs.getString("usuarioregistro"));
        assertEquals("Por confirmar", rs.getString("estatusventa"));
        rs = primera(modelo.getVentas("3", "", ""));
        // Sale 3 has a NULL client and a NULL attendant, so placeholder labels replace both names.
        assertEquals("Clientes Varios", rs.getString("nombrecliente"));
        assertEquals("No identificado", rs.getString("atendida"));
        assertEquals("Vendida", rs.getString("estatusventa"));
        assertEquals(List.of("2", "3"), columna(modelo.getVentas("", "2", ""), "id"));
        // Dario also has sale 2, but the status 1 filter leaves only sale 5.
        assertEquals(List.of("5"), columna(modelo.getVentas("", "1", "Dario"), "id"));
        // The search on C100 ignores status, so it returns both Carla's pending sale 1 and her
        // cancelled sale 4.
        assertEquals(List.of("1", "4"), columna(modelo.getVentas("", "", "C100"), "id"));
    }

    @Test
    void ventasTotal() throws SQLException {
        // A null filter and an empty filter both count all 5 sales.
        assertEquals(5, primera(modelo.getVentasTotal(null, null)).getInt("total"));
        assertEquals(5, primera(modelo.getVentasTotal("", "")).getInt("total"));
        assertEquals(2, primera(modelo.getVentasTotal("2", null)).getInt("total"));
        // Status 1 covers sales 1 and 5, and the second argument narrows them to one.
        assertEquals(1, primera(modelo.getVentasTotal("1", "1")).getInt("total"));
    }

    @Test
    void idVenta() throws SQLException {
        // The data's highest id is 5, and the test expects that value.
        assertEquals(5, primera(modelo.getIdVenta()).getInt(1));
    }

    @Test
    void ventasPorConfirmarCliente() throws SQLException {
        assertEquals(List.of("5"), columna(modelo.getVentasPorConfirmarCliente("2"), "id"));
        // Both sales in status 1 appear when no client is given; client 2 owns only sale 5.
        assertEquals(List.of("1", "5"), columna(modelo.getVentasPorConfirmarCliente(""), "id"));
    }

    @Test
    void marcarVendida() throws SQLException {
        RSObjectArray parametros = new RSObjectArray();
        parametros.setValue("estatusventasid", 2);
        parametros.setValue("usuariomarcovendidaid", 2);
        parametros.setValue("fechamarcovendida", "2026-01-12 09:00:00");
        parametros.setValue("descuento", 5);
        parametros.setValue("monto", 95);
        // Only sale 1 changes; sale 5 is read back afterwards to check that its status and amount
        // are untouched.
        assertTrue(modelo.getUpdateEstatusAtendida(1, parametros));
        ResultSet rs = primera(modelo.getVentas("1", "", ""));
        assertEquals("Vendida", rs.getString("estatusventa"));
        assertEquals("Beto Ruiz Gil (beto) ", rs.getString("usuarioconfirmo"));
        // The stored datetime comes back as text with a trailing ".0".
        assertEquals("2026-01-12 09:00:00.0", rs.getString("fechamarcovendida"));
        assertEquals(5.0, rs.getDouble("descuento"));
        assertEquals(95.0, rs.getDouble("monto"));
        rs = primera(modelo.getVentas("5", "", ""));
        assertEquals("Por confirmar", rs.getString("estatusventa"));
        assertEquals(10.0, rs.getDouble("monto"));
    }

    @Test
    void cancelar() throws SQLException {
        RSObjectArray parametros = new RSObjectArray();
        parametros.setValue("estatusventasid", 3);
        parametros.setValue("usuariocanceloid", 1);
        parametros.setValue("fechacancelo", "2026-01-12 18:00:00");
        // Only sale 5 is cancelled, and the final check confirms that sale 1 keeps its pending
        // status.
        assertTrue(modelo.getUpdateEstatusCancelada(5, parametros));
        ResultSet rs = primera(modelo.getVentas("5", "", ""));
        assertEquals("Cancelada", rs.getString("estatusventa"));
        assertEquals("Ana Lopez  (ana) ", rs.getString("usuariocancelo"));
        assertEquals("2026-01-12 18:00:00.0", rs.getString("fechacancelo"));
        assertEquals("Por confirmar", primera(modelo.getVentas("1", "", "")).getString("estatusventa"));
    }

    @Test
    void eliminarVentaDevuelveStock() throws SQLException {
        // Sale 1 had 2 units of product 1 and a line with no product, so stock goes from 10 to 12.
        // Its lines are removed and the sale count falls from 5 to 4.
        assertTrue(modelo.deleteVenta("1"));
        assertEquals("12", valor("SELECT stockactual FROM productos WHERE id = 1"));
        assertEquals("0", valor("SELECT COUNT(*) FROM detalleventas WHERE ventaid = 1"));
        assertEquals(4, primera(modelo.getVentasTotal("", "")).getInt("total"));
        // la venta 99 no existe: su línea suelta y el stock quedan como estaban
        assertFalse(modelo.deleteVenta("99"));
        assertEquals("5", valor("SELECT stockactual FROM productos WHERE id = 2"));
        assertEquals("1", valor("SELECT COUNT(*) FROM detalleventas WHERE ventaid = 99"));
    }

    @Test
    void insertarVenta() throws SQLException {
        assertTrue(modelo.insertTabla("ventas", new Object[]{"clientesid", "monto", "fecharegistro", "estatusventasid"},
                new Object[]{2, 75.5, "2026-01-12 10:00:00", 1}));
        // The new sale is expected under id 6, the next id after the 5 loaded rows.
        ResultSet rs = primera(modelo.getVentas("6", "", ""));
        assertEquals("Dario Sosa Vega (NUIP.C200)", rs.getString("nombrecliente"));
        assertEquals(75.5, rs.getDouble("monto"));
        // insertTabla takes the table name as an argument, so the sales model can also write
        // detail lines.
        assertTrue(modelo.insertTabla("detalleventas", new Object[]{"ventaid", "descripcion"}, new Object[]{6, "D'Angelo"}));
        assertEquals("D'Angelo", valor("SELECT descripcion FROM detalleventas WHERE ventaid = 6"));
        assertFalse(modelo.insertTabla("ventas", new Object[]{"noexiste"}, new Object[]{1}));
    }
}
