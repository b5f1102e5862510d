/*
 * Starts whatever activity the package's launch intent names, rather than a fixed class, so it
 * follows the manifest. It then draws the laid-out window into a bitmap and writes it out as a
 * PNG.
 */
package com.work.workplace;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.work.workplace.utility.Common;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import webservice.WebService;

/**
 * The host's part of starting the app: the web service stand-in on 127.0.0.1, Common.Url pointed
 * at it, the launcher activity started as Android would, and a picture of its screen in
 * target/screen.png. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		WebService web = new WebService();
		Common.Url = web.url;
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.work.workplace");
		// Class.forName gives an unchecked Class, hence the suppression on the method.
		Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		View screen = Robolectric.buildActivity(start, launcher).setup().get().getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// GraphicsMode NATIVE makes this Canvas draw real pixels into the bitmap.
		screen.draw(new Canvas(picture));
		// The relative path needs the project root as the working directory, as Maven gives it;
		// WebService reads its data file the same way.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + start.getName() + " against " + web.url + "; its screen: target/screen.png");
		web.stop();
	}
}
