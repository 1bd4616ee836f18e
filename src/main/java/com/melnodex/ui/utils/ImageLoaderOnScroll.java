/*
 * Pauses the shared image loader while a list is dragged or flung and resumes it when scrolling
 * stops, forwarding every scroll event to an optional wrapped listener. The shorter constructors
 * default both pause flags to true and the listener to null.
 */
package com.melnodex.ui.utils;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表滚动时暂停加载
 * 
 */
public class ImageLoaderOnScroll implements OnScrollListener {

	/**
	 * Taken from ImageLoader.getInstance, so every list using this class pauses and resumes the
	 * same loader.
	 */
	private ImageLoader _imageLoader;
	private final boolean _pauseOnScroll;
	private final boolean _pauseOnFling;
	private final OnScrollListener _externalListener;
	
	
	public ImageLoaderOnScroll(){
		this(true, true, null);
	}
	
	public ImageLoaderOnScroll(OnScrollListener _listener) {
		this(true, true, _listener);
	}

	public ImageLoaderOnScroll(boolean pauseOnScroll, boolean pauseOnFling) {
		this(pauseOnScroll, pauseOnFling, null);
	}

	public ImageLoaderOnScroll(boolean pauseOnScroll, boolean pauseOnFling,
			OnScrollListener customListener) {
		_imageLoader = ImageLoader.getInstance();
		_pauseOnScroll = pauseOnScroll;
		_pauseOnFling = pauseOnFling;
		_externalListener = customListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(_imageLoader != null) {
			switch (scrollState) {
			// Idle always resumes, even when neither flag paused anything, so loading restarts
			// whenever the list settles.
			case OnScrollListener.SCROLL_STATE_IDLE:
				_imageLoader.resume();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				if (_pauseOnScroll) {
					_imageLoader.pause();
				}
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				if (_pauseOnFling) {
					_imageLoader.pause();
				}
				break;
			}
		}
		// The wrapped listener is called after the loader reacts, for every scroll state.
		if (_externalListener != null) {
			_externalListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (_externalListener != null) {
			_externalListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

}
