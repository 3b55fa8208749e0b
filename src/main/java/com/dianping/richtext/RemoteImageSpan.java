/*
 * An inline image span of fixed width and height that draws either a drawable resource found by
 * name or an image loaded by URL. In URL mode the constructor first does a cache-only lookup. On a
 * miss it loads from the network, and the callbacks set loadState and tell the listener so the
 * host can redraw. getDrawable chooses the bitmap, placeholder or error drawable by loadState, and
 * draw shifts it vertically for baseline, centre or top alignment.
 */
package com.dianping.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;

import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.imagemanager.core.ImageManagerInitializer;
import com.dianping.imagemanager.core.cache.CacheRequest;
import com.dianping.imagemanager.core.cache.ImageCacheManager;
import com.dianping.imagemanager.core.cache.ImageLoadCallback;
import com.dianping.imagemanager.core.cache.ImageRequest;
import com.dianping.imagemanager.core.cache.ImageResult;

public class RemoteImageSpan extends DynamicDrawableSpan{
	/**
	 * Set only by the constructor that was used and never changed afterwards.
	 */
	private int mode = 0; //0 for res, 1 for url
	private String resourceName;
	private int width;
	private int height;
	private int lineHeight;
	private int alignment;
	private Context context;
	private String imageUrl;
	/**
	 * draw tests only the CENTER and TOP values, so any other alignment is drawn as baseline.
	 */
	private final int ALIGN_BASELINE = 0;
	private final int ALIGN_CENTER = 1;
	private final int ALIGN_TOP = 2;
	private ImageLoadListener loadListener;
	private Drawable placeholderDrawable;
	private Drawable errorDrawable;
	// 0 loading, 1 loaded, 2 failed
	private int loadState;
	private Bitmap loadedBitmap;
	private final ImageCacheManager imageCache = ImageCacheManager.getInstance();
	
	public RemoteImageSpan(Context ctx, String res, int width, int height, int lineHeight, int alignment){
		this.context = ctx;
		this.mode = 0;
		this.resourceName = res;
		this.width = width;
		this.height = height;
		this.lineHeight = lineHeight;
		this.alignment = alignment;
	}
	
	public RemoteImageSpan(Context ctx, String url, int width, int height, int lineHeight, int alignment, ImageLoadListener loadListener){
		this.context = ctx;
		this.mode = 1;
		this.imageUrl = url;
		this.width = width;
		this.height = height;
		this.lineHeight = lineHeight;
		this.alignment = alignment;
		this.loadListener = loadListener;
		this.placeholderDrawable = context.getResources().getDrawable(R.drawable.placeholder_loading);
		this.errorDrawable = context.getResources().getDrawable(R.drawable.placeholder_error);
		// Initializes the image manager with this context before the cache is used below.
		new ImageManagerInitializer(ctx).init();
		
		CacheRequest.Builder builder = new CacheRequest.Builder(imageUrl);
		builder.setValidTime(DPNetworkImageView.CacheType.HALF_MONTH.getValidtime());
		builder.setRequestType(0);
		// Reads the cache only, with no network fetch; the half-month valid time applies to this
		// lookup.
		builder.setCacheOnly(true);
		ImageResult result = imageCache.getFromCache(builder.build());
		// A network load happens only when a listener is given; with no listener and a cache miss
		// neither branch runs, so loadState stays 0 and the placeholder is drawn.
		if(this.loadListener != null && (result == null || !(result.getResult() instanceof Bitmap))){
			this.loadImageFromNetwork();
		}else if(result != null && result.getResult() instanceof Bitmap){
			this.loadState = 1;
			this.loadedBitmap = (Bitmap) result.getResult();
		}
	}

	private void loadImageFromNetwork(){
		CacheRequest request = new CacheRequest.Builder(imageUrl).build();
		imageCache.loadImage(request, new ImageLoadCallback(){
			@Override
			public void onLoadStart(ImageRequest imageRequest) {}
			@Override
			public void onLoadFailed(ImageRequest imageRequest, ImageResult result) {
				loadState = 2;
				notifyLoadListener(loadListener);
			}
			@Override
			public void onLoadSucceed(ImageRequest imageRequest, ImageResult result) {
				// A success whose result is not a Bitmap is treated the same as a failure.
				if(result == null || !(result.getResult() instanceof Bitmap)){
					loadState = 2;
				}else{
					loadState = 1;
					loadedBitmap = (Bitmap) result.getResult();
				}
				notifyLoadListener(loadListener);
			}
			@Override
			public void onLoadProgress(ImageRequest imageRequest, int current, int total) {}});
	}
	
	private void notifyLoadListener(ImageLoadListener listener){
		if(listener != null){
			listener.onImageLoadFinished();
		}
	}
	
	@Override
	public int getSize(Paint paint, CharSequence _text, int start, int end, Paint.FontMetricsInt fm){
		if(fm != null){
			// With descent 5, bottom 7 and height 40, ascent and top become 5+7-40 = -28, and
			// descent and bottom are then set to 0.
			fm.ascent = fm.descent + fm.bottom - this.height;
			fm.top = fm.ascent;
			fm.bottom = 0;
			fm.descent = 0;
		}
		// The width is the horizontal advance the span takes in the text.
		return this.width;
	}
	
	@Override
	public Drawable getDrawable(){
		Drawable d;
		if(this.mode == 1){
			if(this.loadState == 1) {
				// A new BitmapDrawable wraps the loaded bitmap on each call.
				d = new BitmapDrawable(this.context.getResources(), this.loadedBitmap);
			}else if (this.loadState == 0){
				d = this.placeholderDrawable;
			}else{
				d = this.errorDrawable;
			}
		}else{
			try{
				// getIdentifier returns 0 for an unknown name, and getDrawable then throws
				// Resources.NotFoundException, which the catch below handles.
				d = this.context.getResources().getDrawable(this.context.getResources().getIdentifier(this.resourceName, "drawable", this.context.getPackageName()));
			}catch(Exception e){
				// In resource mode errorDrawable is never set by the constructor, so it is loaded
				// here on first use and then reused.
				if(this.errorDrawable == null){
					this.errorDrawable = this.context.getResources().getDrawable(R.drawable.placeholder_error);
				}
				d = this.errorDrawable;
				Log.e("sms", "Unable to find resource: " + this.resourceName);
			}
		}
		// Bounds are reset on every call because the placeholder and error drawables are shared
		// across draws.
		d.setBounds(0, 0, this.width, this.height);
		return d;
	}
	
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint){
		Drawable d = getDrawable();
		canvas.save();
		// With line bottom 100, height 40 and descent 8, transY is 52; CENTER with lineHeight 60
		// subtracts 10 to give 42, and TOP subtracts 20 to give 32.
		int transY = bottom - d.getBounds().bottom;
		transY -= paint.getFontMetricsInt().descent;
		// A lineHeight of 0 skips the alignment shifts and leaves the image at the baseline
		// position.
		if(this.lineHeight != 0){
			if(this.alignment == ALIGN_CENTER){
				transY -= (this.lineHeight - this.height) / 2;
			}else if(this.alignment == ALIGN_TOP){
				transY -= (this.lineHeight - this.height);
			}
		}
		canvas.translate(x, transY);
		d.draw(canvas);
		// Undoes the translation so later drawing on the canvas is not shifted.
		canvas.restore();
	}
	
}
