/*
 * Records one sale from start to finish and prints its lines, its final state and the day's
 * totals. The sale is first inserted with amount 0 and status 1, and its id is read back with
 * getIdVenta. Two detail lines are added under that id, and the amount is summed from the totals
 * the detail query returns. The sale is then updated to status 2 with that amount and read back,
 * and the day's count and amount are printed. Every insert or update that returns false stops the
 * run through comprobar.
 */
import helpers.reutilizacion.RSObjectArray;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import models.DetalleVentasModel;
import models.VentasModel;

/**
 * Ejemplo de uso de la biblioteca, como lo haría una pantalla de ventas:
 * registra una venta con dos líneas, la marca vendida y muestra el total del día.
 */
public class Ejemplo {

    public static void main(String[] args) throws SQLException {
        VentasModel ventas = new VentasModel();
        DetalleVentasModel detalles = new DetalleVentasModel();
        // This pattern produces the same text form as the fecharegistro values in the test data,
        // and the same string serves as both the registration time and the confirmation time.
        String ahora = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

        // The amount starts at 0 because it is only known once the lines exist. Status 1 is what
        // the test data marks as awaiting confirmation.
        comprobar(ventas.insertTabla("ventas", new Object[]{"monto", "fecharegistro", "estatusventasid"}, new Object[]{0, ahora, 1}));
        ResultSet id = ventas.getIdVenta();
        // A JDBC cursor starts before the first row, so next() must come before getInt(1) reads
        // the first column.
        id.next();
        int ventaId = id.getInt(1);
        System.out.println("Venta nueva: " + ventaId);

        Object[] columnas = {"ventaid", "descripcion", "cantidad", "precio"};
        comprobar(detalles.insertTabla("detalleventas", columnas, new Object[]{ventaId, "Café molido", 2, 4.5}));
        comprobar(detalles.insertTabla("detalleventas", columnas, new Object[]{ventaId, "Pan dulce", 3, 1.2}));
        // This accumulates the query's total column, which the detail tests show as quantity times
        // price, so here 2 × 4.5 + 3 × 1.2 = 9.00 + 3.60 = 12.6.
        double monto = 0;
        ResultSet lineas = detalles.getDetalleVenta(String.valueOf(ventaId));
        while (lineas.next()) {
            System.out.println("  " + lineas.getString("productonombre") + " x" + lineas.getInt("cantidad")
                    + " a " + lineas.getString("precio") + " = " + lineas.getString("total"));
            monto += lineas.getDouble("total");
        }

        RSObjectArray parametros = new RSObjectArray();
        // Status 2 is the sold state in the test data, and the amount overwrites the 0 stored at
        // insertion.
        parametros.setValue("estatusventasid", 2);
        parametros.setValue("usuariomarcovendidaid", 1); // el cajero que confirma
        parametros.setValue("fechamarcovendida", ahora);
        parametros.setValue("descuento", 0);
        parametros.setValue("monto", monto);
        comprobar(ventas.getUpdateEstatusAtendida(ventaId, parametros));
        // The empty status and search arguments leave only the id as a filter.
        ResultSet venta = ventas.getVentas(String.valueOf(ventaId), "", "");
        venta.next();
        System.out.println("Venta " + venta.getInt("id") + ": " + venta.getString("nombrecliente") + ", "
                + venta.getString("estatusventa") + ", monto " + venta.getString("monto"));

        // LocalDate.toString gives yyyy-MM-dd, and the same day is used as both ends; the tests
        // show that the last day counts in full, up to 23:30.
        String hoy = LocalDate.now().toString();
        // An empty status argument counts sales in every status, so this includes the sale just
        // confirmed.
        ResultSet total = ventas.getVentasPorRangoDefecha("", hoy, hoy);
        total.next();
        System.out.println("Hoy: " + total.getInt("totalVentas") + " ventas, " + total.getString("montoTotal"));
    }

    /**
     * Turns a false result from the models into an exception, so the run stops at the first step
     * that fails.
     */
    private static void comprobar(boolean hecho) {
        if (!hecho) {
            throw new IllegalStateException("La operación falló: ver el registro");
        }
    }
}
