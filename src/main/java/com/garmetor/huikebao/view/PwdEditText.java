/*
 * A numeric EditText limited to six digits that draws six boxes, with one dot per entered digit,
 * in place of its text.
 */
package com.garmetor.huikebao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 6位支付密码输入框：画出6个格子，每输入一位显示一个圆点
 */
public class PwdEditText extends EditText {
	private static final int PWD_LENGTH = 6;
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PwdEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(PWD_LENGTH)});
		setCursorVisible(false);
		setLongClickable(false);
		setBackgroundColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		borderPaint.setColor(Color.parseColor("#cccccc"));
		dotPaint.setColor(Color.BLACK);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = getWidth() / (float) PWD_LENGTH;
		int height = getHeight();
		for (int i = 0; i < PWD_LENGTH; i++) {
			// A width of 600 gives cells of 100; each box is inset 1 px, e.g. box 0 spans 1 to 99,
			// so neighbouring borders stay apart.
			canvas.drawRect(i * cell + 1, 1, (i + 1) * cell - 1, height - 1, borderPaint);
		}
		for (int i = 0; i < getText().length(); i++) {
			// The dot radius is an eighth of the smaller of cell and height: a 100 by 80 cell
			// gives 10.
			canvas.drawCircle(i * cell + cell / 2, height / 2f, Math.min(cell, height) / 8, dotPaint);
		}
	}
}
