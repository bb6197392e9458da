// Stand-in start for the hosts these machines lack, on loopback only: H2 in Oracle mode in place
// of the Oracle server. Argument: the H2 port. Stays up until stopped.
package stubs;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.h2.tools.Server;

public class Arranque
{
    public static void main(String[] args) throws Exception
    {
        iniciarBaseDatos(Integer.parseInt(args[0]));
        System.out.println("Base de datos H2 en el puerto " + args[0]);
    }

    /**
     * Creates the in-memory database zalsavel, loads it and serves it over TCP.
     */
    public static Server iniciarBaseDatos(int puerto) throws Exception
    {
        cargarDatos(DriverManager.getConnection("jdbc:h2:mem:zalsavel;MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", ""));
        return Server.createTcpServer("-tcpPort", String.valueOf(puerto)).start();
    }

    /**
     * Empties the database, then runs the schema of the main code and stubs/datos.sql.
     */
    public static void cargarDatos(Connection conexion) throws Exception
    {
        Statement sentencia = conexion.createStatement();
        sentencia.execute("DROP ALL OBJECTS");
        sentencia.execute("RUNSCRIPT FROM 'classpath:/esquema.sql'");
        sentencia.execute("RUNSCRIPT FROM 'stubs/datos.sql'");
        sentencia.close();
    }
}
