/*
 * Pins the behaviour of UiUtils' number, date, size and link helpers and of FileEngine.isOutDate
 * on plain inputs.
 */
package mitaza.tools;

import static org.junit.Assert.*;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mitaza.engine.FileEngine;

@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {

	@Test
	public void numbersReadZeroOnBadText() {
		// Surrounding spaces are trimmed, while null or text with trailing characters reads 0
		// instead of throwing.
		assertEquals(12, UiUtils.str2int(" 12 "));
		assertEquals(0, UiUtils.str2int(null));
		assertEquals(0, UiUtils.str2int("12元"));
		assertEquals(1700000000000L, UiUtils.str2long("1700000000000"));
		assertEquals(30.25, UiUtils.str2double("30.25"), 1e-9);
		assertEquals(0, UiUtils.str2double(""), 0);
	}

	@Test
	public void datesTakeMonthsFromOne() {
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), UiUtils.getCurDate());
		// 2024 is a leap year: 28 Feb to 1 Mar is two days
		assertEquals(2 * 24 * 3600 * 1000L, UiUtils.date2millis(2024, 3, 1) - UiUtils.date2millis(2024, 2, 28));
		assertEquals("星期一", UiUtils.getWeek("2024", "1", "1"));
		// Months and days are accepted with or without zero padding.
		assertEquals("星期日", UiUtils.getWeek("2024", "03", "31"));
		assertEquals("5小时30分", UiUtils.getChangeTime("5:30"));
	}

	@Test
	public void sizesAndLinks() {
		assertEquals("512B", UiUtils.getDirSize(512));
		// 1536 is 1.5 × 1024, so it reads as one and a half K; 1536 × 1024 likewise gives 1.5M.
		assertEquals("1.5K", UiUtils.getDirSize(1536));
		assertEquals("1.5M", UiUtils.getDirSize(1536 * 1024));
		// The whole target URL is percent-encoded into one query parameter: ":" becomes %3A, "/"
		// %2F and "&" %26.
		assertEquals("http://txk.mitaza.cn/trans/redirect.html?url=http%3A%2F%2Fa.cn%2F%3Fx%3D1%26y%3D2",
				UiUtils.buildRedirectUrl("http://a.cn/?x=1&y=2"));
	}

	@Test
	public void outDateWhenMissingOrOlder() throws Exception {
		File f = File.createTempFile("weather", ".dat");
		// A file just written is within a 3-hour limit, a file last modified 4 hours ago is past
		// it, and a missing file also counts as out of date.
		assertFalse(FileEngine.isOutDate(f.getPath(), 3));
		f.setLastModified(System.currentTimeMillis() - 4 * 3600 * 1000L);
		assertTrue(FileEngine.isOutDate(f.getPath(), 3));
		f.delete();
		assertTrue(FileEngine.isOutDate(f.getPath(), 3));
	}
}
