package ec.telconet.telcos.conexion.db;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * Conexiones JDBC de la transaccion, una por esquema.
 */
public class ConexionDB
{
    private final HashMap<String, Connection> conexiones = new HashMap<String, Connection>();

    /**
     * Opens one connection per schema name. URL, user and password come from conexion.properties
     * on the classpath, or from the properties file at parametrosLocal when it is given. In them
     * {host} becomes host and {ESQUEMA} the upper-cased schema name.
     */
    public ConexionDB(ArrayList esquemas, String host, String parametrosLocal) throws Exception
    {
        Properties parametros = new Properties();
        InputStream entrada = parametrosLocal == null ? ConexionDB.class.getResourceAsStream("/conexion.properties") : new FileInputStream(parametrosLocal);
        parametros.load(entrada);
        entrada.close();

        for (Object esquema : esquemas)
        {
            String nombre = esquema.toString();
            conexiones.put(nombre, DriverManager.getConnection(valor(parametros, "url", host, nombre), valor(parametros, "usuario", host, nombre), valor(parametros, "clave", host, nombre)));
        }
    }

    private static String valor(Properties parametros, String propiedad, String host, String esquema)
    {
        return parametros.getProperty(propiedad, "").replace("{host}", host).replace("{ESQUEMA}", esquema.toUpperCase());
    }

    public Connection getConexion(String esquema)
    {
        return conexiones.get(esquema);
    }

    public void cerrarConexiones() throws Exception
    {
        for (Connection conexion : conexiones.values())
        {
            conexion.close();
        }
    }
}
