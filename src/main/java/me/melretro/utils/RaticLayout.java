/*
 * A FrameLayout that sizes its height from its width at a fixed width-to-height ratio when only
 * the width is exact.
 */
package me.melretro.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RaticLayout extends FrameLayout
{
	private float ratio = 3.84f;// 宽高比
	
	public RaticLayout(Context context)
	{
		super(context);
	}
	
	public RaticLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public RaticLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 * 决策宽高值
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthSize = 0;
		int heightSize = 0;
		// 获得宽的值和模式
		int withmode = MeasureSpec.getMode(widthMeasureSpec);
		int withWithtSize = MeasureSpec.getSize(widthMeasureSpec);
		// 宽约束值
		widthSize = withWithtSize - this.getPaddingLeft() - this.getPaddingRight();
		
		// 获得高的值和模式
		int heightmode = MeasureSpec.getMode(heightMeasureSpec);
		int heighWithtSize = MeasureSpec.getSize(heightMeasureSpec);
		// 高约束值
		heightSize = heighWithtSize - this.getPaddingTop() - this.getPaddingBottom();
		
		// 如果宽度确定，高度不确定的话，宽度就用确定的值，高度 = 宽度 / ratio
		if (withmode == MeasureSpec.EXACTLY && heightmode != MeasureSpec.EXACTLY)
		{
			// The ratio applies to the content area inside the padding and rounds to the nearest
			// pixel. For example, a content width of 384 gives 384 / 3.84 + 0.5 = 100.5, which
			// truncates to 100.
			heightSize = (int) (widthSize / ratio + 0.5f);
		}
		// Both sizes go to FrameLayout as EXACTLY with the padding added back. In any other mode
		// combination, the incoming sizes, including AT_MOST limits, are forced as exact.
		super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize + this.getPaddingLeft() + this.getPaddingRight(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				heightSize + this.getPaddingTop() + this.getPaddingBottom(), MeasureSpec.EXACTLY));
	}
}
