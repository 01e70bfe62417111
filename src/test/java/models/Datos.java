/*
 * Shared fixtures for the model tests. reiniciar empties six tables and reloads fixed rows with
 * known ids, so every expected value in the tests can be traced back to these rows. valor reads a
 * single cell straight from the database. columna collects one column from a result set, and it
 * rewinds first, so one query can be checked column by column.
 */
package models;

import config.DBManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Datos de prueba comunes: cada clase de pruebas vacía las tablas y las vuelve a llenar antes de cada prueba.
 */
final class Datos {

    static void reiniciar() throws SQLException {
        try (Connection con = DBManager.getConexion(); Statement st = con.createStatement()) {
            for (String tabla : new String[]{"detalleventas", "ventas", "productos", "productoscategoria", "clientes", "usuarios"}) {
                st.execute("TRUNCATE TABLE " + tabla);
            }
            // Ana's second surname is NULL, and the tests expect a double space in her formatted
            // name, "Ana Lopez  (ana) ".
            st.execute("INSERT INTO usuarios (id, nombre, apellido1, apellido2, usuario, cedula) VALUES "
                    + "(1, 'Ana', 'Lopez', NULL, 'ana', 'U1'), (2, 'Beto', 'Ruiz', 'Gil', 'beto', 'U2')");
            st.execute("INSERT INTO clientes (id, nombre, apellido1, apellido2, cedula) VALUES "
                    + "(1, 'Carla', 'Mena', NULL, 'C100'), (2, 'Dario', 'Sosa', 'Vega', 'C200')");
            st.execute("INSERT INTO productoscategoria (id, categoria) VALUES (1, 'Bebidas')");
            st.execute("INSERT INTO productos (id, codigounicoproducto, nombre, categoriaid, stockactual) VALUES "
                    + "(1, 'P001', 'Cafe', 1, 10), (2, 'P002', 'Te', 1, 5)");
            // 1 por confirmar, 2 vendida, 3 cancelada; la venta 3 no tiene cliente ni vendedor
            st.execute("INSERT INTO ventas (id, clientesid, usuarioatiendeid, usuarioregistroid, estatusventasid, monto, fecharegistro) VALUES "
                    + "(1, 1, 1, 2, 1, 100, '2026-01-10 10:00:00'), (2, 2, 2, 2, 2, 50, '2026-01-10 23:30:00'), "
                    + "(3, NULL, NULL, NULL, 2, 30, '2026-01-11 08:00:00'), (4, 1, 1, 1, 3, 20, '2026-01-09 12:00:00'), "
                    + "(5, 2, 2, 2, 1, 10, '2025-12-01 09:00:00')");
            // la línea 2 es una venta rápida sin producto; la 4 no tiene venta
            st.execute("INSERT INTO detalleventas (id, ventaid, productoid, descripcion, cantidad, precio) VALUES "
                    + "(1, 1, 1, NULL, 2, 40), (2, 1, NULL, 'Servicio', 0, 0), (3, 2, 2, NULL, 3, 10), (4, 99, 2, NULL, 4, 10)");
        }
    }

    /**
     * Returns the first column of the first row as text, or null when the query yields no rows.
     */
    static String valor(String sql) throws SQLException {
        try (Connection con = DBManager.getConexion(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * The cursor is rewound before reading, so the tests can call this several times on the same
     * ResultSet. JDBC throws SQLException from beforeFirst on a TYPE_FORWARD_ONLY result set, so
     * the models must return scrollable ones.
     */
    static List<String> columna(ResultSet rs, String nombre) throws SQLException {
        List<String> valores = new ArrayList<>();
        rs.beforeFirst();
        while (rs.next()) {
            valores.add(rs.getString(nombre));
        }
        return valores;
    }
}
