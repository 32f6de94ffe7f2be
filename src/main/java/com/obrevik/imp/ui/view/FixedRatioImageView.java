/*
 * An ImageView that sets its height to its width divided by targetRatio after every size change,
 * and reports each size change to the registered actions. It keeps a weak reference to the last
 * image set, clears the image on detach and restores it on attach. The lockRefs flag stops the
 * clearing on detach from wiping that reference.
 */
package com.obrevik.imp.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obrevik.imp.ui.IAction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FixedRatioImageView extends ImageView{
	private final List<IAction> onSizeChangedListeners = new ArrayList<IAction>();
	private double targetRatio = 1d;
	/**
	 * After a setter runs with lockRefs false, at most one of lastDrawable and lastBitmap is
	 * non-null, because each setter clears the other.
	 */
	private WeakReference<Drawable> lastDrawable;
	private WeakReference<Bitmap> lastBitmap;
	private boolean lockRefs = false;
		
	
	public FixedRatioImageView(Context context) {
		super(context);
	}
	
	public FixedRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FixedRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		for(IAction action : onSizeChangedListeners) {
			action.doAction(w, h, oldw, oldh);
		}
		// A ratio of 0 turns resizing off. Example: a width of 600 with ratio 1.5 gives a height
		// of 400.
		if(targetRatio != 0d) {
			final int newHeight = (int)((double)w / targetRatio);
			// Posted rather than applied inline, so the layout change happens after the current
			// size-change pass has returned.
			post(new Runnable() {
				@Override
				public void run() {
					FixedRatioImageView.this.getLayoutParams().height = newHeight;
					FixedRatioImageView.this.requestLayout();
				}
			});
			
		}
		
	}
	
	public double getTargetRatio() {
		return this.targetRatio;
	}
	
	public void setTargetRatio(double targetRatio) {
		this.targetRatio = targetRatio;
	}
	
	public void addOnSizeChangedListener(IAction action) {
		onSizeChangedListeners.add(action);
	}
	
	public void removeOnSizeChangedListener(IAction action) {
		onSizeChangedListeners.remove(action);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The image may have been garbage-collected; get() then returns null and the view is left
		// without an image.
		if(lastDrawable != null){
			Drawable drawable = lastDrawable.get();
			setImageDrawable(drawable);
		}
		else if(lastBitmap != null) {
			Bitmap bitmap = lastBitmap.get();
			setImageBitmap(bitmap);
		}
				
	}

	@Override
	protected void onDetachedFromWindow() {
		// Set so that the two null setters below only clear the shown image and keep the weak
		// references for onAttachedToWindow.
		lockRefs = true;
		this.setImageBitmap(null);
		this.setImageDrawable(null);
		super.onDetachedFromWindow();
		lockRefs = false;
	}

	
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if(!lockRefs) {
			if(lastDrawable != null) {
				lastDrawable.clear();
				lastDrawable = null;
			}
			if(drawable != null) {
				lastDrawable = new WeakReference<Drawable>(drawable);
			}
			if(lastBitmap != null) {
				lastBitmap.clear();
				lastBitmap = null;
			}
		}
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		if(!lockRefs) {
			if(this.lastBitmap != null) {
				lastBitmap.clear();
				lastBitmap = null;
			}
			if(bitmap != null) {
				this.lastBitmap = new WeakReference<Bitmap>(bitmap);
			}
			if(lastDrawable != null) {
				lastDrawable.clear();
				lastDrawable = null;
			}
		}
	}
	
	
}
