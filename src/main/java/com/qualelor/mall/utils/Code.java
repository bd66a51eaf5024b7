/*
 * Draws a captcha string that the server returns into a 120x45 bitmap, in bold black 32px text on
 * light grey. One shared instance is handed out by getInstance, which creates it on first use;
 * createBitmap keeps no state between calls.
 */
package com.qualelor.mall.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * @ClassName: Code
 * @Description: 把服务端返回的验证码文字画成图片
 */
public class Code {

	private static final int WIDTH = 120;
	private static final int HEIGHT = 45;
	private static final int FONT_SIZE = 32;

	private static Code code = null;

	public static Code getInstance() {
		if (code == null)
			code = new Code();
		return code;
	}

	/**
	 * @Description: 在浅灰底上居中画出验证码文字
	 */
	public Bitmap createBitmap(String text) {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xEE));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(FONT_SIZE);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Paint.Align.CENTER);
		// Centres the text vertically: ascent is negative, so with ascent -30 and descent 8 the
		// baseline is (45 + 30 - 8) / 2 = 33.5. The CENTER alignment makes WIDTH / 2 the
		// horizontal middle of the text.
		float y = (HEIGHT - paint.ascent() - paint.descent()) / 2;
		canvas.drawText(text, WIDTH / 2, y, paint);
		return bitmap;
	}
}
