/*
 * Runs DataSync's steps against the served example. A full sync saves the document, its files and
 * the shop rows. A document that is not JSON is read but refused. A half-written download is
 * completed whole when the server ignores Range.
 */
package cn.valvoto.data.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valvoto.data.Mall;
import cn.valvoto.data.source.DataSourceShop;
import cn.valvoto.mall.MallApp;
import cn.valvoto.mall.host.Device;
import cn.valvoto.mall.host.Kiosk;
import cn.valvoto.mall.utils.Setting;

@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {

	@Test
	public void syncSavesTheDocumentItsFilesAndTheRows() throws Exception {
		Device device = Kiosk.device(Kiosk.VERTICAL);
		DataSync sync = new DataSync(device.app);
		// appContent is set by hand, then each step is called in turn; the rows come last, built
		// from the json that load_json read.
		sync.appContent = (MallApp) device.app;
		sync.load_json();
		assertTrue(sync.jsonCorrect());
		sync.jsonFileSave();
		sync.updateFiles();
		sync.updateDatabase(sync.json);

		assertTrue(new File(Setting.SAVE_PATH, "data.json").isFile());
		assertTrue(new File(Setting.SAVE_PATH, "floor/F2_map.png").isFile());
		assertTrue(new File(Setting.SAVE_PATH, "shop/A203/main.png").isFile());
		assertEquals("DEMO", Mall.getMall(device.app).mall_code);
		DataSourceShop shops = new DataSourceShop(device.app);
		assertEquals(6, shops.getAll().size());
		shops.close();
	}

	@Test
	public void aDocumentThatIsNotJsonIsRefused() throws Exception {
		Device device = Kiosk.device(Kiosk.VERTICAL);
		File broken = new File(Kiosk.serverFolder(), "BROKEN");
		broken.mkdirs();
		Files.write(new File(broken, "data.json").toPath(), "<html>busy</html>".getBytes(StandardCharsets.UTF_8));
		// load_json reads the document of Setting.MALL_CODE, so BROKEN makes it fetch the HTML
		// written above.
		Setting.MALL_CODE = "BROKEN";
		DataSync sync = new DataSync(device.app);
		sync.appContent = (MallApp) device.app;
		sync.load_json();
		assertEquals("<html>busy</html>", sync.json);
		assertFalse(sync.jsonCorrect());
	}

	@Test
	public void aFileLeftHalfDownloadedComesWholeFromAServerThatIgnoresRange() throws Exception {
		Device device = Kiosk.device(Kiosk.VERTICAL);
		byte[] map = Files.readAllBytes(new File(Kiosk.serverFolder(), "DEMO/files/floor/F2_map.png").toPath());
		File temp = new File(Environment.getExternalStorageDirectory(), ".FMT_Mall/DEMO/F2_map.png");
		temp.getParentFile().mkdirs();
		// Leaves the first half of the map as a partly downloaded file in the DEMO folder under
		// external storage.
		Files.write(temp.toPath(), Arrays.copyOf(map, map.length / 2));
		DataSync sync = new DataSync(device.app);
		sync.appContent = (MallApp) device.app;
		sync.load_json();
		// With ranges off, the server answers with the whole file; the finally turns ranges back
		// on for later tests.
		Kiosk.server().ranges = false;
		try {
			sync.updateFiles();
		} finally {
			Kiosk.server().ranges = true;
		}
		// Appending that whole answer to the half would make the file half again too long, so
		// equality shows the half was not kept.
		assertArrayEquals(map, Files.readAllBytes(new File(Setting.SAVE_PATH, "floor/F2_map.png").toPath()));
	}
}
