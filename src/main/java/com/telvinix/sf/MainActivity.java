package com.telvinix.sf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import java.io.File;

/**
 * The game activity: Init() shows the game view and starts the game thread. The renderer is not
 * rebuilt here: a plain View stands in for the game view.
 */
public class MainActivity extends Activity {

	protected Handler gameThread;

	private View mView;

	private int mBackBufferColorDepth = 16;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Init();
	}

	protected void Init() {
		getWindow().setFormat(mBackBufferColorDepth == 24 ? PixelFormat.RGB_888 : PixelFormat.RGB_565);
		mView = new View(this);
		setContentView(mView);

		HandlerThread thread = new HandlerThread("game");
		thread.start();
		gameThread = new Handler(thread.getLooper());
	}

	protected void stopGame() {
		finish();
	}

	protected void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	protected View getView() {
		return mView;
	}

	protected void setBackBufferColorDepth(int depth) {
		mBackBufferColorDepth = depth;
	}

	protected File getSavesFileDir() {
		return new File(getFilesDir(), "saves");
	}

	public File getExternalFilesDir() {
		return getExternalFilesDir(null);
	}
}
