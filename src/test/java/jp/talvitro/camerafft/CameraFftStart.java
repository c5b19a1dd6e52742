package jp.talvitro.camerafft;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The start: runs CameraFftActivity as a phone and its user would, opens it, presses the shutter,
 * writes the screen to target/screen.png and leaves. Run with: mvn test -Dtest=CameraFftStart
 */
@RunWith(RobolectricTestRunner.class)
public class CameraFftStart {
	static ShadowSurfaceView.FakeSurfaceHolder holder(CameraFftActivity activity) {
		return Shadows.shadowOf((SurfaceView) activity.findViewById(R.id.preview)).getFakeSurfaceHolder();
	}

	/** Builds and shows the activity, then creates and sizes its preview surface as the window does. */
	static ActivityController<CameraFftActivity> open() {
		ActivityController<CameraFftActivity> controller = Robolectric.buildActivity(CameraFftActivity.class).setup();
		ShadowSurfaceView.FakeSurfaceHolder holder = holder(controller.get());
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 320);
		}
		return controller;
	}

	/** Destroys the preview surface, then pauses, stops and destroys the activity. */
	static void leave(ActivityController<CameraFftActivity> controller) {
		ShadowSurfaceView.FakeSurfaceHolder holder = holder(controller.get());
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
		controller.pause().stop().destroy();
	}

	@Test
	public void run() throws IOException {
		ShadowLog.stream = System.out;
		ActivityController<CameraFftActivity> controller = open();
		controller.get().findViewById(R.id.button).performClick();
		View window = controller.get().getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		leave(controller);
	}
}
