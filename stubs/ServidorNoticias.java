/*
 * Stand-in for the apps' news server, which can't be had here. It answers by path whatever the
 * host, so the apps' fixed hosts stay as written: point the JVM's HTTP proxy at it
 * (http.proxyHost=127.0.0.1, http.proxyPort=<port>) and it receives their absolute-URI requests.
 *
 * Run: java stubs/ServidorNoticias.java <port> <data-dir>
 *
 * Everything is read from the data dir at each request, so editing it changes the next replies:
 *   <town>/actividades.tsv  the activities (a header of the JSON keys, then one tab-separated row each)
 *   <town>/tipos.tsv        idtipo, tipo (row order picks the tab)
 *   <town>/anuncio.tsv      imagenanuncio, imagenbanner, url, idbanner
 *   <town>/version.txt      the version number offered
 *   imagenes/<file>         every image path is served by its file name, whatever its folder
 * It writes <town>/dispositivos/<id>.tsv (what each device was last sent, so "siguientes" replies
 * with what was added, changed and removed since) and appends to <town>/estadisticas.tsv.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class ServidorNoticias {

	static final String[] CLAVES_ACTIVIDAD = {"idactividad", "idtipo", "fecha", "hora", "titulo", "texto", "lugar",
			"organiza", "foto1url", "foto2url", "foto3url", "foto4url", "urlvideo"};

	private final Path datos;

	ServidorNoticias(Path datos) {
		this.datos = datos;
	}

	public static void main(String[] args) throws IOException {
		int puerto = Integer.parseInt(args[0]);
		ServidorNoticias servidor = new ServidorNoticias(Paths.get(args[1]));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		http.createContext("/", servidor::atender);
		http.start();
		System.out.println("ServidorNoticias escuchando en el puerto " + http.getAddress().getPort());
	}

	synchronized void atender(HttpExchange ex) throws IOException {
		try {
			String ruta = ex.getRequestURI().getPath();
			if (ruta.startsWith("/conexiones/")) {
				Map<String, String> p = parametros(ex.getRequestURI().getRawQuery());
				String pueblo = p.containsKey("poblacion") ? p.get("poblacion") : p.getOrDefault("pob", "");
				Path dir = datos.resolve(pueblo);
				if (pueblo.isEmpty() || !Files.isDirectory(dir)) {
					responder(ex, 404, "text/plain", new byte[0]);
					return;
				}
				String respuesta;
				switch (p.getOrDefault("accion", "")) {
				case "primera":
					respuesta = primera(dir);
					break;
				case "siguientes":
					respuesta = siguientes(dir, p.getOrDefault("iddispositivo", "0"));
					break;
				case "version":
					respuesta = Files.exists(dir.resolve("version.txt")) ? leer(dir.resolve("version.txt")).trim() : "-1";
					break;
				case "estadisticas":
					Files.write(dir.resolve("estadisticas.tsv"), (ex.getRequestURI().getRawQuery() + "\n").getBytes(StandardCharsets.UTF_8),
							StandardOpenOption.CREATE, StandardOpenOption.APPEND);
					respuesta = "1";
					break;
				default:
					responder(ex, 400, "text/plain", new byte[0]);
					return;
				}
				responder(ex, 200, "text/html; charset=utf-8", respuesta.getBytes(StandardCharsets.UTF_8));
			} else {
				Path imagen = datos.resolve("imagenes").resolve(ruta.substring(ruta.lastIndexOf('/') + 1));
				if (ruta.endsWith("/") || !Files.isRegularFile(imagen))
					responder(ex, 404, "text/plain", new byte[0]);
				else
					responder(ex, 200, ruta.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(imagen));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			responder(ex, 500, "text/plain", new byte[0]);
		}
	}

	/** Registers a new device, remembers what it is sent, and replies with the whole town. */
	private String primera(Path dir) throws IOException {
		Path dispositivos = Files.createDirectories(dir.resolve("dispositivos"));
		int id = 1;
		try (Stream<Path> s = Files.list(dispositivos)) {
			for (Path f : (Iterable<Path>) s::iterator)
				id = Math.max(id, Integer.parseInt(f.getFileName().toString().replace(".tsv", "")) + 1);
		}
		List<Map<String, String>> actividades = tabla(dir.resolve("actividades.tsv"));
		Files.copy(dir.resolve("actividades.tsv"), dispositivos.resolve(id + ".tsv"));
		StringBuilder tipos = new StringBuilder();
		for (Map<String, String> t : tabla(dir.resolve("tipos.tsv")))
			tipos.append(tipos.length() == 0 ? "" : ",").append(objeto(t, "idtipo", "tipo"));
		return "{\"registro\":{\"iddispositivo\":" + id + "},\"datos\":{\"datos\":" + lista(actividades) + "},\"tipos\":{\"datos\":["
				+ tipos + "]}," + anuncio(dir) + "}";
	}

	/** What changed for the device since its last reply; what it is sent now becomes its last reply. */
	private String siguientes(Path dir, String iddispositivo) throws IOException {
		Path enviado = dir.resolve("dispositivos").resolve(Integer.parseInt(iddispositivo) + ".tsv");
		Map<String, Map<String, String>> antes = porId(Files.exists(enviado) ? tabla(enviado) : new ArrayList<>());
		Map<String, Map<String, String>> ahora = porId(tabla(dir.resolve("actividades.tsv")));
		List<Map<String, String>> altas = new ArrayList<>();
		List<Map<String, String>> modificaciones = new ArrayList<>();
		StringBuilder bajas = new StringBuilder();
		for (Map.Entry<String, Map<String, String>> e : ahora.entrySet()) {
			if (!antes.containsKey(e.getKey()))
				altas.add(e.getValue());
			else if (!antes.get(e.getKey()).equals(e.getValue()))
				modificaciones.add(e.getValue());
		}
		for (String id : antes.keySet())
			if (!ahora.containsKey(id))
				bajas.append(bajas.length() == 0 ? "" : ",").append("{\"idactividad\":\"").append(json(id)).append("\"}");
		Files.createDirectories(enviado.getParent());
		Files.copy(dir.resolve("actividades.tsv"), enviado, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return "{\"altas\":" + lista(altas) + ",\"modificaciones\":" + lista(modificaciones) + ",\"bajas\":[" + bajas + "],"
				+ anuncio(dir) + "}";
	}

	private String anuncio(Path dir) throws IOException {
		List<Map<String, String>> filas = tabla(dir.resolve("anuncio.tsv"));
		String a = filas.isEmpty() ? objeto(new LinkedHashMap<>(), "imagenanuncio", "imagenbanner", "url", "idbanner")
				: objeto(filas.get(0), "imagenanuncio", "imagenbanner", "url", "idbanner");
		return "\"anuncio\":{\"anuncios\":" + a + "}";
	}

	private static Map<String, Map<String, String>> porId(List<Map<String, String>> filas) {
		Map<String, Map<String, String>> m = new LinkedHashMap<>();
		for (Map<String, String> f : filas)
			m.put(f.getOrDefault("idactividad", ""), f);
		return m;
	}

	private static String lista(List<Map<String, String>> actividades) {
		StringBuilder sb = new StringBuilder("[");
		for (Map<String, String> a : actividades)
			sb.append(sb.length() == 1 ? "" : ",").append(objeto(a, CLAVES_ACTIVIDAD));
		return sb.append("]").toString();
	}

	/** A JSON object of the given keys, every value a string, "" when the row lacks it. */
	private static String objeto(Map<String, String> fila, String... claves) {
		StringBuilder sb = new StringBuilder("{");
		for (String c : claves)
			sb.append(sb.length() == 1 ? "" : ",").append('"').append(c).append("\":\"").append(json(fila.getOrDefault(c, ""))).append('"');
		return sb.append("}").toString();
	}

	private static String json(String s) {
		StringBuilder sb = new StringBuilder();
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\')
				sb.append('\\').append(ch);
			else if (ch < 0x20)
				sb.append(String.format("\\u%04x", (int) ch));
			else
				sb.append(ch);
		}
		return sb.toString();
	}

	/** Rows of a tab-separated file whose first line names the columns. */
	static List<Map<String, String>> tabla(Path f) throws IOException {
		List<Map<String, String>> filas = new ArrayList<>();
		if (!Files.exists(f))
			return filas;
		List<String> lineas = Files.readAllLines(f, StandardCharsets.UTF_8);
		if (lineas.isEmpty())
			return filas;
		String[] cabecera = lineas.get(0).split("\t", -1);
		for (String linea : lineas.subList(1, lineas.size())) {
			if (linea.trim().isEmpty())
				continue;
			String[] valores = linea.split("\t", -1);
			Map<String, String> fila = new LinkedHashMap<>();
			for (int i = 0; i < cabecera.length; i++)
				fila.put(cabecera[i].trim(), i < valores.length ? valores[i] : "");
			filas.add(fila);
		}
		return filas;
	}

	private static String leer(Path f) throws IOException {
		return new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
	}

	private static Map<String, String> parametros(String query) {
		Map<String, String> p = new LinkedHashMap<>();
		if (query == null)
			return p;
		for (String par : query.split("&")) {
			int i = par.indexOf('=');
			String clave = i < 0 ? par : par.substring(0, i);
			p.put(URLDecoder.decode(clave, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	private static void responder(HttpExchange ex, int codigo, String tipo, byte[] cuerpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(cuerpo);
		}
	}
}
