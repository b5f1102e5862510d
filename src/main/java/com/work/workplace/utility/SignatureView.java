/*
 * A custom view that records touch strokes into one Path and redraws it on each touch as 5-pixel
 * black lines over white. save renders the whole view into a bitmap and hands it to the static
 * savePng, which writes into the app's private files directory; QRCodeActivity also calls savePng
 * for camera pictures.
 */
package com.work.workplace.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A plain drawing area: the finger's strokes in black on white.
 */
public class SignatureView extends View {
	/**
	 * One path holds all strokes: each ACTION_DOWN starts a new subpath inside it.
	 */
	Path path = new Path();
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		setBackgroundColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every other action, ACTION_MOVE and ACTION_UP included, adds a straight segment to the
		// touch point.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			path.moveTo(event.getX(), event.getY());
		else
			path.lineTo(event.getX(), event.getY());
		invalidate();
		// Returning true claims the gesture, so the later move and up events keep arriving.
		return true;
	}

	/**
	 * @return the drawing, saved as a PNG file named after the date and time
	 */
	public File save(String name) throws IOException {
		// The view must already be laid out: a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		// draw paints the white background and then onDraw's path into the bitmap.
		draw(new Canvas(bitmap));
		return savePng(getContext(), bitmap, name);
	}

	public static File savePng(Context context, Bitmap bitmap, String name)
			throws IOException {
		// The file name is the given name, an underscore, Common's date and time strings run
		// together, then .png.
		File file = new File(context.getFilesDir(), name + "_"
				+ Common.getTodaysDate() + Common.getCurrentTime() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value of 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
