package org.garvivo.android.mochipanbattery.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ArtsGifImageView extends ImageView {
	// 表示する画像
	private int[] frames;
	// 画像の表示時間
	private int[] delays;
	int frameIndex = 0;
	// 繰り返すか
	private boolean loop = true;
	private boolean running = false;

	private final Handler handler = new Handler();
	private final Runnable frameTicker = new Runnable() {
		public void run() {
			++frameIndex;
			showFrame();
		}
	};

	public ArtsGifImageView(Context context) {
		super(context);
	}

	public ArtsGifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	final void showFrame() {
		if (frames != null) {
			// The increments of start and the ticker reach the length after the last frame, so it
			// wraps to 0 here.
			if (frameIndex >= frames.length) {
				frameIndex = 0;
				if (loop == false) {
					// 先頭の画像を表示して、ループを終了する
					setImageResource(frames[0]);
					handler.removeCallbacks(frameTicker);
					running = false;
					return;
				}
			}

			setImageResource(frames[frameIndex]);
			// Clearing first keeps at most one tick queued.
			handler.removeCallbacks(frameTicker);
			// delays shares frameIndex with frames, so it must be at least as long.
			handler.postDelayed(frameTicker, delays[frameIndex]);
		}

	}

	/**
	 * 表示する画像と画像の表示時間を指定します。
	 * <p>
	 * 画像は先頭のものを表示します。
	 * 
	 * @param frames
	 *            表示する画像のリソースID
	 * @param delays
	 *            画像のフレーム表示時間
	 */
	public void setFrames(final int[] frames, final int[] delays) {
		this.frames = frames;
		this.delays = delays;
		// A null or empty frames array fails on the next line.
		frameIndex = 0;
		//先頭の画像を表示
		setImageResource(this.frames[frameIndex]);

	}

	/**
	 * 指定されたフレームを繰り返して表示します。
	 * 
	 * @return 開始した場合はtrue
	 */
	public boolean start() {
		if (frames == null || delays == null) {
			return false;
		}

		// setFrames already shows frame 0, so this starts at frame 1.
		++frameIndex;
		loop = true;
		running = true;

		showFrame();
		return true;
	}

	public boolean stop() {
		handler.removeCallbacks(frameTicker);
		// The current image stays shown.
		frameIndex = 0;

		running = false;
		return true;
	}
}
