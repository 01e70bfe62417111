/*
 * Reads sale detail lines and inserts rows into a named table, using connections from DBManager.
 * getVentas lists detail lines joined with their sale, product, category, customer and attending
 * user, adding optional filters as bound parameters. getDetalleVenta returns the lines of one
 * sale, with fallbacks for lines that have no product. Both queries copy their rows into a
 * CachedRowSet before the connection closes, and they log an SQLException and return null.
 */
package models;

import config.DBManager;

import helpers.reutilizacion.General;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

public class DetalleVentasModel {

    /**
     * All three arguments must be non-null, since equals is called on each; an empty string skips
     * that filter.
     */
    public ResultSet getVentas(String ventasid, String tab, String filtro) {

        // WHERE 1=1 lets each optional condition below be appended with a leading AND.
        String sql = "SELECT DT.id, "
                + " COALESCE(DT.cantidad, 0)          AS cantidad, "
                + " COALESCE(DT.precio, 0)            AS precio, "
                + "(COALESCE(DT.cantidad,0) * COALESCE(DT.precio,0)) AS subtotal, "
                + "IFNULL(PRO.codigounicoproducto, 'No identificado') AS codigoproducto, "
                + "IFNULL(PRO.nombre, 'No identificado') AS productonombre, "
                + "IFNULL(CAT.categoria, 'Sin categoría') AS categoria, "
                + "IFNULL(CONCAT(C.nombre, ' ', C.apellido1, ' ', IFNULL(C.apellido2, ''), ' (NUIP.', C.cedula, ')'), 'Clientes Varios') AS nombrecliente, "
                + "IFNULL((SELECT CONCAT(US.nombre,' ',US.apellido1,' ',IFNULL(US.apellido2,''),' (',US.usuario,') ') "
                + "        FROM usuarios US WHERE US.id=VT.usuarioatiendeid),'No identificado') AS atendida, "
                + "IFNULL(C.cedula, '') AS NUIP, "
                + "VT.fecharegistro AS fechaventa "
                + "FROM detalleventas DT "
                + "INNER JOIN ventas VT ON VT.id = DT.ventaid "
                + "LEFT JOIN productos PRO ON PRO.id = DT.productoid "
                + "LEFT JOIN productoscategoria CAT ON CAT.id = PRO.categoriaid "
                + "LEFT JOIN clientes C ON C.id = VT.clientesid "
                + "WHERE 1=1 ";

        // Values bound to the placeholders, in order of appearance
        List<String> params = new ArrayList<>();
        if (!ventasid.equals("")) {
            sql += "AND VT.id=? ";
            params.add(ventasid);
        }
        if (!tab.equals("")) {
            sql += "AND VT.estatusventasid=? ";
            params.add(tab);
        }
        // Wrapping the query as a derived table lets the text filter use the aliases
        // nombrecliente, atendida and NUIP, which the defining SELECT's own WHERE cannot
        // reference.
        sql = "SELECT * FROM (" + sql + ") AS TF WHERE 1=1 ";
        if (!filtro.equals("")) {
            // Each placeholder needs its own value, so the pattern is added three times; filtro
            // "ana" binds "%ana%" to all three.
            sql += " AND (TF.nombrecliente LIKE ? OR  TF.atendida LIKE ? OR TF.NUIP LIKE ?) ";
            params.add("%" + filtro + "%");
            params.add("%" + filtro + "%");
            params.add("%" + filtro + "%");
        }
        try (Connection con = DBManager.getConexion(); PreparedStatement pst = con.prepareStatement(sql);) {
            for (int i = 0; i < params.size(); i++) {
                pst.setString(i + 1, params.get(i));
            }
            try (ResultSet rs = pst.executeQuery();) {
                // The disconnected copy stays readable after try-with-resources closes the
                // statement and connection.
                CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
                crs.populate(rs);
                return crs;
            }
        } catch (SQLException ex) {
            Logger.getLogger(DetalleVentasModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    public ResultSet getDetalleVenta(String ventaid) {
        // Zero quantity or price falls back to the sale amount, so cantidad 0 and precio 0 with
        // monto 50 give cantidad 1, precio 50, total 50. If no product matches, the code is
        // V-RÁPIDA and the name is the line's descripcion.
        String sql = "SELECT "
                + "DT.id, "
                + "IFNULL((SELECT PRO.codigounicoproducto "
                + " FROM productos PRO "
                + " WHERE PRO.id=DT.productoid), 'V-RÁPIDA') AS codigoproducto, "
                + "IFNULL((SELECT PRO.nombre "
                + " FROM productos PRO "
                + " WHERE PRO.id=DT.productoid), DT.descripcion) AS productonombre, "
                + "IF(DT.cantidad = 0, 1, DT.cantidad) AS cantidad, "
                + "IF(DT.precio = 0, VT.monto, DT.precio) AS precio, "
                + "IF((DT.cantidad * DT.precio) = 0, VT.monto, (DT.cantidad * DT.precio)) AS total "
                + "FROM detalleventas DT "
                + "INNER JOIN ventas VT ON VT.id = DT.ventaid "
                + "WHERE DT.ventaid = ?";
        try (Connection con = DBManager.getConexion(); PreparedStatement pst = con.prepareStatement(sql);) {
            pst.setString(1, ventaid);
            try (ResultSet rs = pst.executeQuery();) {
                CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
                crs.populate(rs);
                return crs;
            }
        } catch (SQLException ex) {
            Logger.getLogger(DetalleVentasModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    public boolean insertTabla(String table, Object Columnas[], Object Valores[]) {
        StringBuilder columnas = new StringBuilder();
        StringBuilder marcadores = new StringBuilder();
        // Columnas {"ventaid","productoid"} yields "(ventaid, productoid) VALUES (?, ?)".
        for (int i = 0; i < Columnas.length; i++) {
            if (i > 0) {
                columnas.append(", ");
                marcadores.append(", ");
            }
            columnas.append(Columnas[i]);
            marcadores.append("?");
        }
        String sql = "INSERT INTO " + table + " (" + columnas + ") VALUES (" + marcadores + ")";
        try (Connection con = DBManager.getConexion(); PreparedStatement pst = con.prepareStatement(sql);) {
            // Valores must match Columnas in count and order, because value i is bound to the i-th
            // marker.
            for (int i = 0; i < Valores.length; i++) {
                pst.setObject(i + 1, Valores[i]);
            }
            // Returns true once the update completes without an SQLException; otherwise the error
            // is logged and false is returned.
            pst.executeUpdate();
            pst.close();
            return true;
        } catch (SQLException ex) {
            Logger.getLogger(DetalleVentasModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

}
