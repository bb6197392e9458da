// Stand-in for the A20 DSLAM reached by SSH (a device these machines lack), on loopback only:
// password login, a greeting and the prompt A20#; "show runningcfg" echoes the command and prints
// the running-config file it is started with, a pager line after each screenful.
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

public class DslamSsh implements Command, Runnable
{
    private static final String PROMPT = "A20#";
    private static final int LINEAS_PANTALLA = 20;
    private static final String PAGINADOR = "\u001B7\u001B[7m\u001B[0m\u001B[31m --[Q quit|D dump|up|down]--";
    private static final String LIMPIEZA = "\u001B[0m\u001B[1A\u001B[2K\u001B[0m\u001B8\u001B[1A";

    private final Path archivo;
    private InputStream entrada;
    private OutputStream salida;
    private ExitCallback alSalir;

    private DslamSsh(Path archivo)
    {
        this.archivo = archivo;
    }

    /**
     * Starts the SSH server on loopback; port 0 takes a free one, which getPort() then gives.
     */
    public static SshServer iniciar(int puerto, String usuario, String clave, Path archivo) throws IOException
    {
        SshServer servidor = SshServer.setUpDefaultServer();
        servidor.setHost("127.0.0.1");
        servidor.setPort(puerto);
        servidor.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        servidor.setPasswordAuthenticator((u, c, sesion) -> u.equals(usuario) && c.equals(clave));
        servidor.setShellFactory(canal -> new DslamSsh(archivo));
        servidor.start();
        return servidor;
    }

    @Override
    public void run()
    {
        try
        {
            escribir("\r\nDSLAM A20\r\n" + PROMPT);
            String comando;
            while ((comando = DslamTelnet.leerLinea(entrada)) != null)
            {
                escribir(comando + "\r\n");
                if (comando.equals("show runningcfg"))
                {
                    List<String> lineas = Files.readAllLines(archivo);
                    for (int i = 0; i < lineas.size(); i++)
                    {
                        // After each screenful the listing waits for a key.
                        if (i > 0 && i % LINEAS_PANTALLA == 0)
                        {
                            escribir(PAGINADOR);
                            if (entrada.read() < 0)
                            {
                                break;
                            }
                            escribir(LIMPIEZA + "\r\n");
                        }
                        escribir(lineas.get(i) + "\r\n");
                    }
                }
                escribir(PROMPT);
            }
        }
        catch (IOException e)
        {
            // The client went away.
        }
        alSalir.onExit(0);
    }

    private void escribir(String texto) throws IOException
    {
        DslamTelnet.escribir(salida, texto);
    }

    @Override
    public void start(ChannelSession canal, Environment entorno)
    {
        new Thread(this).start();
    }

    @Override
    public void destroy(ChannelSession canal)
    {
    }

    @Override
    public void setInputStream(InputStream entrada)
    {
        this.entrada = entrada;
    }

    @Override
    public void setOutputStream(OutputStream salida)
    {
        this.salida = salida;
    }

    @Override
    public void setErrorStream(OutputStream error)
    {
    }

    @Override
    public void setExitCallback(ExitCallback alSalir)
    {
        this.alSalir = alSalir;
    }
}
