package ec.telconet.telcos.logger;

import java.io.File;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Crea el logger de archivo de las transacciones.
 */
public class Logger4J
{
    /**
     * Returns a logger that appends one dated line per call to the file archivo in the folder
     * ruta, which is made when missing. Nothing goes to standard output.
     */
    public static Logger Logger4J(String ruta, String archivo) throws Exception
    {
        new File(ruta).mkdirs();
        Logger logger = Logger.getLogger(Logger4J.class.getName() + "." + archivo);
        logger.removeAllAppenders();
        logger.setAdditivity(false);
        logger.addAppender(new FileAppender(new PatternLayout("%d{yyyy-MM-dd HH:mm:ss} %-5p %m%n"), new File(ruta, archivo).getPath(), true));
        return logger;
    }
}
