/*
 * Reads ADSL speed profiles from DSLAMs over SSH or Telnet, takes each profile's download and
 * upload speed out of the running configuration, and records them as element detail rows with two
 * capacity characteristics. A separate action brings the state of CPE IPs and elements in line
 * with their service state. main picks the action from the command line, opens the schema
 * connections, sets the shared static logger before any helper runs, and prints one JSON object as
 * its only result. Each profile path reads the device text and turns every profile line into a
 * number, a description and a speed pair. It writes them through get-or-create lookups for type,
 * brand, model and characteristic, then through upsert helpers for the detail element and its
 * characteristics, with new ids drawn from database sequences by obtenerSecuencia.
 */
package zalsavel;

import CiscoSsh.CiscoSsh_2;

import Telnet.Telnet_2;

import ec.telconet.telcos.conexion.db.ConexionDB;
import ec.telconet.telcos.logger.Logger4J;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

/**
 * Transaccion principal zalsavel.
 * Obtiene los perfiles de los DSLAM y los registra en la base de datos.
 */
public class Zalsavel
{
    /**
     * Shared by every helper that logs. It stays null until main assigns it after opening the
     * connections, so any other caller of the helpers must set it first.
     */
    public static Logger logger;
	/**
	 * Expects at least five arguments: database host, action, element IP, log directory and log
	 * file name. An unknown action does nothing and prints an empty status and message. The
	 * process exits with code 0 on both the success and the error path, so callers must read the
	 * printed JSON to tell them apart.
	 */
	public static void main(String[] args) throws Exception
	{
        String host = args[0];
        String accion = args[1];
        String ipElemento = args[2];
        String pathArchivo = args[3];
        String nombreArchivo = args[4];
        String parametersLocal = null;
        
        // Only an argument count of exactly six picks up the extra value. With seven or more
        // arguments it stays null when handed to ConexionDB.
        if(args.length == 6)
        {
            parametersLocal = args[5];  
        }
 
        JSONObject jsonRespuesta = new JSONObject();
        String mensaje = "";
        String resultado = "";
        
        // Schema names handed to ConexionDB; only the infrastructure and commercial connections
        // are taken from it below.
        ArrayList schemas = new ArrayList();
        schemas.add("comunicacion");
        schemas.add("infraestructura");
        schemas.add("general");
        schemas.add("comercial");
        schemas.add("soporte");
        ConexionDB conexiones = new ConexionDB(schemas,host,parametersLocal);
        
        Connection conInfraestructura = conexiones.getConexion("infraestructura");
        Connection conComercial = conexiones.getConexion("comercial");
        
        try
        {
            // Must run before any helper, because the helpers all log through the static field.
            logger = Logger4J.Logger4J(pathArchivo,nombreArchivo);

            // Refreshes both template DSLAMs, found by fixed addresses, and writes their profiles
            // to every active element of the matching models, not only to the templates.
            if(accion.equalsIgnoreCase("todosPerfiles"))
            {
                logger.info("MIGRACION PERFILES A20");
                // Resolves to 0 when no active element carries the address; the value is passed on
                // without a check.
                int ele = obtenerIdElementoPorIp(conInfraestructura,"172.24.34.254");
                obtenerInfoPerfilesDslam(conInfraestructura,conComercial,ele);
                
                logger.info("MIGRACION PERFILES MEA");
                ele = obtenerIdElementoPorIp(conInfraestructura,"172.30.254.251");
                obtenerInfoPerfilesDslamMea(conInfraestructura,conComercial,ele); 
                
                resultado = "OK";
                mensaje = "SE ACTUALIZARON LOS PERFILES";
            }
            else if(accion.equalsIgnoreCase("perfilesA20"))
            {
                logger.info("MIGRACION PERFILES A20");

                logger.info("ip:"+ipElemento);                
                // The device that is read is this template element; ipElemento only chooses which
                // element receives the stored profile rows.
                int elementoPlantilla = obtenerIdElementoPorIp(conInfraestructura,"172.24.34.254");
                int ele = obtenerIdElementoPorIp(conInfraestructura,ipElemento);
                obtenerInfoPerfilesDslamVisionnet(conInfraestructura,conComercial,ele,elementoPlantilla);
                
                resultado = "OK";
                mensaje = "SE ACTUALIZARON LOS PERFILES";
            }
            else if(accion.equalsIgnoreCase("perfilesMEA"))
            {
                logger.info("MIGRACION PERFILES MEA");
                
                // Same split as the A20 branch: the MEA template is read over Telnet, and the
                // element at ipElemento is the only one written.
                int elementoPlantilla = obtenerIdElementoPorIp(conInfraestructura,"172.30.254.251");
                int ele = obtenerIdElementoPorIp(conInfraestructura,ipElemento);
                obtenerInfoPerfilesDslamIskratel(conInfraestructura,conComercial,ele,elementoPlantilla);
                
                resultado = "OK";
                mensaje = "SE ACTUALIZARON LOS PERFILES";
            }
            else if(accion.equalsIgnoreCase("actualizarEstadoIp"))
            {
                // Sets neither resultado nor mensaje, so a successful run prints empty strings for
                // both keys.
                actualizarIp(conInfraestructura);
            }
   
            // Closed before printing because System.exit ends the process; the catch branch closes
            // them on its own for the same reason.
            conexiones.cerrarConexiones();
            
            // The "status" key gets mensaje and the "mensaje" key gets resultado, e.g. status "SE
            // ACTUALIZARON LOS PERFILES" with mensaje "OK".
            jsonRespuesta.put("status",mensaje);
            jsonRespuesta.put("mensaje", resultado);
             
            System.out.println(jsonRespuesta.toJSONString());
            System.exit(0);
        }
        catch (Exception e)
        {
            // Any exception from the helpers or the logger setup lands here. This code has no
            // rollback, so whatever the helpers already wrote stays as the connection left it. The
            // printed status is the exception's toString, paired with mensaje "ERROR".
            conexiones.cerrarConexiones();
            
            e.printStackTrace();
            
            resultado = "ERROR";
            mensaje = e.toString();
            
            jsonRespuesta.put("status",mensaje);
            jsonRespuesta.put("mensaje", resultado);
             
            System.out.println(jsonRespuesta.toJSONString());
            System.exit(0);
        }
	}
    
    /**
     * Walks every row from obtenerListadoIp and sets both the IP and the client element to
     * 'Activo' when the service is Activo, In-Corte or In-Temp (case ignored), or to 'Eliminado'
     * when it is Cancel. Any other service state leaves both rows untouched. An element linked to
     * several services is updated once per row, so the last row read decides its final state.
     */
    public static void actualizarIp(Connection conInfraestructura) throws Exception
	{
        ArrayList<ArrayList> listado = obtenerListadoIp(conInfraestructura);
        
        for(int i=0; i<listado.size(); i++)
        {
            ArrayList objeto = listado.get(i);
            
            // Positions follow the insertion order in obtenerListadoIp: service id, state, IP id,
            // element id. The boxed values go through toString and back to int.
            int idServicio = Integer.parseInt(objeto.get(0).toString());
            String estadoServicio = objeto.get(1).toString();
            int idIp = Integer.parseInt(objeto.get(2).toString());
            int idElemento = Integer.parseInt(objeto.get(3).toString());
            
            // The three names count as a live service. Comparison ignores case, so 'ACTIVO'
            // matches too.
            if(estadoServicio.equalsIgnoreCase("Activo") || estadoServicio.equalsIgnoreCase("In-Corte") || estadoServicio.equalsIgnoreCase("In-Temp"))
            {
                String sql1="update INFO_IP set ESTADO='Activo' where ID_IP='"+idIp+"'";
                PreparedStatement pstm = conInfraestructura.prepareStatement(sql1);
                int rows_updated = pstm.executeUpdate();
                logger.info("Se actualizo activo "+rows_updated+" fila ip:"+idIp);
                pstm.close();

                sql1="update INFO_ELEMENTO set ESTADO='Activo' where ID_ELEMENTO='"+idElemento+"'";
                pstm = conInfraestructura.prepareStatement(sql1);
                rows_updated = pstm.executeUpdate();
                logger.info("Se actualizo activo "+rows_updated+" fila elemento:"+idElemento);
                pstm.close();
            }
            else if(estadoServicio.equalsIgnoreCase("Cancel"))
            {
                String sql1="update INFO_IP set ESTADO='Eliminado' where ID_IP='"+idIp+"'";
                PreparedStatement pstm = conInfraestructura.prepareStatement(sql1);
                int rows_updated = pstm.executeUpdate();
                logger.info("Se actualizo eliminado "+rows_updated+" fila ip:"+idIp);
                pstm.close();

                sql1="update INFO_ELEMENTO set ESTADO='Eliminado' where ID_ELEMENTO='"+idElemento+"'";
                pstm = conInfraestructura.prepareStatement(sql1);
                rows_updated = pstm.executeUpdate();
                logger.info("Se actualizo eliminado "+rows_updated+" fila elemento:"+idElemento);
                pstm.close();
            }                
        }

        
    }
    
	/**
	 * Returns one four-item list for each pair of an IP and a service. The IP must belong to an
	 * element of type 'CPE' or 'CPE RADIO', and that element must be the client element of a
	 * technical service row. The items are service id, service state, IP id and element id. The
	 * query joins DB_INFRAESTRUCTURA and DB_COMERCIAL tables through the infrastructure
	 * connection, so that connection's user needs read access to both. Elements without a service
	 * row are dropped by the join, and an element with several services appears once per service.
	 */
	public static ArrayList obtenerListadoIp(Connection conInfraestructura) throws Exception
	{
        ArrayList listado = new ArrayList();

        String sql ="SELECT\n" +
                "	SERVICIO.ID_SERVICIO ID_SERVICIO,\n" +
                "	SERVICIO.ESTADO ESTADO,\n" +
                "	ELEMENTO.ID_ELEMENTO ID_ELEMENTO,\n" +
                "	IP.ID_IP ID_IP\n" +
                "FROM\n" +
                "	DB_INFRAESTRUCTURA.info_ip ip,\n" +
                "	DB_INFRAESTRUCTURA.info_elemento elemento,\n" +
                "	DB_INFRAESTRUCTURA.ADMI_TIPO_ELEMENTO tipoElemento,\n" +
                "	DB_INFRAESTRUCTURA.ADMI_MODELO_ELEMENTO modelo,\n" +
                "	DB_COMERCIAL.INFO_SERVICIO_TECNICO tecnico,\n" +
                "	DB_COMERCIAL.INFO_SERVICIO servicio\n" +
                "WHERE\n" +
                "	IP.ELEMENTO_ID = ELEMENTO.ID_ELEMENTO\n" +
                "AND elemento.MODELO_ELEMENTO_ID = MODELO.ID_MODELO_ELEMENTO\n" +
                "AND MODELO.TIPO_ELEMENTO_ID = TIPOELEMENTO.ID_TIPO_ELEMENTO\n" +
                "AND (\n" +
                "	TIPOELEMENTO.NOMBRE_TIPO_ELEMENTO = 'CPE RADIO'\n" +
                "	OR TIPOELEMENTO.NOMBRE_TIPO_ELEMENTO = 'CPE'\n" +
                ")\n" +
                "AND ELEMENTO.ID_ELEMENTO = TECNICO.ELEMENTO_CLIENTE_ID\n" +
                "AND TECNICO.SERVICIO_ID = SERVICIO.ID_SERVICIO";
        
        PreparedStatement stmt2 = conInfraestructura.prepareStatement(sql);
        ResultSet rset2 = stmt2.executeQuery();
                
        while(rset2.next())
        {
            // Columns are read by alias, so their order in the SELECT does not matter; the add
            // order below is what actualizarIp indexes by.
            int idServicio = rset2.getInt("ID_SERVICIO");
            String estadoServicio = rset2.getString("ESTADO");
            int idIp = rset2.getInt("ID_IP");
            int idElemento = rset2.getInt("ID_ELEMENTO");
            
            ArrayList objeto = new ArrayList();
            objeto.add(idServicio);
            objeto.add(estadoServicio);
            objeto.add(idIp);
            objeto.add(idElemento);
            listado.add(objeto);
        }
        rset2.close();
        stmt2.close();          
        
        return listado;
    }
    
    /**
     * Logs into the template DSLAM found by idElementoPlantilla and reads its running
     * configuration. Each 'profile service adsl' block is written to idElemento, but only if that
     * element's model is A2024 or A2048; for any other model the query below returns no row and
     * nothing is stored. Profiles no longer on the device are not removed, because the helpers
     * only insert or update.
     */
    public static void obtenerInfoPerfilesDslamVisionnet(Connection conInfraestructura, Connection conComercial, int idElemento, int idElementoPlantilla) throws Exception
	{
        // The connection address comes from the template element, not from idElemento.
        String ipElemento = obtenerIpElemento(conInfraestructura,idElementoPlantilla);
        
        logger.info("IP:"+ipElemento);
        CiscoSsh_2 dslam = new CiscoSsh_2(ipElemento);
        // The operator account is fixed in code; a login failure propagates to main's catch.
        dslam.conectar("operador","<PASSWORD>");

        // ejecutarEnEquipo already strips the echoed command and the prompt lines; the
        // replacements below remove the pager prompts and terminal escape codes that remain.
        String resultado = ejecutarEnEquipo(dslam,"show runningcfg");
        // The session is closed before any parsing, so a parse error later on does not leave the
        // SSH session open.
        dslam.desconectar();
        // Limpieza de paginacion y secuencias de control de la terminal
        resultado = resultado.replace("\r","");
        // Removes every double dash in the text, not only pager markers, so configuration text
        // containing '--' loses it as well.
        resultado = resultado.replace("--","");
        resultado = resultado.replace("[Q","");
        resultado = resultado.replace("quit|D ","");
        resultado = resultado.replace("dump|up|down]","");
        resultado = resultado.replace("dump|down]","");
        resultado = resultado.replace("([q]Quit,[g]Go to end,[any key]Continue...)","");
        // The full escape sequences are stripped before the short fragments below. Removing "[7m"
        // or "[0m" first would cut these longer strings apart, and their ESC characters would be
        // left behind.
        resultado = resultado.replace("\u001B7\u001B[7m\u001B[0m\u001B[31m ","");
        resultado = resultado.replace("\u001B[0m\u001B[1A\u001B[2K\u001B[0m\u001B8\u001B[1A","");
        resultado = resultado.replace("[7m","");
        resultado = resultado.replace("[0m","");
        resultado = resultado.replace("[31m","");
        resultado = resultado.replace("[1A","");
        resultado = resultado.replace("[2K","");
        // In Java source "\\t" is the two characters backslash and t, not a tab character.
        resultado = resultado.replace("\\t","");
        resultado = resultado.replace("[K","");
        resultado = resultado.replace("\u001B[m\u001B[32m","");
        resultado = resultado.replace("[1m","");
        resultado = resultado.replace("[36m","");
        
        
        // Each line is examined on its own after this point; a profile's name line is found by its
        // position after the header line.
        String[] res = resultado.split("\n");
        
        // Datos del elemento
        int idTipo = obtenerIdTipoElemento(conInfraestructura,"DSLAM");
        
        // Datos del Modelo
        int idMarca1 = obtenerIdMarca(conInfraestructura,"VISIONNET");
        // Both model ids exist after these calls, because obtenerIdModelo creates a missing model
        // along with its interface row.
        int idModelo1 = obtenerIdModelo(conInfraestructura,"A2024",idMarca1,idTipo);
        int idModelo2 = obtenerIdModelo(conInfraestructura,"A2048",idMarca1,idTipo);
        
        for(int i=0;i<res.length;i++)
        {
            String linea = res[i];
            
            // A header such as "profile service adsl 5" splits on single spaces into four parts,
            // and the profile number is at index 3. A leading or doubled space shifts that index.
            if(linea.contains("profile service adsl"))
            {
                String perfil = "";
                String[] todoPerfil = linea.split(" ");
                
                logger.info("linea:"+res[i+1]+"|");
                // The name comes from the next line, or from the line after it when the next line
                // is empty or a single space. A header near the end of the output therefore needs
                // one or two lines after it.
                if(res[i+1].equalsIgnoreCase(" ") || res[i+1].equalsIgnoreCase(""))
                {
                    linea = res[i+2];
                }
                else
                {
                    linea = res[i+1]; 
                }
                
                perfil = todoPerfil[3];
                String[] perfilNombre = linea.split(" ");
                // For a name line " name \"d1024u512\"", the space split gives "", "name" and
                // "\"d1024u512\"", so index 2 holds the quoted name.
                String nom = perfilNombre[2];
                logger.info("numero:"+perfil);
                logger.info("nombre:"+nom);
                
                String[] descripcionPerfil = nom.split("\"");
                // Splitting "\"d1024u512\"" on the quote gives "" and "d1024u512" (the trailing
                // empty piece is dropped), so index 1 is the text inside the quotes. A name
                // without a quote has no index 1.
                String descripcion = descripcionPerfil[1];
                logger.info("descripcion:"+descripcion);
                
                String velocidadBajada = "";
                String velocidadSubida = "";

                // "bloqueado" skips the speed parse. Parsing it would fail: splitting on 'd' gives
                // "bloquea" and "o", and "o" has no 'u' to split on. Both speeds then store that
                // word instead.
                if(!descripcion.equalsIgnoreCase("bloqueado"))
                {
                    // Splits on every 'd' and keeps only the second piece, then splits that on
                    // every 'u'. "d1024u512" yields "", "1024u512", then "1024" down and "512" up.
                    // A description with a 'd' or 'u' in another place shifts these pieces.
                    String[] partesDescripcion = descripcion.split("d");
                    String velocidades = partesDescripcion[1];
                    String[] partesVelocidades = velocidades.split("u");
                    velocidadBajada = partesVelocidades[0];
                    velocidadSubida = partesVelocidades[1];
                    logger.info("down:"+velocidadBajada);
                    logger.info("up:"+velocidadSubida);
                }
                else 
                {
                    velocidadBajada = "bloqueado";
                    velocidadSubida = "bloqueado";
                }
                
                // Returns at most the one row for idElemento, and only when its model is one of
                // the two; the query runs again for every profile line.
                String sql ="select ID_ELEMENTO as idElemento, MODELO_ELEMENTO_ID as modeloId from DB_INFRAESTRUCTURA.INFO_ELEMENTO where MODELO_ELEMENTO_ID in (?, ?) and ID_ELEMENTO=?";
                
                PreparedStatement stmt2 = conInfraestructura.prepareStatement(sql);
                stmt2.setInt(1,idModelo1);
                stmt2.setInt(2,idModelo2);
                stmt2.setInt(3,idElemento);
                ResultSet rset2 = stmt2.executeQuery();
                
                while(rset2.next())
                {
                    int id = rset2.getInt("idElemento");
                    int modelo = rset2.getInt("modeloId");
                    
                    logger.info("idElemento:"+id);  
                    logger.info("idModelo:"+modelo);    
                    logger.info("perfil:"+perfil);
                    logger.info("descripcion:"+descripcion);
                    int idDetalle1 = 0;
                    
                    // Caracteristicas del elemento
                    int idCaracteristica1 = obtenerIdCaracteristica("CAPACIDAD1",conComercial);
                    // Looked up per result row; the first call creates CAPACIDAD1 or CAPACIDAD2
                    // when missing, and later calls find the created row.
                    int idCaracteristica2 = obtenerIdCaracteristica("CAPACIDAD2",conComercial);

                    // Every row from the query already has one of these two models because of its
                    // IN filter, so this test passes for each row.
                    if(modelo == idModelo1 || modelo == idModelo2)
                    {
                        
                        // The detail row is keyed by element, 'PERFIL' and the description, and
                        // its value is the profile number. When the same description is seen again
                        // under a new number, the stored number is updated instead of a row being
                        // added.
                        idDetalle1 = grabarInfoDetalleElemento(id,"PERFIL",perfil,descripcion,conInfraestructura);
                        
                        // CAPACIDAD2 receives the download speed and CAPACIDAD1 the upload speed.
                        // In both calls the speed goes in as the characteristic's description and
                        // the profile number as its value.
                        grabarInfoDetalleCaracteristica(idDetalle1,idCaracteristica2,velocidadBajada,perfil,conInfraestructura);
                        grabarInfoDetalleCaracteristica(idDetalle1,idCaracteristica1,velocidadSubida,perfil,conInfraestructura);
                    }
                }
                stmt2.close();
                rset2.close();                 
            }
            logger.info("----");
        }
        
    }
    
    /**
     * Same flow as obtenerInfoPerfilesDslamVisionnet, but for ISKRATEL MEA1 and MEA3 elements,
     * with the template read over Telnet. The profile name here is used as the number, the
     * description and the stored value, because these lines carry no separate number.
     */
    public static void obtenerInfoPerfilesDslamIskratel(Connection conInfraestructura, Connection conComercial, int idElemento, int idElementoPlantilla) throws Exception
	{
        String ipElemento = obtenerIpElemento(conInfraestructura,idElementoPlantilla);

        Telnet_2 dslam = new Telnet_2(ipElemento,"operador_tn","<PASSWORD>");
        dslam.connect("#","#","","MEA");
        String prompt = "#";
        dslam.escribir("show running-config");
        // The text returned up to the '#' prompt is everything parsed below. The session is then
        // ended with quit, answered with 'y' once '(y/n)' appears.
        String resultado = dslam.readUntil(prompt);
        dslam.escribir("quit");
        dslam.readUntil("(y/n)");

        dslam.escribir("y\n");
        dslam.desconectar();
        
        // No cleanup of carriage returns or escape codes happens on this path before splitting,
        // unlike the SSH path.
        String[] res = resultado.split("\n");
        
        // Datos del elemento
        int idTipo = obtenerIdTipoElemento(conInfraestructura,"DSLAM");
        
        // Datos del Modelo
        int idMarca2 = obtenerIdMarca(conInfraestructura,"ISKRATEL");
        // Created when missing, just like the Visionnet models, so the filter below has two real
        // ids.
        int idModelo3 = obtenerIdModelo(conInfraestructura,"MEA1",idMarca2,idTipo);
        int idModelo4 = obtenerIdModelo(conInfraestructura,"MEA3",idMarca2,idTipo);
        
        for(int i=0;i<res.length;i++)
        {
            String linea = res[i];
            
            // A line such as "dsl profile d2048u512" splits into "dsl", "profile" and "d2048u512",
            // so index 2 is the name. Lines that also contain DSMaxDataRate are skipped.
            if(linea.contains("dsl profile") && !linea.contains("DSMaxDataRate"))
            {
                String perfil = "";
                String[] todoPerfil = linea.split(" ");
                perfil = todoPerfil[2];
                String nom = perfil;
                
                logger.info("numero:"+perfil);
                logger.info("nombre:"+nom);
                
                String descripcion = perfil;
                logger.info("descripcion:"+descripcion);
                String velocidadBajada = "";
                String velocidadSubida = "";

                if(!descripcion.equalsIgnoreCase("bloqueado"))
                {
                    // Same split as the SSH path: "d2048u512" gives "2048" down and "512" up, and
                    // "bloqueado" skips the split.
                    String[] partesDescripcion = descripcion.split("d");
                    String velocidades = partesDescripcion[1];
                    String[] partesVelocidades = velocidades.split("u");
                    velocidadBajada = partesVelocidades[0];
                    velocidadSubida = partesVelocidades[1];
                    logger.info("down:"+velocidadBajada);
                    logger.info("up:"+velocidadSubida);
                }
                else 
                {
                    velocidadBajada = "bloqueado";
                    velocidadSubida = "bloqueado";
                }
                
                // Only idElemento is matched, and only while its model is MEA1 or MEA3; other
                // models get no rows.
                String sql ="select ID_ELEMENTO as idElemento, MODELO_ELEMENTO_ID as modeloId from DB_INFRAESTRUCTURA.INFO_ELEMENTO where MODELO_ELEMENTO_ID in (?, ?) and ID_ELEMENTO=?";
                
                PreparedStatement stmt2 = conInfraestructura.prepareStatement(sql);
                stmt2.setInt(1,idModelo3);
                stmt2.setInt(2,idModelo4);
                stmt2.setInt(3,idElemento);
                ResultSet rset2 = stmt2.executeQuery();
                
                while(rset2.next())
                {
                    int id = rset2.getInt("idElemento");
                    int modelo = rset2.getInt("modeloId");
                    
                    logger.info("idElemento:"+id);  
                    logger.info("idModelo:"+modelo);    
                    logger.info("perfil:"+perfil);
                    logger.info("descripcion:"+descripcion);
                    
                    int idDetalle1 = 0;
                    
                    // Caracteristicas del elemento
                    int idCaracteristica1 = obtenerIdCaracteristica("CAPACIDAD1",conComercial);
                    int idCaracteristica2 = obtenerIdCaracteristica("CAPACIDAD2",conComercial);

                    if(modelo == idModelo3 || modelo == idModelo4)
                    {
                        // Value and description are both the profile name. A profile renamed on
                        // the device therefore creates a new detail row, and the old one is left
                        // in place.
                        idDetalle1 = grabarInfoDetalleElemento(id,"PERFIL",descripcion,descripcion,conInfraestructura);
                        
                        // CAPACIDAD2 gets the download speed and CAPACIDAD1 the upload speed, each
                        // with the profile name as the characteristic value.
                        grabarInfoDetalleCaracteristica(idDetalle1,idCaracteristica2,velocidadBajada,descripcion,conInfraestructura);
                        grabarInfoDetalleCaracteristica(idDetalle1,idCaracteristica1,velocidadSubida,descripcion,conInfraestructura);
                    }
                }
                stmt2.close();
                rset2.close();                 
            }
            logger.info("----");
        }
        
    }
    
    /**
     * Reads the A20 template device given by idElemento over SSH. Each profile is written to every
     * element whose model is A2024 or A2048 and whose state is 'Activo', not to a single target
     * element.
     */
    public static void obtenerInfoPerfilesDslam(Connection conInfraestructura, Connection conComercial, int idElemento) throws Exception
	{
        String ipElemento = obtenerIpElemento(conInfraestructura,idElemento);
        
        CiscoSsh_2 dslam = new CiscoSsh_2(ipElemento);
        dslam.conectar("operador","<PASSWORD>");

        String resultado = ejecutarEnEquipo(dslam,"show runningcfg");
        dslam.desconectar();
        // Limpieza de paginacion y secuencias de control de la terminal
        resultado = resultado.replace("\r","");
        resultado = resultado.replace("--","");
        resultado = resultado.replace("[Q","");
        resultado = resultado.replace("quit|D ","");
        resultado = resultado.replace("dump|up|down]","");
        resultado = resultado.replace("dump|down]","");
        resultado = resultado.replace("([q]Quit,[g]Go to end,[any key]Continue...)","");
        resultado = resultado.replace("\u001B7\u001B[7m\u001B[0m\u001B[31m ","");
        resultado = resultado.replace("\u001B[0m\u001B[1A\u001B[2K\u001B[0m\u001B8\u001B[1A","");
        resultado = resultado.replace("[7m","");
        resultado = resultado.replace("[0m","");
        resultado = resultado.replace("[31m","");
        resultado = resultado.replace("[1A","");
        resultado = resultado.replace("[2K","");
        resultado = resultado.replace("\\t","");
        resultado = resultado.replace("[K","");
        resultado = resultado.replace("\u001B[m\u001B[32m","");
        resultado = resultado.replace("[1m","");
        resultado = resultado.replace("[36m","");
        
        
        String[] res = resultado.split("\n");
        
        // Datos del elemento
        int idTipo = obtenerIdTipoElemento(conInfraestructura,"DSLAM");
        
        // Datos del Modelo
        int idMarca1 = obtenerIdMarca(conInfraestructura,"VISIONNET");
        int idMarca2 = obtenerIdMarca(conInfraestructura,"ISKRATEL");
        int idModelo1 = obtenerIdModelo(conInfraestructura,"A2024",idMarca1,idTipo);
        int idModelo2 = obtenerIdModelo(conInfraestructura,"A2048",idMarca1,idTipo);
        // The return values are discarded, but each call still creates the MEA1 or MEA3 model,
        // with its interface row, when missing.
        obtenerIdModelo(conInfraestructura,"MEA1",idMarca2,idTipo);
        obtenerIdModelo(conInfraestructura,"MEA3",idMarca2,idTipo);  
        
        for(int i=0;i<res.length;i++)
        {
            String linea = res[i];
            
            if(linea.contains("profile service adsl"))
            {
                String perfil = "";
                String[] todoPerfil = linea.split(" ");
                
                perfil = todoPerfil[3];
                // Same next-or-following line rule as in obtenerInfoPerfilesDslamVisionnet.
                linea = (res[i+1].equalsIgnoreCase(" ") || res[i+1].equalsIgnoreCase("")) ? res[i+2] : res[i+1];
                String[] perfilNombre = linea.split(" ");
                String nom = perfilNombre[2];
                
                logger.info("numero:"+perfil);
                logger.info("nombre:"+nom);
                
                String[] descripcionPerfil = nom.split("\"");
                String descripcion = descripcionPerfil[1];
                logger.info("descripcion:"+descripcion);
                
                String velocidadBajada = "";
                String velocidadSubida = "";

                if(!descripcion.equalsIgnoreCase("bloqueado"))
                {
                    String[] partesDescripcion = descripcion.split("d");
                    String velocidades = partesDescripcion[1];
                    String[] partesVelocidades = velocidades.split("u");
                    velocidadBajada = partesVelocidades[0];
                    velocidadSubida = partesVelocidades[1];
                    logger.info("down:"+velocidadBajada);
                    logger.info("up:"+velocidadSubida);
                }
                else 
                {
                    velocidadBajada = "bloqueado";
                    velocidadSubida = "bloqueado";
                }
                
                // Matches all active elements of both models, so each profile line triggers writes
                // for every such element: 10 elements and 20 profiles give 200 detail upserts plus
                // their characteristics.
                String sql ="select ID_ELEMENTO as idElemento, MODELO_ELEMENTO_ID as modeloId from DB_INFRAESTRUCTURA.INFO_ELEMENTO where MODELO_ELEMENTO_ID in (?, ?) and ESTADO = ?";
                
                PreparedStatement stmt2 = conInfraestructura.prepareStatement(sql);
                stmt2.setInt(1,idModelo1);
                stmt2.setInt(2,idModelo2);
                stmt2.setString(3,"Activo");
                ResultSet rset2 = stmt2.executeQuery();
                
                while(rset2.next())
                {
                    int id = rset2.getInt("idElemento");
                    int modelo = rset2.getInt("modeloId");
                    
                    logger.info("idElemento:"+id);  
                    logger.info("idModelo:"+modelo);    
                    logger.info("perfil:"+perfil);
                    logger.info("descripcion:"+descripcion);

                    
                    int idDetalle1 = 0;
                    
                    // Caracteristicas del elemento
                    int idCaracteristica1 = obtenerIdCaracteristica("CAPACIDAD1",conComercial);
                    int idCaracteristica2 = obtenerIdCaracteristica("CAPACIDAD2",conComercial);

                    if(modelo == idModelo1 || modelo == idModelo2)
                    {
                        
                        idDetalle1 = grabarInfoDetalleElemento(id,"PERFIL",perfil,descripcion,conInfraestructura);
                        
                        grabarInfoDetalleCaracteristica(idDetalle1,idCaracteristica2,velocidadBajada,perfil,conInfraestructura);
                        grabarInfoDetalleCaracteristica(idDetalle1,idCaracteristica1,velocidadSubida,perfil,conInfraestructura);
                    }
                }
                stmt2.close();
                rset2.close();                 
            }
            logger.info("----");
        }
    }
    
    /**
     * MEA counterpart of obtenerInfoPerfilesDslam. It reads the template over Telnet and writes
     * every profile to each active MEA1 or MEA3 element.
     */
    public static void obtenerInfoPerfilesDslamMea(Connection conInfraestructura, Connection conComercial, int idElemento) throws Exception
	{
        String ipElemento = obtenerIpElemento(conInfraestructura,idElemento);

        Telnet_2 dslam = new Telnet_2(ipElemento,"operador_tn","<PASSWORD>");
        dslam.connect("#","#","","MEA");
        String prompt = "#";
        dslam.escribir("show running-config");
        String resultado = dslam.readUntil(prompt);
        dslam.escribir("quit");
        dslam.readUntil("(y/n)");
        dslam.escribir("y\n");
        dslam.desconectar();
        
        String[] res = resultado.split("\n");
        
        // Datos del elemento
        int idTipo = obtenerIdTipoElemento(conInfraestructura,"DSLAM");
        
        // Datos del Modelo
        int idMarca1 = obtenerIdMarca(conInfraestructura,"VISIONNET");
        int idMarca2 = obtenerIdMarca(conInfraestructura,"ISKRATEL");
        // Discarded like the MEA calls in obtenerInfoPerfilesDslam; they only make sure A2024 and
        // A2048 exist, creating them when missing.
        obtenerIdModelo(conInfraestructura,"A2024",idMarca1,idTipo);
        obtenerIdModelo(conInfraestructura,"A2048",idMarca1,idTipo);
        int idModelo3 = obtenerIdModelo(conInfraestructura,"MEA1",idMarca2,idTipo);
        int idModelo4 = obtenerIdModelo(conInfraestructura,"MEA3",idMarca2,idTipo);
        
        for(int i=0;i<res.length;i++)
        {
            String linea = res[i];
            
            if(linea.contains("dsl profile") && !linea.contains("DSMaxDataRate"))
            {
                String perfil = "";
                String[] todoPerfil = linea.split(" ");
                perfil = todoPerfil[2];
                String nom = perfil;
                
                logger.info("numero:"+perfil);
                logger.info("nombre:"+nom);
                
                String descripcion = perfil;
                logger.info("descripcion:"+descripcion);
                String velocidadBajada = "";
                String velocidadSubida = "";

                if(!descripcion.equalsIgnoreCase("bloqueado"))
                {
                    String[] partesDescripcion = descripcion.split("d");
                    String velocidades = partesDescripcion[1];
                    String[] partesVelocidades = velocidades.split("u");
                    velocidadBajada = partesVelocidades[0];
                    velocidadSubida = partesVelocidades[1];
                    logger.info("down:"+velocidadBajada);
                    logger.info("up:"+velocidadSubida);
                }
                else 
                {
                    velocidadBajada = "bloqueado";
                    velocidadSubida = "bloqueado";
                }
                
                // All active MEA1 and MEA3 elements receive each profile line, so the number of
                // writes grows with elements times profiles.
                String sql ="select ID_ELEMENTO as idElemento, MODELO_ELEMENTO_ID as modeloId from DB_INFRAESTRUCTURA.INFO_ELEMENTO where MODELO_ELEMENTO_ID in (?, ?) and ESTADO = ?";
                
                PreparedStatement stmt2 = conInfraestructura.prepareStatement(sql);
                stmt2.setInt(1,idModelo3);
                stmt2.setInt(2,idModelo4);
                stmt2.setString(3,"Activo");
                ResultSet rset2 = stmt2.executeQuery();
                
                while(rset2.next())
                {
                    int id = rset2.getInt("idElemento");
                    int modelo = rset2.getInt("modeloId");
                    
                    logger.info("idElemento:"+id);  
                    logger.info("idModelo:"+modelo);    
                    logger.info("perfil:"+perfil);
                    logger.info("descripcion:"+descripcion);
                    
                    
                    int idDetalle1 = 0;
                    
                    // Caracteristicas del elemento
                    int idCaracteristica1 = obtenerIdCaracteristica("CAPACIDAD1",conComercial);
                    int idCaracteristica2 = obtenerIdCaracteristica("CAPACIDAD2",conComercial);

                    if(modelo == idModelo3 || modelo == idModelo4)
                    {
                        idDetalle1 = grabarInfoDetalleElemento(id,"PERFIL",descripcion,descripcion,conInfraestructura);
                        
                        grabarInfoDetalleCaracteristica(idDetalle1,idCaracteristica2,velocidadBajada,descripcion,conInfraestructura);
                        grabarInfoDetalleCaracteristica(idDetalle1,idCaracteristica1,velocidadSubida,descripcion,conInfraestructura);
                    }
                }
                stmt2.close();
                rset2.close();                 
            }
            logger.info("----");
        }
    }
    
    /**
     * Returns the id of an active element that has an IP row with exactly this address, or 0 when
     * there is none. With several matches only the first row is used. Table names are unqualified
     * here, so they resolve in the connection's default schema.
     */
    public static int obtenerIdElementoPorIp(Connection conInfraestructura, String ip) throws Exception
    {
        int element = 0;
        String sql ="SELECT INFO_ELEMENTO.ID_ELEMENTO AS id \n" +
                    "FROM INFO_IP, INFO_ELEMENTO\n" +
                    "WHERE INFO_IP.IP=? \n" +
                    "AND INFO_ELEMENTO.ID_ELEMENTO = INFO_IP.ELEMENTO_ID\n" +
                    "AND INFO_ELEMENTO.ESTADO=?";
        
        PreparedStatement stmt2 = conInfraestructura.prepareStatement(sql);
        stmt2.setString(1,ip);
        stmt2.setString(2,"Activo");
        ResultSet rset2 = stmt2.executeQuery();
                
        if(rset2.next())
        {
            element = rset2.getInt("id");
        }
        
        stmt2.close();
        rset2.close();        
        
        return element;
    }
    
    /**
     * Returns the IP of the first INFO_IP row for the element, or an empty string when it has
     * none. With several IPs the database's row order decides which address is connected to.
     */
    public static String obtenerIpElemento(Connection conInfraestructura, int idElemento) throws Exception
    {
        String ip = "";
        
        String sql = "select IP as ip from DB_INFRAESTRUCTURA.INFO_IP where ELEMENTO_ID='"+idElemento+"' ";
        
        PreparedStatement stmt2 = conInfraestructura.prepareStatement(sql);
        ResultSet rset2 = stmt2.executeQuery();
                
        if(rset2.next())
        {
            ip = rset2.getString("ip");
        }
        rset2.close();
        stmt2.close();        
        
        return ip;
    }
    
    /**
     * Returns the id of the active type with exactly this name, or 0. Unlike brand and model, a
     * missing type is never created, so a 0 reaches any model inserted afterwards.
     */
    public static int obtenerIdTipoElemento(Connection conInfraestructura, String tipoElemento) throws Exception
    {
        int tipo = 0;
        
        String sql = "select ID_TIPO_ELEMENTO as idTipoElemento from DB_INFRAESTRUCTURA.ADMI_TIPO_ELEMENTO where NOMBRE_TIPO_ELEMENTO='"+tipoElemento+"' "
                + "and ESTADO='Activo'";
        
        PreparedStatement stmt2 = conInfraestructura.prepareStatement(sql);
        ResultSet rset2 = stmt2.executeQuery();
                
        if(rset2.next())
        {
            tipo =  rset2.getInt("idTipoElemento");
        }
        
        rset2.close();
        stmt2.close();
        
        return tipo;
    }
    
    /**
     * Get-or-create. The name is upper-cased and trimmed for both the lookup and the insert, so
     * 'iskratel ' and 'ISKRATEL' resolve to the same row. A missing brand is inserted as 'Activo'
     * with the next SEQ_ADMI_MARCA_ELEMENTO value, and that value is returned.
     */
    public static int obtenerIdMarca(Connection conInfraestructura, String marcaElemento) throws Exception
    {
        int marca = 0;
        
        String sql = "select ID_MARCA_ELEMENTO as idMarcaElemento from DB_INFRAESTRUCTURA.ADMI_MARCA_ELEMENTO where NOMBRE_MARCA_ELEMENTO='"+marcaElemento.toUpperCase().trim()+"' "
                + "and ESTADO='Activo'";
        
        PreparedStatement stmt2 = conInfraestructura.prepareStatement(sql);
        ResultSet rset2 = stmt2.executeQuery();
        if(rset2.next())
        {
            marca =  rset2.getInt("idMarcaElemento");
        }
        rset2.close();
        stmt2.close();
        
        if(marca==0)
        {
            // The id is taken from the sequence before the insert and returned as is; generated
            // keys are not read back.
            int idAdmiMarca = obtenerSecuencia(conInfraestructura,"SEQ_ADMI_MARCA_ELEMENTO","ADMI_MARCA_ELEMENTO");
            PreparedStatement pstm = conInfraestructura.prepareStatement("INSERT INTO DB_INFRAESTRUCTURA.ADMI_MARCA_ELEMENTO " +
                                         "(ID_MARCA_ELEMENTO, NOMBRE_MARCA_ELEMENTO, ESTADO, USR_CREACION, FE_CREACION, USR_ULT_MOD)" +
                                        " VALUES(?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
            
            pstm.setInt(1, idAdmiMarca);
            pstm.setString(2, marcaElemento.toUpperCase().trim());
            pstm.setString(3, "Activo");
            pstm.setString(4, "root");
            Date fecha = new Date();
            // Passing the calendar makes the driver write the timestamp using the GMT-5:00 zone;
            // the other inserts in this class do the same.
            pstm.setTimestamp(5, new Timestamp(fecha.getTime()), Calendar
                                .getInstance(TimeZone.getTimeZone("GMT-5:00")));
            pstm.setString(6, "root");
            pstm.execute();
            pstm.close();
            
            marca = idAdmiMarca;
        }
        
        return marca;
    }
    
    /**
     * Get-or-create. The model is matched by upper-cased, trimmed name against
     * UPPER(NOMBRE_MODELO_ELEMENTO) among active rows only. Brand and type are not part of the
     * match; they are used only when a model is inserted. A new model also gets one
     * ADMI_INTERFACE_MODELO row, and the new model's sequence value is returned.
     */
    public static int obtenerIdModelo(Connection conInfraestructura, String modeloElemento, int marcaElemento, int tipoElemento) throws Exception
    {
        int modelo = 0;
        
        // Only an exactly empty name is replaced; a name of spaces is looked up after trim as an
        // empty string.
        if(modeloElemento.equalsIgnoreCase(""))
        {
            modeloElemento = "TD-8817";
        }
        
        String sql = "select ID_MODELO_ELEMENTO as idModeloElemento from DB_INFRAESTRUCTURA.ADMI_MODELO_ELEMENTO where " +
                    "UPPER(NOMBRE_MODELO_ELEMENTO)='"+modeloElemento.toUpperCase().trim()+"' "
                    + "and ESTADO='Activo'";
        
        PreparedStatement stmt2 = conInfraestructura.prepareStatement(sql);
        ResultSet rset2 = stmt2.executeQuery();
                
        if(rset2.next())
        {
            modelo =  rset2.getInt("idModeloElemento");
        }
        
        rset2.close();
        stmt2.close();
        
        if(modelo==0)
        {
            int idAdmiModelo = obtenerSecuencia(conInfraestructura,"SEQ_ADMI_MODELO_ELEMENTO","ADMI_MODELO_ELEMENTO");
            PreparedStatement pstm = conInfraestructura.prepareStatement("INSERT INTO DB_INFRAESTRUCTURA.ADMI_MODELO_ELEMENTO " +
                                         "(ID_MODELO_ELEMENTO, MARCA_ELEMENTO_ID, TIPO_ELEMENTO_ID, NOMBRE_MODELO_ELEMENTO, ESTADO, USR_CREACION, FE_CREACION, USR_ULT_MOD)" +
                                        " VALUES(?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
            
            pstm.setInt(1, idAdmiModelo);
            pstm.setInt(2, marcaElemento);
            pstm.setInt(3, tipoElemento);
            pstm.setString(4, modeloElemento.toUpperCase());
            pstm.setString(5, "Activo");
            pstm.setString(6, "root");
            Date fecha = new Date();
            pstm.setTimestamp(7, new Timestamp(fecha.getTime()), Calendar
                                .getInstance(TimeZone.getTimeZone("GMT-5:00")));
            pstm.setString(8, "root");
            pstm.execute();
            pstm.close();
            
            modelo = idAdmiModelo;
            
            // Interface del modelo
            int idInterfaceModelo = obtenerSecuencia(conInfraestructura,"SEQ_ADMI_INTERFACE_MODELO","ADMI_INTERFACE_MODELO");
            // Written only together with a newly created model, so existing models keep whatever
            // interface rows they already have.
            pstm = conInfraestructura.prepareStatement("INSERT INTO DB_INFRAESTRUCTURA.ADMI_INTERFACE_MODELO " +
                                         "(ID_INTERFACE_MODELO, MODELO_ELEMENTO_ID, TIPO_INTERFACE_ID, CANTIDAD_INTERFACE, CLASE_INTERFACE, FORMATO_INTERFACE, ESTADO, USR_CREACION, FE_CREACION, USR_ULT_MOD)" +
                                        " VALUES(?,?,?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
            
            pstm.setInt(1, idInterfaceModelo);
            pstm.setInt(2, idAdmiModelo);
            pstm.setInt(3, 3);
            pstm.setInt(4, 1);
            pstm.setString(5, "Standar");
            pstm.setString(6, "eth ?");
            pstm.setString(7, "Activo");
            pstm.setString(8, "root");
            fecha = new Date();
            pstm.setTimestamp(9, new Timestamp(fecha.getTime()), Calendar
                                .getInstance(TimeZone.getTimeZone("GMT-5:00")));
            pstm.setString(10, "root");
            pstm.execute();
            pstm.close();       
        }
        
        return modelo;
    }
    
    /**
     * Get-or-create on the commercial connection. The description is upper-cased but not trimmed
     * and must match exactly, with no state filter. A missing one is inserted with TIPO 'T' and
     * state 'Activo', using the next SEQ_ADMI_CARACTERISTICA value.
     */
    public static int obtenerIdCaracteristica(String caracteristica, Connection conComercial) throws Exception
    {
        int idCaracteristica = 0;
        
        String sql = "select ID_CARACTERISTICA as idCaracteristica from DB_COMERCIAL.ADMI_CARACTERISTICA where DESCRIPCION_CARACTERISTICA='"+caracteristica.toUpperCase()+"' ";
        
        PreparedStatement stmt2 = conComercial.prepareStatement(sql);
        ResultSet rset2 = stmt2.executeQuery();
                
        if(rset2.next())
        {
            idCaracteristica = rset2.getInt("idCaracteristica");
        }
        rset2.close();
        stmt2.close();
        
        if(idCaracteristica==0)
        {
            int idAdmiCaracteristica = obtenerSecuencia(conComercial,"SEQ_ADMI_CARACTERISTICA","ADMI_CARACTERISTICA");
            PreparedStatement pstm = conComercial.prepareStatement("INSERT INTO DB_COMERCIAL.ADMI_CARACTERISTICA " +
                                         "(ID_CARACTERISTICA, DESCRIPCION_CARACTERISTICA, TIPO, ESTADO, USR_CREACION, FE_CREACION, USR_ULT_MOD) VALUES(?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
            
            pstm.setInt(1, idAdmiCaracteristica);
            pstm.setString(2, caracteristica.toUpperCase());
            pstm.setString(3, "T");
            pstm.setString(4, "Activo");
            pstm.setString(5, "root");
            Date fecha = new Date();
            pstm.setTimestamp(6, new Timestamp(fecha.getTime()), Calendar
                                .getInstance(TimeZone.getTimeZone("GMT-5:00")));
            pstm.setString(7, "root");
            pstm.execute();
            pstm.close();
            
            idCaracteristica = idAdmiCaracteristica;
        }
        
        return idCaracteristica;
    }
        
    /**
     * Upsert keyed by element, detail name and description. When a matching row exists only
     * DETALLE_VALOR is rewritten; otherwise a new row gets the next SEQ_INFO_DETALLE_ELEMENTO
     * value. The id is returned in both cases, so callers can attach characteristics to it.
     */
    public static int grabarInfoDetalleElemento(int elementoId, String detalleNombre, String detalleValor, String detalleDescripcion, Connection conInfraestructura) throws Exception
    {
        int idDetalleElemento = 0;
        
        String sql ="SELECT ID_DETALLE_ELEMENTO FROM INFO_DETALLE_ELEMENTO WHERE ELEMENTO_ID=? "
                + "AND DETALLE_NOMBRE=? "
                + "AND DETALLE_DESCRIPCION=?";
        
        PreparedStatement stmt2 = conInfraestructura.prepareStatement(sql);
        stmt2.setInt(1, elementoId);
        stmt2.setString(2, detalleNombre);
        stmt2.setString(3, detalleDescripcion);
        ResultSet rset2 = stmt2.executeQuery();
                
        if(rset2.next())
        {
            idDetalleElemento = rset2.getInt("ID_DETALLE_ELEMENTO");
        }
        rset2.close();
        stmt2.close();
        
        // 0 means no row was found. The new id comes from the sequence before the insert and is
        // returned without reading generated keys.
        if(idDetalleElemento==0)
        {
            idDetalleElemento = obtenerSecuencia(conInfraestructura,"SEQ_INFO_DETALLE_ELEMENTO","INFO_DETALLE_ELEMENTO");
            PreparedStatement pstm = conInfraestructura.prepareStatement("INSERT INTO DB_INFRAESTRUCTURA.INFO_DETALLE_ELEMENTO " +
                                         "(ID_DETALLE_ELEMENTO, ELEMENTO_ID, DETALLE_NOMBRE, DETALLE_VALOR, DETALLE_DESCRIPCION, USR_CREACION, FE_CREACION, IP_CREACION)" +
                                        " VALUES(?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
            
            pstm.setInt(1, idDetalleElemento);
            pstm.setInt(2, elementoId);
            pstm.setString(3, detalleNombre);
            pstm.setString(4, detalleValor);
            pstm.setString(5, detalleDescripcion);
            pstm.setString(6, "root");
            Date fecha = new Date();
            pstm.setTimestamp(7, new Timestamp(fecha.getTime()), Calendar
                                .getInstance(TimeZone.getTimeZone("GMT-5:00")));
            pstm.setString(8, "root");
            pstm.execute();
            pstm.close();
        }
        else
        {
            // The description and name are left as they are, because they form the lookup key that
            // found this row.
            String sql1="update INFO_DETALLE_ELEMENTO set DETALLE_VALOR=? "
                    + "where ID_DETALLE_ELEMENTO=?";
            PreparedStatement pstm = conInfraestructura.prepareStatement(sql1);
            pstm.setString(1, detalleValor);
            pstm.setInt(2, idDetalleElemento);
            int rows_updated = pstm.executeUpdate();
            logger.info("Se actualizo "+rows_updated+" fila");
            pstm.close();
        }
        
        return idDetalleElemento;
    }
    
    /**
     * Upsert keyed by detail element, characteristic and a substring match on the description,
     * e.g. '%1024%'. A match has both its value and its description overwritten, and with several
     * matches only the first returned row is updated. Otherwise a new 'Activo' row is inserted.
     * Callers pass the speed as the description and the profile as the value.
     */
    public static void grabarInfoDetalleCaracteristica(int detalleElementoId, int caracteristicaId, String descripcionCaracteristica, String valorCaracteristica, Connection conInfraestructura) throws Exception
    {
        int idDetalleCaracteristica = 0;
        
        String sql ="SELECT ID_DETALLE_CARACTERISTICA FROM INFO_DETALLE_CARACTERISTICA WHERE DETALLE_ELEMENTO_ID=? "
                + "AND CARACTERISTICA_ID=? "
                + "AND DESCRIPCION_CARACTERISTICA like ?";
        
        PreparedStatement stmt2 = conInfraestructura.prepareStatement(sql);
        stmt2.setInt(1, detalleElementoId);
        stmt2.setInt(2, caracteristicaId);
        // The wildcards on both sides make this a contains test, not an equality test.
        stmt2.setString(3, "%"+descripcionCaracteristica+"%");
        ResultSet rset2 = stmt2.executeQuery();
                
        if(rset2.next())
        {
            idDetalleCaracteristica = rset2.getInt("ID_DETALLE_CARACTERISTICA");
        }
        rset2.close();
        stmt2.close();
        
        if(idDetalleCaracteristica==0)
        {
            idDetalleCaracteristica = obtenerSecuencia(conInfraestructura,"SEQ_INFO_DETALLE_CARACT","INFO_DETALLE_CARACTERISTICA");
            PreparedStatement pstm = conInfraestructura.prepareStatement("INSERT INTO DB_INFRAESTRUCTURA.INFO_DETALLE_CARACTERISTICA " +
                                         "(ID_DETALLE_CARACTERISTICA, DETALLE_ELEMENTO_ID, CARACTERISTICA_ID, DESCRIPCION_CARACTERISTICA, VALOR_CARACTERISTICA, ESTADO, USR_CREACION, FE_CREACION, IP_CREACION)" +
                                        " VALUES(?,?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
            
            pstm.setInt(1, idDetalleCaracteristica);
            pstm.setInt(2, detalleElementoId);
            pstm.setInt(3, caracteristicaId);
            pstm.setString(4, descripcionCaracteristica);
            pstm.setString(5, valorCaracteristica);
            pstm.setString(6, "Activo");
            pstm.setString(7, "root");
            Date fecha = new Date();
            pstm.setTimestamp(8, new Timestamp(fecha.getTime()), Calendar
                                .getInstance(TimeZone.getTimeZone("GMT-5:00")));
            pstm.setString(9, "root");
            pstm.execute();
            pstm.close();
        }
        else
        {
            // The description is rewritten as well, so a row found by substring ends up holding
            // exactly the new speed text.
            String sql1="update INFO_DETALLE_CARACTERISTICA set VALOR_CARACTERISTICA=?, "
                    + "DESCRIPCION_CARACTERISTICA=? "
                    + "where ID_DETALLE_CARACTERISTICA=?";
            PreparedStatement pstm = conInfraestructura.prepareStatement(sql1);
            pstm.setString(1, valorCaracteristica);
            pstm.setString(2, descripcionCaracteristica);
            pstm.setInt(3, idDetalleCaracteristica);
            int rows_updated = pstm.executeUpdate();
            logger.info("Se actualizo "+rows_updated+" fila");
            pstm.close();
        }
    }
    
    /**
     * Sends the command, reads until the device prompt, and deletes every literal occurrence of
     * the command text; Pattern.quote keeps characters such as '|' from acting as regex syntax.
     * When the reply has more than one line, only the lines that do not contain the prompt are
     * kept, each ended with '\n'. A one-line reply skips that filter.
     */
    public static String ejecutarEnEquipo(CiscoSsh_2 equipo, String comando)
    {
        equipo.escribir(comando);

        String tmpResp = equipo.leerHasta(equipo.obtenerPrompt(),true);

        tmpResp = tmpResp.replaceAll(Pattern.quote(comando),"");

        String[] lineas = tmpResp.split("\n");

        if (lineas.length > 1)
        {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < lineas.length; i++)
            {
                if (!lineas[i].contains(equipo.obtenerPrompt()))
                {
                    sb.append(lineas[i] + "\n");
                }
            }
            tmpResp = sb.toString();
        }
        
        return tmpResp;
    }
    
    /**
     * Returns the next value of the named sequence through 'select <seq>.nextval from dual', or 0
     * if no row comes back. The table name appears only in the log line. Every call uses up a
     * value, so an insert that fails afterwards leaves a gap in the sequence.
     */
    public static int obtenerSecuencia(Connection conexion, String secuencia, String tabla) throws Exception
    {
        int id = 0;
        // The sequence name is placed into the SQL text directly, because identifiers cannot be
        // bind parameters.
        PreparedStatement statement = conexion.prepareStatement("select "+secuencia+".nextval as id from dual");
        ResultSet rset = statement.executeQuery();
        
        if (rset.next())
        {
            id = rset.getInt("id");
            logger.info("tabla:"+tabla+", id:"+id);
        }
        rset.close();
        statement.close();
        
        return id;
    }  
}
