package Telnet;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * Sesion Telnet con un equipo. The system properties telnet.host and telnet.puerto, when set,
 * take the place of the device's IP and of port 23.
 */
public class Telnet_2
{
    private final String ip;
    private final String usuario;
    private final String clave;
    private String equipo;
    private final TelnetClient cliente = new TelnetClient();
    private InputStream entrada;
    private OutputStream salida;

    public Telnet_2(String ip, String usuario, String clave)
    {
        this.ip = ip;
        this.usuario = usuario;
        this.clave = clave;
    }

    /**
     * Connects, answers the login and password questions and reads up to prompt. When claveEnable
     * is not empty, enters enable mode and reads up to promptEnable. equipo names the device in
     * errors.
     */
    public void connect(String prompt, String promptEnable, String claveEnable, String equipo) throws Exception
    {
        this.equipo = equipo;
        cliente.connect(System.getProperty("telnet.host", ip), Integer.getInteger("telnet.puerto", 23));
        entrada = cliente.getInputStream();
        salida = cliente.getOutputStream();
        readUntil("ogin:");
        escribir(usuario);
        readUntil("assword:");
        escribir(clave);
        readUntil(prompt);
        if (!claveEnable.isEmpty())
        {
            escribir("enable");
            readUntil("assword:");
            escribir(claveEnable);
            readUntil(promptEnable);
        }
    }

    /**
     * Sends the text and a newline.
     */
    public void escribir(String texto) throws Exception
    {
        salida.write((texto + "\n").getBytes(StandardCharsets.UTF_8));
        salida.flush();
    }

    /**
     * Returns what came until texto, texto included, with CR LF line ends given as \n.
     */
    public String readUntil(String texto) throws Exception
    {
        StringBuilder leido = new StringBuilder();
        while (leido.indexOf(texto, leido.length() - texto.length()) < 0)
        {
            int c = entrada.read();
            if (c < 0)
            {
                throw new EOFException("El equipo " + equipo + " cerro la conexion antes de: " + texto);
            }
            leido.append((char) c);
        }
        return leido.toString().replace("\r\n", "\n");
    }

    public void desconectar() throws Exception
    {
        cliente.disconnect();
    }
}
