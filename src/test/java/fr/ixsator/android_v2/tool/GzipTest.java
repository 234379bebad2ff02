/*
 * Checks Gzip.scanZIP in two cases: a zip built in memory that holds one SQL entry must give back
 * its exact bytes, and plain text must give null.
 */
package fr.ixsator.android_v2.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GzipTest {

	/**
	 * The database patch (url_patch_db) comes zipped: its SQL text is read back whole; an answer
	 * that is no zip gives null, and the start then downloads the whole database.
	 */
	@Test
	public void patchIsUnzippedOrRefused() throws Exception {
		byte[] sql = "UPDATE Line SET linename='Hôpital - Gare' WHERE lineid=1;DELETE FROM Street WHERE streetid=9;"
				.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("patch.sql"));
		zip.write(sql);
		zip.closeEntry();
		// Closing the zip writes its central directory, so the bytes are read only after this.
		zip.close();

		assertArrayEquals(sql, Gzip.scanZIP(bytes.toByteArray()));
		// Text that is no zip gives null rather than an exception.
		assertNull(Gzip.scanZIP("Not Found".getBytes(StandardCharsets.UTF_8)));
	}
}
