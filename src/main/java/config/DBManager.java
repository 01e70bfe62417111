package config;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class DBManager {

    /**
     * Abre una conexión nueva en cada llamada, con la URL, el usuario y la
     * contraseña de db.properties. Quien la pide la cierra.
     */
    public static Connection getConexion() throws SQLException {
        Properties config = new Properties();
        try (InputStream in = DBManager.class.getResourceAsStream("/db.properties")) {
            config.load(in);
        } catch (IOException ex) {
            throw new SQLException("No se pudo leer db.properties", ex);
        }
        return DriverManager.getConnection(config.getProperty("url"),
                config.getProperty("user"), config.getProperty("password"));
    }
}
