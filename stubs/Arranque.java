// Stand-in start for the hosts these machines lack, on loopback only: H2 in Oracle mode in place
// of the Oracle server, DslamSsh for the A20 template and DslamTelnet for the MEA template.
// Arguments: <H2 port> <SSH port> <SSH user> <SSH password> <A20 running-config file>
// <Telnet port> <Telnet user> <Telnet password> <MEA running-config file>. Stays up until stopped.
package stubs;

import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.h2.tools.Server;

public class Arranque
{
    public static void main(String[] args) throws Exception
    {
        iniciarBaseDatos(Integer.parseInt(args[0]));
        DslamSsh.iniciar(Integer.parseInt(args[1]), args[2], args[3], Paths.get(args[4]));
        new DslamTelnet(Integer.parseInt(args[5]), args[6], args[7], Paths.get(args[8]));
        System.out.println("H2 en el puerto " + args[0] + ", DSLAM A20 (SSH) en el " + args[1] + ", DSLAM MEA (Telnet) en el " + args[5]);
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
