package jp.talvitro.camerafft;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Fft2dTest {
	private static void spectrum(Bitmap b) {
		Robolectric.buildActivity(CameraFftActivity.class).get().imageProcess(b);
	}

	private static Bitmap black() {
		Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLACK);
		return b;
	}

	/**
	 * Dots every 32 pixels down one column: power on the rows 8 apart through the centre, where
	 * fftshift puts frequency 0, at 2.8 times the RMS (255); the mean's own point is 0.
	 */
	@Test
	public void dotCombLandsOnItsFrequencyRows() {
		Bitmap b = black();
		for (int y = 0; y < 256; y += 32) {
			b.setPixel(5, y, Color.WHITE);
		}
		spectrum(b);
		for (int x = 0; x < 256; x++) {
			for (int y = 0; y < 256; y++) {
				int expected = y % 8 == 0 && !(x == 128 && y == 128) ? Color.WHITE : Color.BLACK;
				assertEquals(x + "," + y, expected, b.getPixel(x, y));
			}
		}
	}

	/**
	 * One dot: power at the RMS everywhere (255); a line: 16 times the RMS on its one row, which
	 * saturates at 255 and does not wrap to black; uniform: black.
	 */
	@Test
	public void greyLevelsFollowPowerOverRms() {
		Bitmap dot = black();
		dot.setPixel(40, 200, Color.WHITE);
		Bitmap line = black();
		for (int y = 0; y < 256; y++) {
			line.setPixel(5, y, Color.WHITE);
		}
		Bitmap uniform = black();
		uniform.eraseColor(Color.GRAY);
		spectrum(dot);
		spectrum(line);
		spectrum(uniform);
		for (int x = 0; x < 256; x++) {
			for (int y = 0; y < 256; y++) {
				assertEquals(x == 128 && y == 128 ? Color.BLACK : Color.WHITE, dot.getPixel(x, y));
				assertEquals(y == 128 && x != 128 ? Color.WHITE : Color.BLACK, line.getPixel(x, y));
				assertEquals(Color.BLACK, uniform.getPixel(x, y));
			}
		}
	}
}
