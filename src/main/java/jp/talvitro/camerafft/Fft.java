/*
 * In-place radix-2 FFT of n = 2^|m| complex samples held in separate real and imaginary arrays.
 * Butterflies run first and leave the output in bit-reversed order, so a reordering pass follows.
 * A positive m uses twiddles e^{+iθ} and divides by n; a negative m flips the sign and skips the
 * scaling, so the two modes undo each other.
 */
package jp.talvitro.camerafft;

public class Fft {
	public void fft(float[] fr, float[] fi, int m)
	{
		int mode = 1;
		if(m < 0)
		{
			mode = 0;
			m = -m;
		}
		int n = 1 << m;
		
		for(int p = 0; p < m; p++)
		{
			// Stage p halves blocks of size gap, and theta = 2π·2^p/n = 2π/gap, e.g. n = 8, p = 1
			// gives gap 4 and a quarter turn per step.
			int gap = 1 << (m - p);
			int g2 = gap / 2;
			
			for(int k = 0; k < n; k += gap)
			{
				double theta = 2.0 * Math.PI * (1 << p) / n;
				float wr = (float)Math.cos(theta), wi = (float)Math.sin(theta);
				float ur = 1.0f, ui = 0.0f;
				if(mode != 1)
				{
					wi = -wi;
				}
				for(int j = k; j < k + g2; j++)
				{
					float vr = fr[j + g2];
					float vi = fi[j + g2];
					float tr = fr[j] - vr;
					float ti = fi[j] - vi;
					
					fr[j]      = fr[j]      + vr;
					fi[j]      = fi[j]      + vi;
					fr[j + g2] = tr * ur - ti * ui;
					fi[j + g2] = tr * ui + ti * ur;
					float u0   = ur * wr - ui * wi;
					ui = ur * wi + ui * wr;
					ur = u0;
				}
			}
		}
		// bit-reversal reordering
		for(int i = 0; i < n - 1; i++)
		{
			// Reverses the low m bits of i, e.g. m = 3, i = 1 (001) gives j = 4 (100); swapping
			// only when i < j stops pairs being swapped back.
			int p = i, j = 0;
			for (int k = 0; k < m; k++)
			{
				j *= 2;
				j += p % 2;
				p /= 2;
			}
			if (i < j)
			{
				float tr = fr[j];
				float ti = fi[j];
				fr[j] = fr[i];
				fi[j] = fi[i];
				fr[i] = tr;
				fi[i] = ti;
			}
		}
		if (mode == 1)
		{
			float w = 1.0f / n;
			for (int k = 0; k < n; k++)
			{
				fr[k] *= w;
				fi[k] *= w;
			}
		}
	}
}
