package com.brabezo.eschool;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.logic.system.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: the stand-in server, then the launcher screen under Robolectric, drawn to
 * target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
	@Test
	public void openLauncher() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		// A condition that is always true idles the main looper once, so posted work runs before
		// the screen is drawn.
		waitFor(() -> true);
		View root = login.getWindow().getDecorView();
		assertTrue(login.findViewById(R.id.index_login_num).isShown());
		// NATIVE graphics mode makes this drawing produce real pixels.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File out = new File("target/launcher.png");
		try (FileOutputStream os = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("Launcher screen: " + out.getAbsolutePath() + "; stand-in server (the app's proxy) at 127.0.0.1:" + server.port());
	}
}
