package com.altalin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command, not a test (surefire's default run leaves it out): runs the app in
 * Robolectric, its host, as a launcher does, and saves a PNG of the window to -Dstart.png.
 * -Dstart.activity=Name opens that activity of the manifest instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Context context=RuntimeEnvironment.getApplication();
		String name=System.getProperty("start.activity", "");
		Intent intent;
		if(name.length()>0)
			intent=new Intent().setClassName(context, name.contains(".")? name: "com.altalin."+name);
		else
			intent=context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> activityClass=
			Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity=Robolectric.buildActivity(activityClass, intent).setup().get();
		System.out.println("Started "+activity.getClass().getName());

		View window=activity.getWindow().getDecorView();
		Bitmap bitmap=Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		String png=System.getProperty("start.png", "altalin.png");
		try(FileOutputStream out=new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved "+png);
	}
}
