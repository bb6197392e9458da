package zalsavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.sshd.server.SshServer;
import org.h2.tools.Server;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.Arranque;
import stubs.DslamSsh;
import stubs.DslamTelnet;

/**
 * Runs zalsavel as its users do, a child java process, against the stand-ins of stubs/.
 */
class ZalsavelTest
{
    /**
     * json-simple's JSONObject is a HashMap, so a whole parsed reply can be compared with this Map
     * by equals.
     */
    private static final Map<String, String> OK = Map.of("status", "SE ACTUALIZARON LOS PERFILES", "mensaje", "OK");
    /**
     * Every PERFIL detail with its characteristics: element, value, description, characteristic,
     * its description and value.
     */
    private static final String PERFILES = "select d.ELEMENTO_ID, d.DETALLE_VALOR, d.DETALLE_DESCRIPCION, "
            + "c.DESCRIPCION_CARACTERISTICA, dc.DESCRIPCION_CARACTERISTICA, dc.VALOR_CARACTERISTICA "
            + "from DB_INFRAESTRUCTURA.INFO_DETALLE_ELEMENTO d "
            + "join DB_INFRAESTRUCTURA.INFO_DETALLE_CARACTERISTICA dc on dc.DETALLE_ELEMENTO_ID = d.ID_DETALLE_ELEMENTO "
            + "join DB_COMERCIAL.ADMI_CARACTERISTICA c on c.ID_CARACTERISTICA = dc.CARACTERISTICA_ID "
            + "where d.DETALLE_NOMBRE = 'PERFIL' order by 1, 2, 4";

    /**
     * The PERFIL rows, after the element, that the A20 and the MEA templates of stubs/ give.
     */
    private static final List<String> PERFILES_A20 = List.of("1 d1024u256 CAPACIDAD1 256 1", "1 d1024u256 CAPACIDAD2 1024 1",
            "2 d2048u512 CAPACIDAD1 512 2", "2 d2048u512 CAPACIDAD2 2048 2",
            "3 bloqueado CAPACIDAD1 bloqueado 3", "3 bloqueado CAPACIDAD2 bloqueado 3",
            "4 d4096u1024 CAPACIDAD1 1024 4", "4 d4096u1024 CAPACIDAD2 4096 4");
    /**
     * For MEA the last column repeats the profile name, where for A20 it holds the detail's own
     * value.
     */
    private static final List<String> PERFILES_MEA = List.of("bloqueado bloqueado CAPACIDAD1 bloqueado bloqueado",
            "bloqueado bloqueado CAPACIDAD2 bloqueado bloqueado",
            "d1024u256 d1024u256 CAPACIDAD1 256 d1024u256", "d1024u256 d1024u256 CAPACIDAD2 1024 d1024u256",
            "d2048u512 d2048u512 CAPACIDAD1 512 d2048u512", "d2048u512 d2048u512 CAPACIDAD2 2048 d2048u512");

    /**
     * Shared by every test and never stopped, so the servers outlive each test and only the data
     * is reset.
     */
    private static Server baseDatos;
    private static Connection conexion;
    private static SshServer dslamA20;
    private static DslamTelnet dslamMea;

    @BeforeAll
    static void iniciar() throws Exception
    {
        baseDatos = Arranque.iniciarBaseDatos(0);
        // Arranque created zalsavel with DB_CLOSE_DELAY=-1, so this same-named in-memory URL opens
        // that database rather than a new one.
        conexion = DriverManager.getConnection("jdbc:h2:mem:zalsavel", "sa", "");
        dslamA20 = DslamSsh.iniciar(0, "operador", "<PASSWORD>", Paths.get("stubs/a20.cfg"));
        dslamMea = new DslamTelnet(0, "operador_tn", "<PASSWORD>", Paths.get("stubs/mea.cfg"));
    }

    @BeforeEach
    void cargar() throws Exception
    {
        // DROP ALL OBJECTS plus both scripts gives each test the same starting rows, whatever
        // earlier runs wrote.
        Arranque.cargarDatos(conexion);
    }

    /**
     * Runs zalsavel against the stand-ins; a later option overrides an earlier one.
     */
    private static JSONObject ejecutar(String accion, String ip, String... opciones) throws Exception
    {
        // The child uses this JVM's java binary and classpath, so it finds both zalsavel and
        // stubs/h2.properties' driver.
        List<String> comando = new ArrayList<String>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dssh.host=127.0.0.1", "-Dssh.puerto=" + dslamA20.getPort(),
                "-Dtelnet.host=127.0.0.1", "-Dtelnet.puerto=" + dslamMea.puerto()));
        // Extra options go before the class name, so they are JVM options; a repeated -D given
        // here comes after the default one.
        comando.addAll(List.of(opciones));
        // Positional arguments after the class: database host and port, action, device IP, log
        // folder, log file and properties file.
        comando.addAll(List.of("zalsavel.Zalsavel", "localhost:" + baseDatos.getPort(), accion, ip, "target/logs", "prueba.log", "stubs/h2.properties"));
        Process proceso = new ProcessBuilder(comando).redirectError(Redirect.INHERIT).start();
        // All of stdout is read before waitFor, so the child never blocks on a full pipe; stderr
        // goes to the test output.
        String salida = new String(proceso.getInputStream().readAllBytes());
        proceso.waitFor();
        return (JSONObject) new JSONParser().parse(salida);
    }

    /**
     * Element-major cross product in the query's ORDER BY order, e.g. filas(PERFILES_A20, "102")
     * gives 8 rows from "102 1 d1024u256 CAPACIDAD1 256 1" to "102 4 d4096u1024 CAPACIDAD2 4096
     * 4".
     */
    private static List<String> filas(List<String> perfiles, String... elementos)
    {
        List<String> filas = new ArrayList<String>();
        for (String elemento : elementos)
        {
            for (String perfil : perfiles)
            {
                filas.add(elemento + " " + perfil);
            }
        }
        return filas;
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

        // Success for this action is an empty status and mensaje, not the OK reply of the profile
        // actions.
        assertEquals("", respuesta.get("status"));
        assertEquals("", respuesta.get("mensaje"));
        // 111-113: Activo, In-Corte, In-Temp; 114: Cancel; 115: Factible; 102: a DSLAM, no CPE.
        assertEquals(List.of("102 Activo Activo", "111 Activo Activo", "112 Activo Activo", "113 Activo Activo",
                "114 Eliminado Eliminado", "115 Pendiente Pendiente"),
                consultar("select e.ID_ELEMENTO, e.ESTADO, i.ESTADO from DB_INFRAESTRUCTURA.INFO_ELEMENTO e "
                        + "join DB_INFRAESTRUCTURA.INFO_IP i on i.ELEMENTO_ID = e.ID_ELEMENTO "
                        + "where e.ID_ELEMENTO in (102, 111, 112, 113, 114, 115) order by 1"));
    }

    @Test
    void perfilesA20EscribeLosPerfilesDeLaPlantillaUnaSolaVez() throws Exception
    {
        assertEquals(OK, ejecutar("perfilesA20", "10.10.0.2"));
        assertEquals(filas(PERFILES_A20, "102"), consultar(PERFILES));
        // A second run updates the same rows instead of adding more.
        assertEquals(OK, ejecutar("perfilesA20", "10.10.0.2"));
        assertEquals(filas(PERFILES_A20, "102"), consultar(PERFILES));
    }

    @Test
    void perfilesMEAEscribeLosPerfilesDeLaPlantilla() throws Exception
    {
        assertEquals(OK, ejecutar("perfilesMEA", "10.20.0.5"));
        assertEquals(filas(PERFILES_MEA, "105"), consultar(PERFILES));
    }

    @Test
    void todosPerfilesEscribeEnCadaElementoActivoDeSuModelo() throws Exception
    {
        // 101 and 102 come before 104 and 105, matching the ordering by element.
        List<String> esperado = filas(PERFILES_A20, "101", "102");
        esperado.addAll(filas(PERFILES_MEA, "104", "105"));

        assertEquals(OK, ejecutar("todosPerfiles", "0"));
        // 101 and 104 are the templates; 103, an A2024, is inactive.
        assertEquals(esperado, consultar(PERFILES));
    }

    @Test
    void elementoDeOtroModeloNoRecibePerfiles() throws Exception
    {
        // The run still reports OK; only the rows show that nothing was written.
        assertEquals(OK, ejecutar("perfilesA20", "10.20.0.5"));
        assertEquals(OK, ejecutar("perfilesMEA", "10.10.0.2"));
        assertEquals(List.of(), consultar(PERFILES));
    }

    @Test
    void equipoQueRechazaElIngresoDaError() throws Exception
    {
        DslamTelnet rechazo = new DslamTelnet(0, "operador_tn", "otra", Paths.get("stubs/mea.cfg"));

        JSONObject respuesta = ejecutar("perfilesMEA", "10.20.0.5", "-Dtelnet.puerto=" + rechazo.puerto());

        assertEquals("ERROR", respuesta.get("mensaje"));
        // Telnet_2.readUntil hits end of stream while waiting for the prompt, and the status
        // carries the exception's text, which begins with its class name.
        assertTrue(((String) respuesta.get("status")).startsWith("java.io.EOFException"), respuesta.toString());
        assertEquals(List.of(), consultar(PERFILES));
    }
}
