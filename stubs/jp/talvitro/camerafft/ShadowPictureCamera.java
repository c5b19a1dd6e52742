// Stands in for the phone's camera: Robolectric's ShadowCamera, whose takePicture hands the JPEG
// callback the picture in the file named by the system property camera.picture.
package jp.talvitro.camerafft;

import android.graphics.BitmapFactory;
import android.hardware.Camera;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {
	@RealObject
	private Camera realCamera;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		// The raw callback is never called here, unlike Android's Camera, which calls it when
		// given; the picture size is also set to the JPEG's size.
		realCamera.stopPreview();
		byte[] data;
		try {
			data = Files.readAllBytes(Paths.get(System.getProperty("camera.picture", "stubs/scene.jpg")));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		Camera.Parameters params = realCamera.getParameters();
		params.setPictureSize(bounds.outWidth, bounds.outHeight);
		realCamera.setParameters(params);
		if (jpeg != null) {
			jpeg.onPictureTaken(data, realCamera);
		}
	}
}
