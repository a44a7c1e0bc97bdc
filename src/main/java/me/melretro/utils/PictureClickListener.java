/*
 * Forwards every click it receives as a performClick on the target view; with a null target,
 * clicks are ignored.
 */
package me.melretro.utils;

import android.view.View;

public class PictureClickListener implements View.OnClickListener
{
	private View targetView;
	
	public PictureClickListener(View targetView)
	{
		this.targetView = targetView;
	}
	@Override
	public void onClick(View v)
	{
		if (targetView != null)
		{
			targetView.performClick();
		}
		
	}
}
