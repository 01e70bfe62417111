package helpers.reutilizacion;

import java.util.HashMap;
import java.util.Map;

/**
 * Valores con nombre que llena quien llama y que leen los modelos.
 */
public class RSObjectArray {

    private final Map<String, Object> valores = new HashMap<>();

    public void setValue(String nombre, Object valor) {
        valores.put(nombre, valor);
    }

    public Object getValue(String nombre) {
        return valores.get(nombre);
    }
}
