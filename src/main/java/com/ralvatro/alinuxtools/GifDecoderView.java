/*
 * The constructor reads the whole stream into memory once and tries both decoders on those bytes,
 * then each draw shows whichever one succeeded.
 */
package com.ralvatro.alinuxtools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a GIF read from the stream: animated where the platform decodes it as a movie, otherwise
 * its first frame.
 */
public class GifDecoderView extends View {

	Movie movie;
	Bitmap frame;
	/**
	 * Set when the view is built, so the animation clock starts at construction rather than at the
	 * first draw.
	 */
	long startTime = SystemClock.uptimeMillis();

	public GifDecoderView(Context context, InputStream stream) throws IOException {
		super(context);
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int count; (count = stream.read(buffer)) != -1;) {
			gif.write(buffer, 0, count);
		}
		stream.close();
		byte[] bytes = gif.toByteArray();
		movie = Movie.decodeByteArray(bytes, 0, bytes.length);
		// The bitmap is tried only when the movie decode fails, so at most one field is set; if
		// both fail the view draws nothing.
		if (movie == null) {
			frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie != null) {
			// A zero duration would make the remainder below throw, so such a movie is drawn once
			// without looping.
			if (movie.duration() > 0) {
				// Elapsed time wraps by the movie's length: a 1000 ms GIF drawn 2500 ms after
				// start shows its frame at 500 ms, and invalidate requests the next draw to keep
				// it moving.
				movie.setTime((int) ((SystemClock.uptimeMillis() - startTime) % movie.duration()));
				invalidate();
			}
			movie.draw(canvas, 0, 0);
		} else if (frame != null) {
			canvas.drawBitmap(frame, 0, 0, null);
		}
	}
}
