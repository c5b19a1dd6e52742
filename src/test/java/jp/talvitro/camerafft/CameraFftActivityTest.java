/*
 * Robolectric tests that drive CameraFftActivity through CameraFftStart's open and leave helpers,
 * which fire the preview surface callbacks by hand. They check three things: that the preview runs
 * on the surface at 640x480 in a full-screen window, that the shutter fills two image views with a
 * crop and its spectrum, and that leaving releases the camera. The picture reaches the activity
 * through the system property camera.picture, which ShadowPictureCamera reads when takePicture
 * runs.
 */
package jp.talvitro.camerafft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraFftActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Reads the activity's private field named camera by reflection, so renaming that field breaks
	 * every test here.
	 */
	private static Camera camera(CameraFftActivity activity) {
		return ReflectionHelpers.getField(activity, "camera");
	}

	/**
	 * Assumes the view holds a BitmapDrawable; any other drawable throws ClassCastException.
	 */
	private static Bitmap shown(CameraFftActivity activity, int id) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	/** Points the camera stand-in at a JPEG of the given picture and presses the shutter. */
	private CameraFftActivity shoot(Bitmap picture) throws IOException {
		// newFile throws if picture.jpg already exists, so shoot can run only once per test.
		File file = folder.newFile("picture.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		// The property must be set before the click, because takePicture reads it at that moment.
		System.setProperty("camera.picture", file.getPath());
		CameraFftActivity activity = CameraFftStart.open().get();
		activity.findViewById(R.id.button).performClick();
		// Clearing it sends later takePicture calls back to the shadow's default path.
		System.clearProperty("camera.picture");
		return activity;
	}

	@Test
	public void openingPreviewsOnTheSurfaceAt640x480() {
		ActivityController<CameraFftActivity> controller = CameraFftStart.open();
		Camera camera = camera(controller.get());
		ShadowSurfaceView.FakeSurfaceHolder holder = CameraFftStart.holder(controller.get());
		assertSame(holder, Shadows.shadowOf(camera).getPreviewDisplay());
		// The surface changes again, with another preview size set: 640x480 comes back.
		Camera.Parameters params = camera.getParameters();
		params.setPreviewSize(320, 240);
		camera.setParameters(params);
		// Calls only the first callback, as the activity's, and with the 320x240 size just set;
		// the asserts then expect 640x480 back and the preview running.
		holder.getCallbacks().iterator().next().surfaceChanged(holder, PixelFormat.RGBA_8888, 320, 240);
		assertTrue(Shadows.shadowOf(camera).isPreviewing());
		Camera.Size size = camera.getParameters().getPreviewSize();
		assertEquals(640, size.width);
		assertEquals(480, size.height);
		// The flag is a bit in the window's layout flags, so it is masked rather than compared.
		assertTrue((controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	/**
	 * A 768x512 picture is decoded at sample size 512 / 256 = 2, so the crop starts at (64, 0) of the
	 * 384x256 bitmap. Dots every 32 rows down one column give spectrum rows every 8 through the
	 * centre, where the mean's point is black.
	 */
	@Test
	public void shutterShowsCropAndSpectrum() throws IOException {
		Bitmap picture = Bitmap.createBitmap(768, 512, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLACK);
		for (int y = 0; y < 512; y += 64) {
			for (int i = 0; i < 4; i++) {
				// Each dot is 2x2 at x 208–209, repeated every 64 rows; halving gives x 104 and
				// rows every 32, which is column 104 − 64 = 40 of the crop.
				picture.setPixel(208 + i % 2, y + i / 2, Color.WHITE);
			}
		}
		CameraFftActivity activity = shoot(picture);
		Bitmap crop = shown(activity, R.id.image_p);
		Bitmap spectrum = shown(activity, R.id.image);
		assertEquals(256, crop.getWidth());
		assertEquals(256, crop.getHeight());
		assertEquals(128, spectrum.getWidth());
		assertEquals(128, spectrum.getHeight());
		for (int y = 0; y < 256; y++) {
			assertEquals("crop " + y, y % 32 == 0, Color.red(crop.getPixel(40, y)) > 127);
		}
		for (int x = 0; x < 128; x++) {
			for (int y = 0; y < 128; y++) {
				boolean bright = y % 8 == 0 && !(x == 64 && y == 64);
				assertEquals(x + "," + y, bright, Color.red(spectrum.getPixel(x, y)) > 127);
			}
		}
		// ShadowPictureCamera stops the preview before the picture, so this passes only if the
		// activity restarts it.
		assertTrue(Shadows.shadowOf(camera(activity)).isPreviewing());
	}

	@Test
	public void leavingStopsPreviewAndReleasesCamera() {
		ActivityController<CameraFftActivity> controller = CameraFftStart.open();
		ShadowCamera camera = Shadows.shadowOf(camera(controller.get()));
		// The shadow is captured first so its state can still be read after release.
		CameraFftStart.leave(controller);
		assertFalse(camera.isPreviewing());
		assertTrue(camera.isReleased());
	}
}
