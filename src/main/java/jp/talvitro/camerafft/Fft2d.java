/*
 * Computes the centred two-dimensional FFT of a square n×n greyscale bitmap and turns it into a
 * grey image of the power spectrum. Callers run setData, fft2d and getData in that order on one
 * instance. setData loads zero-mean luminance into mr/mi. fft2d transforms each row and then each
 * column by copying it through the fr/fi buffers into Fft and back, then swaps quadrants. getData
 * converts the result to scaled pixels.
 */
package jp.talvitro.camerafft;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

public class Fft2d{
	private int m;
	private int n;
	private int mode = 1;
	private float[] fr;
	private float[] fi;
	private float[][] mr;
	private float[][] mi;
	private Fft fft;
	
	/**
	 * A negative mm sets mode −1, so m * mode hands Fft a negative exponent and selects its
	 * unscaled opposite-sign transform.
	 */
	Fft2d(int mm)
	{
		fft = new Fft();
		m = mm;
		if(mm < 0)
		{
			m = -mm;
			mode = -1;
		}
		n = 1 << m;
		fr = new float[n];
		fi = new float[n];
		mr = new float[n][n];
		mi = new float[n][n];
	}

	public void fft2d()
	{
		Log.d("FftTest", "Fft2d.fft2d()");
		for(int i = 0; i < n; i++)
		{
			setRowData(i);
			fft.fft(fr, fi, m * mode);
			getRowData(i);
		}
		for(int i = 0; i < n; i++)
		{
			setColumnData(i);
			fft.fft(fr, fi, m * mode);
			getColumnData(i);
		}
		fftshift();
	}

	/**
	 * Swaps top-left with bottom-right and bottom-left with top-right, moving the zero frequency
	 * from [0][0] to [n/2][n/2].
	 */
	public void fftshift() {
		int n2 = n / 2;
		for(int i = 0; i < n2; i++)
		{
			int in = i + n2;
			for(int j = 0; j < n2; j++)
			{
				int jn = j + n2;
				float wr = mr[i][j];
				float wi = mi[i][j];
				mr[i][j] = mr[in][jn]; mi[i][j] = mi[in][jn];
				mr[in][jn] = wr; mi[in][jn] = wi;
				wr = mr[in][j]; wi = mi[in][j];
				mr[in][j] = mr[i][jn]; mi[in][j] = mi[i][jn];
				mr[i][jn] = wr; mi[i][jn] = wi;
			}
		}
	}

	public void getData(Bitmap b) {
		Log.d("FftTest", "Fft2d.getData(b)");
		float rms = 0;
		// setting real number parts
		// calculate root mean square
		for(int i = 0; i < b.getWidth(); i++)
		{
			for(int j = 0; j < b.getHeight(); j++)
			{
				// mr now holds the power |X|², and rms accumulates the square of each power.
				mr[i][j] = mr[i][j] * mr[i][j] + mi[i][j] * mi[i][j];
				rms += mr[i][j] * mr[i][j];
			}
		}
		// Taken about 0, not about the power's mean.
		rms = (float)Math.sqrt(rms / (n*n));
		Log.d("FftTest", String.format("sd: %g", rms));
		
		float fact = 1.0f / rms;
		//putting results
		for(int i = 0; i < b.getWidth(); i++)
		{
			for(int j = 0; j < b.getHeight(); j++)
			{
				// Power equal to the RMS gives sqrt(1) * 255.49 + 0.5, which is 255. Anything above
				// 255 saturates at 255.
				int r = (int)(Math.sqrt(mr[i][j] * fact) * 255.49f + 0.5);
				if (r > 255) {
					r = 255;
				}
				b.setPixel(i, j, Color.rgb(r, r, r));
			}
		}
	}

	private void getColumnData(int c) {
		for(int j = 0; j < n; j++)
		{
			mr[j][c] = fr[j];
			mi[j][c] = fi[j];
		}
	}

	private void getRowData(int r) {
		for(int j = 0; j < n; j++)
		{
			mr[r][j] = fr[j];
			mi[r][j] = fi[j];
		}
	}

	public void setData(Bitmap b) {
		Log.d("FftTest", "Fft2d.setData(b)");
		double mean = 0;
		//setting real number parts
		//calculating mean value
		for(int i = 0; i < b.getWidth(); i++)
		{
			for(int j = 0; j < b.getHeight(); j++)
			{
				int pix = b.getPixel(i, j);
				// Weights 30/59/11 give luminance in 0..1, e.g. white gives 255 · 100 / 25500 = 1.
				mean += mr[i][j] = (Color.red(pix) * 30 + Color.green(pix) * 59 + Color.blue(pix) * 11) / 25500.0f;
				mi[i][j] = 0.0f;
			}
		}
		mean = mean / (n*n);
		Log.d("FftTest", String.format("mean: %g", mean));
		//subtracting mean value to set mean to be zero
		for(int i = 0; i < b.getWidth(); i++)
		{
			for(int j = 0; j < b.getHeight(); j++)
			{
				// Zeroing the mean zeroes the DC term, so the spectrum's centre does not dominate
				// the RMS that getData scales by.
				mr[i][j] -= mean;
			}
		}
	}

	private void setColumnData(int c) {
		for(int j = 0; j < n; j++)
		{
			fr[j] = mr[j][c];
			fi[j] = mi[j][c];
		}
	}

	private void setRowData(int r) {
		for(int j = 0; j < n; j++)
		{
			fr[j] = mr[r][j];
			fi[j] = mi[r][j];
		}
	}
}
