/*
 * Feeds a Gallery with one image cell per ScreenShots entry. Each cell's ImageView is tagged with
 * that entry's pic URL. When LazyImageLoader has no drawable ready, a loading placeholder is
 * shown. The loader's callback later finds the still-visible cell through that tag.
 * ScreenShotsWrapper rides in each inflated cell's tag, so a recycled cell reuses its ImageView
 * lookup.
 */
package com.zenvarex.carbox.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zenvarex.carbox.utils.LazyImageLoader;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.vo.ScreenShots;
import com.zenvarex.carboxlink.R;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

	private ArrayList<ScreenShots> imgList = null;
	private LayoutInflater mInflater;
	private Context mContext;
	private int mSelector;
	private ImageView imgView;
	private Gallery mGallery;
	private LazyImageLoader asyncImageLoader;

	public GalleryAdapter(Context con, ArrayList<ScreenShots> imgList,Gallery mGallery) {
		super();
		this.mInflater = LayoutInflater.from(con);
		this.mContext = con;
		this.imgList = imgList;
		this.mGallery = mGallery;
		mSelector = 0;
		this.asyncImageLoader = new LazyImageLoader(false, null);
		// Calling imgList.size() here means the constructor needs a non-null list, even though
		// getCount tolerates null.
		MeLog.v("getView", "getViewgetViewgetView imgList.size()" + imgList.size());
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty gallery rather than throwing.
		return imgList != null ? imgList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return imgList.get(position);
	}

	public void setSelected(int position) {
		this.mSelector = position;
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so item ids cannot tell entries apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ScreenShotsWrapper holder = null;

		// Only a fresh cell is inflated and given a wrapper; a recycled convertView already
		// carries its wrapper in its tag.
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.gallery_item, null);
			holder = new ScreenShotsWrapper(rowView);
			rowView.setTag(holder);
		} else {
			holder = (ScreenShotsWrapper) rowView.getTag();
		}

		ScreenShots screenShot = imgList.get(position);
		String imageUrl = screenShot.pic;

		imgView = holder.getImgView();
		// The URL tag is what the async callback searches for. Once a recycled cell is retagged
		// with a new URL, a late image for the old URL finds no cell and is dropped.
		imgView.setTag(imageUrl);

		// A non-null return is shown at once; a null return leaves the placeholder until
		// imageLoaded runs.
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new LazyImageLoader.LazyImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// 查找Gallery中对应ImageView
				ImageView imageViewByTag = (ImageView) mGallery.findViewWithTag(imageUrl);
				// Null means no cell in the gallery currently carries this URL, for example
				// because it scrolled away.
				if (imageViewByTag != null) {
					// 元素可见,显示异步加载的图片
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}
		});

		if (cachedImage == null) {
			imgView.setImageResource(R.drawable.loading);
		} else {
			imgView.setImageDrawable(cachedImage);
		}

		return rowView;
	}

	class ScreenShotsWrapper {
		public View base;
		public ImageView imgView;

		public ScreenShotsWrapper(View base) {
			this.base = base;

		}

		/**
		 * The child view is looked up once per cell and cached for later binds.
		 */
		public ImageView getImgView() {
			if (imgView == null) {
				imgView = (ImageView) base.findViewById(R.id.gallery_icon);
			}

			return imgView;
		}

	}

}
