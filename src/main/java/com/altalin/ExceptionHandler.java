package com.altalin;

import android.app.Activity;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Installed by Altalin for every thread: an uncaught error opens warningAbout with the error text
 * in the "error" extra, then ends the process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private final Activity myContext;

	public ExceptionHandler(Activity context)
	{
		myContext=context;
	}

	public void uncaughtException(Thread thread, Throwable exception)
	{
		StringWriter stackTrace=new StringWriter();
		exception.printStackTrace(new PrintWriter(stackTrace));

		Intent intent=new Intent(myContext, warningAbout.class);
		intent.putExtra("error", stackTrace.toString());
		myContext.startActivity(intent);

		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
