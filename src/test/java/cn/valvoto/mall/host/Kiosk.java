package cn.valvoto.mall.host;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import cn.valvoto.data.sync.DataSync;
import cn.valvoto.mall.MallApp;
import stubserver.StubServer;

/**
 * What the tests share: one stand-in server per JVM on port 80 (where stubs/hosts sends the
 * app's hosts), serving a copy of example/server that a test may change, and a device with the
 * example's vertical or horizontal settings.
 */
public class Kiosk {
	public static final File VERTICAL = new File("example/vertical/mallv2");
	public static final File HORIZONTAL = new File("example/horizontal/mallv2");
	private static StubServer server;
	private static File folder;

	/** The server, started on first use. */
	public static synchronized StubServer server() throws IOException {
		if (server == null) {
			// Tests change this copy, never example/server. Changes last for the rest of the JVM,
			// which is why a test builds its folder only when mkdir succeeds.
			folder = Files.createTempDirectory("server").toFile();
			Path from = new File("example/server").toPath();
			try (Stream<Path> files = Files.walk(from)) {
				// walk yields each directory before its contents, so a directory's folder exists
				// before its files are copied.
				for (Path p : (Iterable<Path>) files::iterator) {
					if (!p.equals(from)) {
						Files.copy(p, folder.toPath().resolve(from.relativize(p).toString()));
					}
				}
			}
			server = StubServer.start(folder, 80);
		}
		return server;
	}

	/** The folder the server serves. */
	public static File serverFolder() throws IOException {
		server();
		return folder;
	}

	/** A device with the server up and the given mallv2 folder on its storage. */
	public static Device device(File mallv2) throws IOException {
		server();
		// null means no screenshots: step() skips them.
		Device device = new Device(null);
		device.install(mallv2);
		return device;
	}

	/** A device whose data was synced from the server, as the splash does on a first start. */
	public static Device synced(File mallv2) throws IOException {
		Device device = device(mallv2);
		DataSync sync = new DataSync(device.app);
		sync.appContent = (MallApp) device.app;
		// These follow a first start's order: fetch the document, keep it, fetch its files, then
		// write the database from the loaded document.
		sync.load_json();
		sync.jsonFileSave();
		sync.updateFiles();
		sync.updateDatabase(sync.json);
		return device;
	}
}
