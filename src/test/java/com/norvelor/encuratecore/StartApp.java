/*
 * Runs under Robolectric as a standalone tool: main() runs the one test through JUnitCore. That
 * test follows the chain of started activities to the last one, prints its visible texts and saves
 * a PNG of its window.
 */
package com.norvelor.encuratecore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// Starts the app as its launcher would, follows the activities it starts, prints the screen it
// ends on and writes its screenshot (target/screenshot.png). Run: mvn -q test-compile exec:exec@run-app
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp
{
	public static void main(String[] args)
	{
		// Going through JUnitCore lets the class's runner and config annotations apply, which a
		// plain call to start() would skip.
		Result result = JUnitCore.runClasses(StartApp.class);
		result.getFailures().forEach(failure -> failure.getException().printStackTrace());
		// The exit status is 0 only if the test passed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception
	{
		// This uses the same launch intent the package manager gives a launcher for this app's own
		// package.
		Intent next = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = null;
		// Each built activity may start another. getNextStartedActivity() takes the next one from
		// the application's queue, and the loop ends when none is left.
		for(; next != null; next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
		{
			Class<? extends Activity> page = (Class<? extends Activity>)Class.forName(next.getComponent().getClassName());
			System.out.println("started " + page.getName());
			// setup() takes the activity through create, start, resume and visible, so its window
			// is laid out before it is drawn.
			activity = Robolectric.buildActivity(page, next).setup().get();
		}
		System.out.println("showing " + activity.getClass().getName());
		View window = activity.getWindow().getDecorView();
		printTexts(window);
		// The size comes from the laid-out decor view. At xhdpi (2x), the w360dp qualifier gives a
		// width of 720 pixels.
		Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screenshot));
		try(FileOutputStream out = new FileOutputStream("target/screenshot.png"))
		{
			// PNG is lossless, so the quality argument of 100 has no effect.
			screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot target/screenshot.png");
	}

	private static void printTexts(View view)
	{
		// A view that is not visible is skipped together with all its children.
		if(view.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are left out so that only shown words are printed.
		if(view instanceof TextView && ((TextView)view).getText().length() > 0)
			System.out.println("  " + ((TextView)view).getText());
		if(view instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				printTexts(((ViewGroup)view).getChildAt(i));
	}
}
