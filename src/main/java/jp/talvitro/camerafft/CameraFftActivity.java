/*
 * Shows a live camera preview and, on each button press, takes a photo, cuts a 256×256 square from
 * its centre and displays that square beside an image of its centred power spectrum. The surface
 * callback owns the camera's lifetime: it opens the camera when the surface appears, resizes the
 * preview when the surface changes and releases the camera when the surface goes away.
 */
package jp.talvitro.camerafft;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import java.io.IOException;

public class CameraFftActivity extends Activity {
	/**
	 * Shared by the surface callback and the shutter listener, and only usable between
	 * surfaceCreated and surfaceDestroyed.
	 */
	private Camera camera;
	private ImageView spectrumView;
	private ImageView pictureView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		SurfaceView cameraPreview = (SurfaceView) findViewById(R.id.preview);
		cameraPreview.getHolder().addCallback(finderViewCallback);
		cameraPreview.getHolder().setType(
				SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		Button button = (Button) findViewById(R.id.button);
		button.setOnClickListener(shutterButtonListener);

		spectrumView = (ImageView) findViewById(R.id.image);
		pictureView = (ImageView) findViewById(R.id.image_p);
	}

	private SurfaceHolder.Callback finderViewCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				CameraFftActivity.this.camera = Camera.open();
				CameraFftActivity.this.camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// Preview is stopped before the size changes and restarted afterwards; 640×480 is
			// requested whatever surface width and height arrive.
			CameraFftActivity.this.camera.stopPreview();
			Camera.Parameters params = CameraFftActivity.this.camera
					.getParameters();
			params.setPreviewSize(640, 480);
			CameraFftActivity.this.camera.setParameters(params);
			CameraFftActivity.this.camera.startPreview();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			CameraFftActivity.this.camera.stopPreview();
			CameraFftActivity.this.camera.release();
		}
	};

	private OnClickListener shutterButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The third callback receives the compressed picture in data; the preview halts while
			// the picture is taken, which is why the callback restarts it at the end.
			camera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					// 縮小処理
					Camera.Parameters params = camera.getParameters();
					// Shorter side of the configured picture size, e.g. 1944 for 2592×1944.
					int size = params.getPictureSize().width;
					if (size > params.getPictureSize().height) {
						size = params.getPictureSize().height;
					}
					BitmapFactory.Options options = new BitmapFactory.Options();
					// e.g. 1944 / 256 = 7 by integer division, so each side shrinks by at most
					// that factor and the short side stays at least 256 pixels, which the crop
					// below needs.
					options.inSampleSize = size / 256;

					// 画像データをbitmapに変換
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length, options);
					Bitmap b = bitmap.copy(Config.ARGB_8888, true);
					// Square centred on the image, e.g. x = 648 / 2 − 128 = 196 for a
					// 648-pixel-wide bitmap.
					Bitmap crop = Bitmap.createBitmap(b, b.getWidth()/2 - 128, b.getHeight() /2 - 128, 256, 256);
					// This is set before imageProcess overwrites crop's pixels with the spectrum, so
					// it shows the input.
					pictureView.setImageBitmap(Bitmap.createBitmap(crop));

					Log.d("CameraSample", String.format("captured width:%d, height:%d", b.getWidth(), b.getHeight()));
					Log.d("CameraSample", String.format("created  width:%d, height:%d", crop.getWidth(), crop.getHeight()));
					// Overwrites crop in place with the grey-level power spectrum.
					imageProcess(crop);
					// After the quadrant swap the zero frequency sits at (128, 128), so this
					// window shows frequencies −64 to +63 on each axis.
					spectrumView.setImageBitmap(Bitmap.createBitmap(crop, 64, 64, 128, 128));
					// プレビューを再開
					camera.startPreview();
				}
			});
		}
	};
	
	/**
	 * Fft2d(8) works on 2^8 = 256 points per side, so b must be exactly 256×256, matching the crop
	 * above.
	 */
	public void imageProcess(Bitmap b)
	{
		Fft2d fft = new Fft2d(8);
		Log.d("FftTest", String.format("width:%d, height:%d", b.getWidth(), b.getHeight()));
		fft.setData(b);
		fft.fft2d();
		fft.getData(b);
	}
}
