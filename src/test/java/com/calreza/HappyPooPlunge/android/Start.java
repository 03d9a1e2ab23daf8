package com.calreza.HappyPooPlunge.android;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.google.android.gles_jni.GLImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.khronos.opengles.GL10;

/**
 * The start. Under Robolectric nothing drives the renderer, so this plays the GL thread's part:
 * it launches the activity, creates and sizes the surface with GLImpl (a GL10 whose calls do
 * nothing here), runs three seconds of frames and prints what reached the native stand-in. The
 * property frameoptions, "index value" pairs split by commas, is what the game asks for first.
 * Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dframeoptions="17 2"]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	static final GL10 GL = new GLImpl();

	/** A launch as in a new process: the singleton and the static frame clock start over. */
	static ActivityController<HappyPooPlunge> launch() throws Exception {
		Field instance = ViewManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		OpenGLRenderer.m_gameTimer = 0;
		ActivityController<HappyPooPlunge> controller = Robolectric.buildActivity(HappyPooPlunge.class).setup();
		renderer(controller.get()).onSurfaceCreated(GL, null);
		renderer(controller.get()).onSurfaceChanged(GL, 480, 800);
		return controller;
	}

	static OpenGLRenderer renderer(HappyPooPlunge activity) throws Exception {
		Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		return (OpenGLRenderer) field.get(activity.glView);
	}

	static void frames(HappyPooPlunge activity, int count) throws Exception {
		for (int i = 0; i < count; i++)
			renderer(activity).onDrawFrame(GL);
	}

	/** Writes what the game asks for on its next frame: "index value" lines. */
	static void request(Context context, String options) throws Exception {
		Files.writeString(new File(context.getFilesDir(), "frameoptions.txt").toPath(), options);
	}

	static String log(Context context) throws Exception {
		return Files.readString(new File(context.getFilesDir(), "ndksetup.log").toPath());
	}

	@Test
	public void run() throws Exception {
		HappyPooPlunge activity = launch().get();
		if (System.getProperty("frameoptions") != null)
			request(activity, System.getProperty("frameoptions").replace(',', '\n'));
		frames(activity, 180);
		System.out.print(log(activity));
	}
}
