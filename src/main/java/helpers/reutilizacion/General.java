package helpers.reutilizacion;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

public class General {

    /**
     * INSERT INTO table (col1, col2, …) VALUES (?, ?, …): un marcador por columna.
     * Quien la usa enlaza Valores en el mismo orden que Columnas.
     */
    public static String getSQLInsert(String table, Object[] Columnas, Object[] Valores) {
        String columnas = Arrays.stream(Columnas).map(String::valueOf).collect(Collectors.joining(", "));
        String marcadores = String.join(", ", Collections.nCopies(Columnas.length, "?"));
        return "INSERT INTO " + table + " (" + columnas + ") VALUES (" + marcadores + ")";
    }
}
