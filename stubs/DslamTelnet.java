// Stand-in for the MEA DSLAM reached by Telnet (a device these machines lack), on loopback only:
// a plain socket server with login: and password: questions and the prompt MEA#; it echoes each
// command, answers "show running-config" with the file it is started with, and "quit" with a
// (y/n) question, where y closes. CR LF line ends; one session at a time.
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class DslamTelnet implements Runnable
{
    private static final String PROMPT = "MEA#";

    private final ServerSocket servidor;
    private final String usuario;
    private final String clave;
    private final Path archivo;

    /**
     * Listens on loopback; port 0 takes a free one, which puerto() then gives.
     */
    public DslamTelnet(int puerto, String usuario, String clave, Path archivo) throws IOException
    {
        this.servidor = new ServerSocket(puerto, 50, InetAddress.getLoopbackAddress());
        this.usuario = usuario;
        this.clave = clave;
        this.archivo = archivo;
        new Thread(this).start();
    }

    public int puerto()
    {
        return servidor.getLocalPort();
    }

    @Override
    public void run()
    {
        while (true)
        {
            try (Socket cliente = servidor.accept())
            {
                atender(cliente.getInputStream(), cliente.getOutputStream());
            }
            catch (IOException e)
            {
                // The session ended; wait for the next one.
            }
        }
    }

    private void atender(InputStream entrada, OutputStream salida) throws IOException
    {
        escribir(salida, "login: ");
        String usuarioLeido = leerLinea(entrada);
        escribir(salida, "password: ");
        if (!usuario.equals(usuarioLeido) || !clave.equals(leerLinea(entrada)))
        {
            escribir(salida, "\r\nLogin incorrect\r\n");
            return;
        }
        escribir(salida, "\r\n" + PROMPT);
        String comando;
        while ((comando = leerLinea(entrada)) != null)
        {
            escribir(salida, comando + "\r\n");
            if (comando.equals("show running-config"))
            {
                for (String linea : Files.readAllLines(archivo))
                {
                    escribir(salida, linea + "\r\n");
                }
            }
            else if (comando.equals("quit"))
            {
                escribir(salida, "Do you want to log out (y/n)");
                if ("y".equals(leerLinea(entrada)))
                {
                    return;
                }
            }
            escribir(salida, PROMPT);
        }
    }

    /**
     * Reads a line without its end; null when the client went away.
     */
    static String leerLinea(InputStream entrada) throws IOException
    {
        StringBuilder linea = new StringBuilder();
        int c;
        while ((c = entrada.read()) != '\n')
        {
            if (c < 0)
            {
                return null;
            }
            if (c != '\r' && c != 0)
            {
                linea.append((char) c);
            }
        }
        return linea.toString();
    }

    static void escribir(OutputStream salida, String texto) throws IOException
    {
        salida.write(texto.getBytes(StandardCharsets.UTF_8));
        salida.flush();
    }
}
