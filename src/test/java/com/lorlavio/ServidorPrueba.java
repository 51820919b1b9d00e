/*
 * Resets the test data and keeps one news server child process running for the JVM. arrancar wipes
 * the data folder, copies stubs/datos into it, and starts stubs/ServidorNoticias.java only when no
 * live process is held, routing HTTP through it as a proxy. leer and escribir work on files in
 * that same folder, so tests call arrancar first.
 */
package com.lorlavio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Starts the stand-in server of stubs/ once per JVM on a copy of the sample data, and points the
 * JVM's HTTP proxy at it so the apps' fixed hosts reach it.
 */
public class ServidorPrueba {

	public static final Path DATOS = Paths.get("target", "datos-servidor").toAbsolutePath();
	private static Process proceso;

	/** Lays a fresh copy of stubs/datos and makes sure the stand-in serves it. */
	public static synchronized Path arrancar() {
		try {
			if (Files.exists(DATOS))
				try (Stream<Path> s = Files.walk(DATOS)) {
					// Reverse order deletes each folder's contents before the folder itself.
					s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
				}
			Path origen = Paths.get("stubs", "datos");
			try (Stream<Path> s = Files.walk(origen)) {
				// The walk yields each folder before its contents, so folders exist before their
				// files are copied.
				for (Path p : (Iterable<Path>) s::iterator)
					Files.copy(p, DATOS.resolve(origen.relativize(p).toString()));
			}
			// Later calls keep the running server and only reset its data.
			if (proceso == null || !proceso.isAlive()) {
				String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
				// Port 0 lets the system pick a free port, which the server reports on its first
				// output line.
				proceso = new ProcessBuilder(java, "stubs/ServidorNoticias.java", "0", DATOS.toString())
						.redirectErrorStream(true).start();
				BufferedReader br = new BufferedReader(new InputStreamReader(proceso.getInputStream(), StandardCharsets.UTF_8));
				String linea = br.readLine();
				if (linea == null || !linea.contains("puerto"))
					throw new IllegalStateException("el servidor no arrancó: " + linea);
				System.setProperty("http.proxyHost", "127.0.0.1");
				// The port is the text after the last space, e.g. "…puerto 51234" gives 51234.
				System.setProperty("http.proxyPort", linea.substring(linea.lastIndexOf(' ') + 1));
				Process p = proceso;
				Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
				// Echoes the server's later output to stderr.
				Thread t = new Thread(() -> br.lines().forEach(System.err::println));
				t.setDaemon(true);
				t.start();
			}
			return DATOS;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static String leer(String fichero) throws IOException {
		Path p = DATOS.resolve(fichero);
		// A missing file reads as the empty string.
		return Files.exists(p) ? new String(Files.readAllBytes(p), StandardCharsets.UTF_8) : "";
	}

	public static void escribir(String fichero, String contenido) throws IOException {
		Files.write(DATOS.resolve(fichero), contenido.getBytes(StandardCharsets.UTF_8));
	}
}
