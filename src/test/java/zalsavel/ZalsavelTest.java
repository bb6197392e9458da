package zalsavel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.Server;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.Arranque;

/**
 * Runs zalsavel as its users do, a child java process, against the stand-ins of stubs/.
 */
class ZalsavelTest
{
    private static Server baseDatos;
    private static Connection conexion;

    @BeforeAll
    static void iniciar() throws Exception
    {
        baseDatos = Arranque.iniciarBaseDatos(0);
        conexion = DriverManager.getConnection("jdbc:h2:mem:zalsavel", "sa", "");
    }

    @BeforeEach
    void cargar() throws Exception
    {
        Arranque.cargarDatos(conexion);
    }

    private static JSONObject ejecutar(String accion, String ip) throws Exception
    {
        Process proceso = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "zalsavel.Zalsavel",
                "localhost:" + baseDatos.getPort(), accion, ip, "target/logs", "prueba.log", "stubs/h2.properties")
                .redirectError(Redirect.INHERIT).start();
        String salida = new String(proceso.getInputStream().readAllBytes());
        proceso.waitFor();
        return (JSONObject) new JSONParser().parse(salida);
    }

    /**
     * The rows of the query, each as its columns joined by spaces.
     */
    private static List<String> consultar(String sql) throws Exception
    {
        List<String> filas = new ArrayList<String>();
        ResultSet resultado = conexion.createStatement().executeQuery(sql);
        while (resultado.next())
        {
            StringBuilder fila = new StringBuilder(resultado.getString(1));
            for (int i = 2; i <= resultado.getMetaData().getColumnCount(); i++)
            {
                fila.append(" ").append(resultado.getString(i));
            }
            filas.add(fila.toString());
        }
        return filas;
    }

    @Test
    void actualizarEstadoIpSigueElEstadoDelServicioSoloEnCpe() throws Exception
    {
        JSONObject respuesta = ejecutar("actualizarEstadoIp", "0");

        assertEquals("", respuesta.get("status"));
        assertEquals("", respuesta.get("mensaje"));
        // 111-113: Activo, In-Corte, In-Temp; 114: Cancel; 115: Factible; 102: a DSLAM, no CPE.
        assertEquals(List.of("102 Activo Activo", "111 Activo Activo", "112 Activo Activo", "113 Activo Activo",
                "114 Eliminado Eliminado", "115 Pendiente Pendiente"),
                consultar("select e.ID_ELEMENTO, e.ESTADO, i.ESTADO from DB_INFRAESTRUCTURA.INFO_ELEMENTO e "
                        + "join DB_INFRAESTRUCTURA.INFO_IP i on i.ELEMENTO_ID = e.ID_ELEMENTO "
                        + "where e.ID_ELEMENTO in (102, 111, 112, 113, 114, 115) order by 1"));
    }
}
