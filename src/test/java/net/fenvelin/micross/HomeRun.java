/*
 * Renders the launcher activity off screen with native graphics and writes what it draws to a PNG,
 * so the home screen can be looked at without a device.
 */
package net.fenvelin.micross;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the manifest's launcher activity, saves target/home.png and prints
 * the words on its buttons. Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeRun {

	@Test
	public void start() throws Exception {
		TestSupport.registerMediaStore();
		Activity home = TestSupport.launch();
		View root = home.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Every child of the search button's parent is cast to Button, so that layout must hold
		// nothing but buttons.
		LinearLayout buttons = (LinearLayout) home.findViewById(R.id.btn_search).getParent();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			System.out.println("[" + ((Button) buttons.getChildAt(i)).getText() + "]");
		}
		System.out.println("Screenshot: target/home.png");
	}
}
