/*
 * Checks Fft.fft against a direct O(n²) DFT on 16 seeded random complex values, with m = ±4 and 16
 * = 2^4. The sign of m picks the angle direction and the 1/n scaling.
 */
package jp.talvitro.camerafft;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

public class FftTest {
	/** m > 0: positive angles, divided by n; m < 0: negative angles, unscaled. */
	@Test
	public void matchesDirectDftInBothDirections() {
		int n = 16;
		Random random = new Random(1);
		float[] xr = new float[n], xi = new float[n];
		for (int j = 0; j < n; j++) {
			xr[j] = random.nextFloat() - 0.5f;
			xi[j] = random.nextFloat() - 0.5f;
		}
		for (int m : new int[] {4, -4}) {
			float[] fr = xr.clone(), fi = xi.clone();
			new Fft().fft(fr, fi, m);
			for (int k = 0; k < n; k++) {
				double re = 0, im = 0;
				for (int j = 0; j < n; j++) {
					// With m = 4, k = 1 and j = 4, the angle is +2π·4/16 = π/2.
					double a = Math.signum(m) * 2 * Math.PI * j * k / n;
					re += xr[j] * Math.cos(a) - xi[j] * Math.sin(a);
					im += xr[j] * Math.sin(a) + xi[j] * Math.cos(a);
				}
				double scale = m > 0 ? 1.0 / n : 1.0;
				assertEquals(re * scale, fr[k], 1e-5);
				assertEquals(im * scale, fi[k], 1e-5);
			}
		}
	}
}
