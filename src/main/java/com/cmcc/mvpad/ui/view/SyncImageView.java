/*
 * Shows an image for a URL: if a copy is cached on disk it is drawn at once, and then a download
 * task is queued with that copy's last-modified value from the database. When the handler gets
 * message 0 with a file path that matches the latest request, it decodes that file and draws it.
 * isSrc decides whether each bitmap becomes the image or the background. While isRecycle is set,
 * the bitmap kept in the field is recycled when the window stops being visible and is read again
 * from imgPath when it becomes visible.
 */
package com.cmcc.mvpad.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cmcc.mvpad.MVApplication;
import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.database.DatabaseImpl;
import com.cmcc.mvpad.model.CacheImgInfo;
import com.cmcc.mvpad.net.Controller;
import com.cmcc.mvpad.net.GetImageAsyncTask;
import com.cmcc.mvpad.util.MyLogger;
import com.cmcc.mvpad.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SyncImageView extends ImageView {
	private Bitmap bitmap = null;
	MyLogger logger = MyLogger.getLogger();
	/**
	 * True by default; setRecycled(false) stops the visibility handling below from recycling or
	 * reloading the bitmap.
	 */
	private boolean isRecycle = true;

	/**
	 * Set by whichever URL setter ran last, so it also decides how later results from the handler
	 * and reloads are drawn.
	 */
	private boolean isSrc = true;
	private String imageName = "";
	private String imgPath;
	public SyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SyncImageView(Context context) {
		super(context);
	}
	
	public void setRecycled(boolean isRecycle) {
		this.isRecycle = isRecycle;
	}
	
	/**
	 * An empty string does nothing, so the view keeps whatever it showed before.
	 */
	public void setImageUrl(String url) {
		if( ! "".equals(url) ) {
			
			isSrc = true;
			initImage(url);
		}
	}
	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
	}
	
	public void setBackgroundImageUrl(String url) {
		if( ! "".equals(url) ) {
			isSrc = false;
			initImage(url);
		}
	}
	/**
	 * imgPath is updated before anything is loaded, so a file for an earlier request no longer
	 * matches it in the handler. lastModified stays null when there is no cached file or no
	 * database record. An exception before the task is queued skips the download.
	 */
	private void initImage(String url) {
		FileInputStream in = null;
		try {
			imageName = Utils.getImgName(url);
			imgPath = GlobalSetting.IMG_CACHE_PATH + imageName;
			File cachedImage = new File(imgPath);
			String lastModified = null;
			if (cachedImage.exists()) {
				in = new FileInputStream(cachedImage);
				bitmap = BitmapFactory.decodeStream(in);
				if(isSrc) {
					this.setImageBitmap(bitmap);
				}else {
					this.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
				// The lookup is keyed by the url itself, and its last-modified value goes to the
				// download task.
				CacheImgInfo image = DatabaseImpl.getInstance(MVApplication.getInstance()).queryImageInfoByPath(url);
				if (image != null) {
					lastModified = image.getLastModified();
				}
			} 
			GetImageAsyncTask task = new GetImageAsyncTask(handler, url, lastModified);
			Controller.getInstance().executeImageTask(task);
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// obj holds the file path. This bitmap is local and doesn't replace the field,
					// so visibility handling recycles only the one loaded from cache. A file for an
					// earlier URL than the current one is not drawn.
					String filePath = (String) msg.obj;
					// For example, if two setImageUrl calls happen in a row, the first file to
					// arrive fails this check and is dropped.
					if (!filePath.equals(imgPath)) {
						break;
					}
					try {
						Bitmap bitmap = getBitmap(filePath);
						if(isSrc) {
							setImageBitmap(bitmap);
						}else {
							setBackgroundDrawable(new BitmapDrawable(bitmap));
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					break;
	
				default:
					break;
			}
		};
	};
	
	/**
	 * Returns null for a null path or a missing file, and decodeStream also returns null when the
	 * file can't be decoded. FileNotFoundException is thrown only if the file goes away between
	 * the exists check and the open.
	 */
	private Bitmap getBitmap(String filePath) throws FileNotFoundException {
		Bitmap bm = null;
		if(filePath == null) {
			return null;
		}
		File myImg = new File(filePath);
		if (myImg != null && myImg.exists()) {
			myImg = new File(filePath);
			FileInputStream fis = new FileInputStream(myImg);
			bm = BitmapFactory.decodeStream(fis);
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bm;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// For example, when the window is hidden, the bitmap is recycled and the field is set to
		// null. When it is shown again, the null field leads to a fresh decode from imgPath, which
		// is then drawn in the place isSrc selects.
		if(isRecycle) {
			if(visibility == VISIBLE ) {
				if(bitmap == null || (bitmap != null && bitmap.isRecycled())) {
					try {
						bitmap = getBitmap(imgPath);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				if(bitmap != null) {
					if (isSrc) {
						setImageBitmap(bitmap);
					} else {
						setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
				}
			}else {
				if(bitmap != null && !bitmap.isRecycled()) {
					logger.d("==============bitmap.recycle()===================");
					bitmap.recycle();
					bitmap = null;
				}
			}
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		logger.d("==============onVisibilityChanged===================" + visibility);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		logger.d("==============onAttachedToWindow===================");
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		logger.d("==============onDetachedFromWindow===================");
	}

	@Override
	protected void onDisplayHint(int hint) {
		super.onDisplayHint(hint);
		logger.d("==============onDisplayHint===================" + hint);
	}

	@Override
	protected void dispatchVisibilityChanged(View changedView, int visibility) {
		super.dispatchVisibilityChanged(changedView, visibility);
		logger.d("==============dispatchVisibilityChanged===================" + visibility);
	}

}
