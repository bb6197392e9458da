package CiscoSsh;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Sesion SSH interactiva con un equipo. The system properties ssh.host and ssh.puerto, when set,
 * take the place of the device's IP and of port 22.
 */
public class CiscoSsh_2
{
    private final String ip;
    private Session sesion;
    private InputStream entrada;
    private OutputStream salida;
    private String prompt;

    public CiscoSsh_2(String ip)
    {
        this.ip = ip;
    }

    /**
     * Logs in by password without checking the host key, opens a shell and reads the greeting up
     * to the first prompt, a line ending in # or >, which it keeps.
     */
    public void conectar(String usuario, String clave) throws Exception
    {
        sesion = new JSch().getSession(usuario, System.getProperty("ssh.host", ip), Integer.getInteger("ssh.puerto", 22));
        sesion.setPassword(clave);
        sesion.setConfig("StrictHostKeyChecking", "no");
        sesion.connect();
        ChannelShell canal = (ChannelShell) sesion.openChannel("shell");
        entrada = canal.getInputStream();
        salida = canal.getOutputStream();
        canal.connect();

        StringBuilder linea = new StringBuilder();
        int c;
        while ((c = leer()) != '#' && c != '>' || entrada.available() > 0)
        {
            linea.append((char) c);
            if (c == '\n')
            {
                linea.setLength(0);
            }
        }
        prompt = linea.append((char) c).toString().trim();
    }

    /**
     * Closes the shell and the SSH session.
     */
    public void desconectar()
    {
        sesion.disconnect();
    }

    public String obtenerPrompt()
    {
        return prompt;
    }

    /**
     * Sends the command and a newline.
     */
    public void escribir(String comando)
    {
        enviar(comando + "\n");
    }

    private void enviar(String texto)
    {
        try
        {
            salida.write(texto.getBytes(StandardCharsets.UTF_8));
            salida.flush();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Returns all that the device sent until texto, texto included. When paginar is true, each
     * pager line, ending in "down]--", is answered with a space so the listing goes on.
     */
    public String leerHasta(String texto, boolean paginar)
    {
        StringBuilder leido = new StringBuilder();
        while (!terminaEn(leido, texto))
        {
            leido.append((char) leer());
            if (paginar && terminaEn(leido, "down]--"))
            {
                enviar(" ");
            }
        }
        return leido.toString();
    }

    private static boolean terminaEn(StringBuilder leido, String texto)
    {
        return leido.indexOf(texto, leido.length() - texto.length()) >= 0;
    }

    private int leer()
    {
        try
        {
            int c = entrada.read();
            if (c < 0)
            {
                throw new EOFException("El equipo " + ip + " cerro la sesion SSH");
            }
            return c;
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
