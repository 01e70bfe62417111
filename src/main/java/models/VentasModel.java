/*
 * Runs the sales queries and updates over JDBC. Each method opens its own connection through
 * DBManager.getConexion and builds a SQL string in which optional filters add '?' placeholders. It
 * then binds values in the same order those placeholders were appended. Query results are copied
 * into a CachedRowSet, so callers can still scroll them after the connection, statement and
 * ResultSet close. No state is kept between calls. On SQLException, query methods return null and
 * write methods return false, so callers must check for these before reading.
 */
package models;

import config.DBManager;

import helpers.reutilizacion.General;
import helpers.reutilizacion.RSObjectArray;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

public class VentasModel {

    /**
     * Returns one row with the summed amount and the number of sales whose fecharegistro falls in
     * the range, optionally narrowed to one status. tab must not be null, and an empty tab means
     * all statuses.
     */
    public ResultSet getVentasPorRangoDefecha(String tab, String fecha1, String fecha2) {
        // An aggregate without GROUP BY always yields exactly one row. When no sale matches, SUM
        // is NULL, so IFNULL turns montoTotal into '0.0' while totalVentas is 0.
        String sql = "SELECT IFNULL((SUM(monto)),'0.0') as montoTotal, COUNT(*)AS totalVentas "
                + "FROM ventas VT  "
                + "WHERE fecharegistro BETWEEN ? AND ?";
        if (!tab.equals("")) {
            // Appended only for a non-empty tab, which makes it the third placeholder, bound below
            // under the same test.
            sql += " AND VT.estatusventasid=?";
        }
        try (Connection con = DBManager.getConexion();
                PreparedStatement pst = con.prepareStatement(sql)) { // usar PreparedStatement

            pst.setString(1, fecha1);
            // fecha2 is expected as a bare date; adding the last second of that day lets the
            // inclusive BETWEEN take in sales timed anywhere on the end date, not just up to its
            // first moment.
            pst.setString(2, fecha2 + " 23:59:59");
            if (!tab.equals("")) {
                pst.setString(3, tab);
            }

            try (ResultSet rs = pst.executeQuery()) {
                // Crear un CachedRowSet para desconectar los datos
                CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
                crs.populate(rs); // llenar con los datos del ResultSet
                return crs;        // devuelve los datos aunque ya esté cerrado
            }
        } catch (SQLException ex) {
            // Failures are logged and turned into a null return, so the caller sees no exception.
            Logger.getLogger(VentasModel.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Lists each employee who attended at least one sale of status tab in the range, with full
     * name, cedula and that count; tab is always bound here, so it is required.
     */
    public ResultSet getVentasPorVendedor(String tab, String fecha1, String fecha2) {
        // Sales of other statuses still join in but add 0, and HAVING then drops employees whose
        // count stays 0; an employee with three sales in the range, two of them of status tab,
        // gets total_ventas 2.
        String sql = "SELECT "
                + " CONCAT(US.nombre, ' ', US.apellido1) AS nombreempleado, "
                + " US.cedula, "
                + " SUM(CASE WHEN VT.estatusventasid = ? THEN 1 ELSE 0 END) AS total_ventas "
                + " FROM usuarios US "
                + " INNER JOIN ventas VT ON US.id = VT.usuarioatiendeid "
                + " WHERE VT.fecharegistro BETWEEN ? AND ? "
                + " GROUP BY US.nombre, US.apellido1, US.cedula "
                + " HAVING total_ventas > 0";
        try (Connection con = DBManager.getConexion();
                PreparedStatement pst = con.prepareStatement(sql)) { // usar PreparedStatement

            // The order matches the SQL text: the status inside CASE comes before the two dates of
            // the WHERE clause.
            pst.setString(1, tab);
            pst.setString(2, fecha1);
            pst.setString(3, fecha2 + " 23:59:59");

            try (ResultSet rs = pst.executeQuery()) {
                // Crear un CachedRowSet para desconectar los datos
                CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
                crs.populate(rs); // llenar con los datos del ResultSet
                return crs;        // devuelve los datos aunque ya esté cerrado
            }
        } catch (SQLException ex) {
            Logger.getLogger(VentasModel.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Returns every sale in the range, optionally of one status, with the client's display name,
     * the attending user, and on each row the same total amount of all matching sales.
     */
    public ResultSet getListarVentasPorRangoDefecha(String tab, String fecha1, String fecha2) {
        // Without a client row the LEFT JOIN leaves C columns NULL, CONCAT then yields NULL and
        // IFNULL shows 'Clientes Varios'. The inner IFNULL on apellido2 keeps a missing second
        // surname from nulling the whole name. total_monto is a subquery, so the listing keeps one
        // row per sale.
        String sql = "SELECT VT.*,IFNULL(CONCAT(C.nombre,' ',C.apellido1, ' ',IFNULL(C.apellido2,''),' (NUIP.' ,C.cedula,'',')'),'Clientes Varios') AS nombrecliente "
                + ",IFNULL((SELECT CONCAT(US.nombre,' ',US.apellido1,' ',IFNULL(US.apellido2,''),' (',US.usuario,') ') FROM usuarios US WHERE US.id=VT.usuarioatiendeid),'No identificado') AS atendida,"
                + "        (SELECT SUM(VT2.monto)"
                + "        FROM ventas VT2 \n"
                + "         WHERE VT2.fecharegistro BETWEEN ? AND ? "
                + (tab.equals("") ? "" : "AND VT2.estatusventasid=?") + ") AS total_monto "
                + "FROM ventas VT "
                + "LEFT JOIN clientes C ON C.id = VT.clientesid "
                + " WHERE VT.fecharegistro BETWEEN ? AND ?";
        // This status test must agree with the one inside the subquery, since together they decide
        // how many placeholders exist.
        if (!tab.equals("")) {
            sql += " AND VT.estatusventasid=?";
        }

        try (Connection con = DBManager.getConexion();
             PreparedStatement pst = con.prepareStatement(sql)) {

            // Placeholders run subquery first, then outer query. With a tab that is 1-2 subquery
            // dates, 3 subquery status, 4-5 outer dates and 6 outer status. Without a tab there
            // are only the four dates, so a running index keeps each value in its slot.
            int idx = 1;
            pst.setString(idx++, fecha1);
            pst.setString(idx++, fecha2 + " 23:59:59");
            if (!tab.equals("")) {
                pst.setString(idx++, tab);
            }
            // The outer range repeats the same bounds so total_monto and the listed rows cover the
            // same sales.
            pst.setString(idx++, fecha1);
            pst.setString(idx++, fecha2 + " 23:59:59");
            if (!tab.equals("")) {
                pst.setString(idx++, tab);
            }

            try (ResultSet rs = pst.executeQuery()) {
                CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
                crs.populate(rs);
                return crs;   
            }

        } catch (SQLException ex) {
            Logger.getLogger(VentasModel.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }



    /**
     * Fetches sales with resolved client, user and status names. ventasid picks one sale, tab one
     * status and filtro a text search; each is ignored when empty, and none may be null.
     */
    public ResultSet getVentas(String ventasid, String tab, String filtro) {
        // Each user column is a separate subquery on usuarios keyed by a different id column,
        // falling back to a fixed label when that id matches no user.
        String sql = "SELECT VT.*,IFNULL(CONCAT(C.nombre,' ',C.apellido1, ' ',IFNULL(C.apellido2,''),' (NUIP.' ,C.cedula,'',')'),'Clientes Varios') AS nombrecliente "
                + ",IFNULL(C.cedula,'') AS NUIP, IFNULL((SELECT CONCAT(US.nombre,' ',US.apellido1,' ',IFNULL(US.apellido2,''),' (',US.usuario,') ') FROM usuarios US WHERE US.id=VT.usuarioatiendeid),'No identificado') AS atendida"
                + ", IFNULL((SELECT CONCAT(US.nombre,' ',US.apellido1,' ',IFNULL(US.apellido2,''),' (',US.usuario,') ') FROM usuarios US WHERE US.id=VT.usuarioregistroid),'No identificado') AS usuarioregistro"
                + ", IFNULL((SELECT CONCAT(US.nombre,' ',US.apellido1,' ',IFNULL(US.apellido2,''),' (',US.usuario,') ') FROM usuarios US WHERE US.id=VT.usuariocanceloid),'No identificado') AS usuariocancelo"
                + ", IFNULL((SELECT CONCAT(US.nombre,' ',US.apellido1,' ',IFNULL(US.apellido2,''),' (',US.usuario,') ') FROM usuarios US WHERE US.id=VT.usuariomarcovendidaid),'No identificado') AS usuarioconfirmo"
                + ", IFNULL((SELECT CONCAT(US.nombre,' ',US.apellido1,' ',IFNULL(US.apellido2,''),' (',US.usuario,') ') FROM usuarios US WHERE US.id=VT.usuarioeditoid),'No Editado') AS usuarioedito"
                + ", IFNULL((SELECT EST.descripcion EST FROM estatusventas EST WHERE EST.id=VT.estatusventasid),'No identificado') AS estatusventa"
                + " FROM ventas VT  "
                + "LEFT JOIN clientes C ON C.id=VT.clientesid "
                + "WHERE 1=1 ";
        if (!ventasid.equals("")) {
            sql += "AND VT.id=? ";
        }
        if (!tab.equals("")) {
            sql += "AND VT.estatusventasid=? ";
        }

        // Wrapping the query as TF lets the search below refer to computed aliases such as
        // nombrecliente, atendida and NUIP, which a WHERE at the same level could not use.
        sql = "SELECT * FROM (" + sql + ") AS TF WHERE 1=1 ";

        if (!filtro.equals("")) {
            // One filtro is tried against six columns, so this group adds six placeholders that
            // all receive the same pattern.
            sql += " AND (TF.nombrecliente LIKE ?  OR TF.monto LIKE ?"
                    + " OR TF.atendida LIKE ?"
                    + " OR TF.fecharegistro LIKE ?"
                    + " OR TF.usuarioregistro LIKE ?"
                    + " OR TF.NUIP LIKE ?) ";
        }
        try (Connection con = DBManager.getConexion();
                PreparedStatement pst = con.prepareStatement(sql)) { // usar PreparedStatement

            // Binding follows the order the clauses were appended. With all three arguments set
            // there are eight values: ventasid at 1, tab at 2 and the pattern at 3 through 8.
            int idx = 1;
            if (!ventasid.equals("")) {
                pst.setString(idx++, ventasid);
            }
            if (!tab.equals("")) {
                pst.setString(idx++, tab);
            }

            if (!filtro.equals("")) {
                // el mismo patrón de búsqueda para las seis columnas
                String patron = "%" + filtro + "%";
                for (int i = 1; i <= 6; i++) {
                    pst.setString(idx++, patron);
                }
            }

            try (ResultSet rs = pst.executeQuery()) {
                // Crear un CachedRowSet para desconectar los datos
                CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
                crs.populate(rs); // llenar con los datos del ResultSet
                return crs;        // devuelve los datos aunque ya esté cerrado
            }
        } catch (SQLException ex) {
            Logger.getLogger(VentasModel.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Counts sales, optionally of one status and one client. Here null and empty arguments are
     * both treated as no filter.
     */
    public ResultSet getVentasTotal(String tab, String clientesId) {
        StringBuilder sb = new StringBuilder("SELECT COUNT(*) AS total ")
                .append("FROM ventas VT ")
                .append("WHERE 1=1 ");

        // Validar estados
        if (tab != null && !tab.equals("")) {
            sb.append(" AND VT.estatusventasid = ? ");
        }

        if (clientesId != null && !clientesId.equals("")) {
            sb.append("AND VT.clientesid = ? ");
        }

        try (Connection con = DBManager.getConexion();
                PreparedStatement pst = con.prepareStatement(sb.toString())) { // usar PreparedStatement

            // The running index puts clientesId at 1 when tab is absent and at 2 when it is
            // present.
            int idx = 1;
            if (tab != null && !tab.equals("")) {
                pst.setString(idx++, tab);
            }
            if (clientesId != null && !clientesId.equals("")) {
                pst.setString(idx++, clientesId);
            }

            try (ResultSet rs = pst.executeQuery()) {
                // Crear un CachedRowSet para desconectar los datos
                CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
                crs.populate(rs); // llenar con los datos del ResultSet
                return crs;        // devuelve los datos aunque ya esté cerrado
            }
        } catch (SQLException ex) {
            Logger.getLogger(VentasModel.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Returns one row whose single unnamed column is the highest sale id, so callers read it by
     * position. It is NULL when there are no sales.
     */
    public ResultSet getIdVenta() {
        String sql = "SELECT max(id) FROM ventas ";
        try (Connection con = DBManager.getConexion();
                PreparedStatement pst = con.prepareStatement(sql); // usar PreparedStatement
                ResultSet rs = pst.executeQuery()) {

            // Crear un CachedRowSet para desconectar los datos
            CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
            crs.populate(rs); // llenar con los datos del ResultSet
            return crs;        // devuelve los datos aunque ya esté cerrado
        } catch (SQLException ex) {
            Logger.getLogger(VentasModel.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Returns the ids of sales with status 1, for one client when clienteId is given, or for every
     * client when it is null or empty.
     */
    public ResultSet getVentasPorConfirmarCliente(String clienteId) {
        String sql = "SELECT id FROM ventas VT WHERE VT.estatusventasid = 1 ";

        if (clienteId != null && !clienteId.equals("")) {
            sql += " AND VT.clientesid = ?";
        }
        try (Connection con = DBManager.getConexion();
                PreparedStatement pst = con.prepareStatement(sql)) { // usar PreparedStatement

            if (clienteId != null && !clienteId.equals("")) {
                pst.setString(1, clienteId);
            }

            try (ResultSet rs = pst.executeQuery()) {
                // Crear un CachedRowSet para desconectar los datos
                CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
                crs.populate(rs); // llenar con los datos del ResultSet
                return crs;        // devuelve los datos aunque ya esté cerrado
            }
        } catch (SQLException ex) {
            Logger.getLogger(VentasModel.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Stores the result of confirming a sale: the new status, the confirming user and time, the
     * discount and the final amount. All are read from parametros by key and bound as text in the
     * SET order.
     */
    public boolean getUpdateEstatusAtendida(int id, RSObjectArray parametros) {
        String sql = "UPDATE ventas SET "
                + "estatusventasid=?,"
                + "usuariomarcovendidaid=?,"
                + "fechamarcovendida=?,"
                + "descuento=?,"
                + "monto=? "
                + "WHERE id=?";

        try (Connection con = DBManager.getConexion();
                PreparedStatement pst = con.prepareStatement(sql)) {

            pst.setString(1, String.valueOf(parametros.getValue("estatusventasid")));
            pst.setString(2, String.valueOf(parametros.getValue("usuariomarcovendidaid")));
            pst.setString(3, String.valueOf(parametros.getValue("fechamarcovendida")));
            pst.setString(4, String.valueOf(parametros.getValue("descuento")));
            pst.setString(5, String.valueOf(parametros.getValue("monto")));
            // id is the only value bound as a number, and it selects the single sale to change.
            pst.setInt(6, id);
            pst.executeUpdate(); // ejecuta la actualización
            pst.close();
            // true reports that the statement ran without SQLException; the number of rows it
            // changed is not read.
            return true;

        } catch (SQLException ex) {
            Logger.getLogger(VentasModel.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }

    /**
     * Records a cancellation for the sale with this id: the new status, the cancelling user and
     * the time, read from parametros by key.
     */
    public boolean getUpdateEstatusCancelada(int id, RSObjectArray parametros) {
        String sql = "UPDATE ventas SET "
                + "estatusventasid=?,"
                + "usuariocanceloid=?,"
                + "fechacancelo=? "
                + "WHERE id=?";

        try (Connection con = DBManager.getConexion();
                PreparedStatement pst = con.prepareStatement(sql)) {

            pst.setString(1, String.valueOf(parametros.getValue("estatusventasid")));
            pst.setString(2, String.valueOf(parametros.getValue("usuariocanceloid")));
            pst.setString(3, String.valueOf(parametros.getValue("fechacancelo")));
            pst.setInt(4, id);
            pst.executeUpdate(); // ejecuta la actualización
            pst.close();
            return true;

        } catch (SQLException ex) {
            Logger.getLogger(VentasModel.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }

    /**
     * Gives the sold quantities back to stock, then deletes the sale and its lines in one
     * transaction. Returns true only if the sale row itself was deleted and the commit ran.
     */
    public boolean deleteVenta(String id) {
        // Devolver el stock: suma a productos las cantidades vendidas
        String sqlActualizarStock = "UPDATE productos PRO "
                + "INNER JOIN detalleventas DT ON PRO.id = DT.productoid "
                + "SET PRO.stockactual = PRO.stockactual + DT.cantidad "
                + "WHERE DT.ventaid = ?";

        // Borrar las líneas de la venta (detalleventas)
        String sqlDetalle = "DELETE FROM detalleventas WHERE ventaid = ?";

        // Borrar la venta (ventas)
        String sqlVenta = "DELETE FROM ventas WHERE id = ?";

        try (Connection con = DBManager.getConexion()) {
            // With auto-commit off, the three statements stay pending until the commit or rollback
            // below.
            con.setAutoCommit(false); // confirmación manual: todo va en una transacción

            try (PreparedStatement pstStock = con.prepareStatement(sqlActualizarStock); PreparedStatement pstDetalle = con.prepareStatement(sqlDetalle); PreparedStatement pstVenta = con.prepareStatement(sqlVenta)) {

                // Primero el stock, luego las líneas y al final la venta.
                pstStock.setString(1, id);
                // Runs before the lines are deleted because it reads cantidad through the join
                // with detalleventas. For a line of 3 units of a product with stockactual 10,
                // stock becomes 13.
                pstStock.executeUpdate();

                pstDetalle.setString(1, id);
                pstDetalle.executeUpdate();

                pstVenta.setString(1, id);
                // Its row count decides the outcome: 0 means no sale with this id.
                int filasVenta = pstVenta.executeUpdate();

                if (filasVenta > 0) {
                    con.commit(); // todas las consultas salieron bien: se guardan
                    System.out.println("🟢 Venta eliminada y stock devuelto con éxito.");
                    return true;
                } else {
                    // Undoes the stock and line changes made above, so nothing from this call
                    // persists.
                    con.rollback();
                    return false;
                }
            } catch (SQLException transactionEx) {
                con.rollback(); // si algo falla se deshace lo ya hecho
                System.err.println("🔴 Error en la transacción: " + transactionEx.getMessage());
                return false;
            }
        } catch (SQLException ex) {
            // Reached when getting the connection, switching auto-commit or rolling back throws.
            // The error is printed rather than logged.
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Inserts one row into the named table using the statement from General.getSQLInsert, binding
     * Valores in order to placeholders 1 to n.
     */
    public boolean insertTabla(String table, Object[] Columnas, Object[] Valores) {
        String sql = General.getSQLInsert(table, Columnas, Valores);
        try (Connection con = DBManager.getConexion();
                PreparedStatement pst = con.prepareStatement(sql)) {
            for (int i = 0; i < Valores.length; i++) {
                // setObject lets the driver choose the SQL type from each value's Java class.
                // Binding a position the statement lacks throws SQLException, which ends in a
                // false return.
                pst.setObject(i + 1, Valores[i]);
            }
            pst.executeUpdate();
            pst.close();
            return true;
        } catch (SQLException ex) {
            Logger.getLogger(VentasModel.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }

}
