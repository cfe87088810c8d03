/*
 * Singleton that passes URL image display to FinalBitmap and keeps an in-memory bitmap map trimmed
 * in batches, plus a static sweep of the on-disk image cache directory. getInstance must run
 * first: it builds the instance with the map and cache path, and on every call it reassigns the
 * static finalBitmap that both get overloads use. The inner task downloads bytes, decodes them,
 * writes the file under the cache path, stores the bitmap through put and shows it.
 */
package com.renrelin.frame.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.image.utils.FinalBitmap;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class BitmapManage {
	/** 
	* @Fields TAG : 日志
	*/ 
	private final String TAG = "BitmapManage";
	/** 
	* @Fields MAX_CACHE : 定义缓存的最大数量
	*/ 
	public static final int MAX_CACHE = 100;
	/** 
	* @Fields REMMOVE_CACHE : 超出缓存个数后移除的缓存数量（当缓存个数达到最大值时）
	*/ 
	public static final int REMOVE_CACHE = 10;
	
	/**
	 * Keyed by whatever put receives; the inner task uses the MD5 of the image URL.
	 */
	private HashMap<String, Bitmap> bitmapMap = null;
	
	private static FinalBitmap finalBitmap = null;
	
	public static BitmapManage bitmapManage = null;
	
	/**
	 * Static and null until the first getInstance, which delBitampFormSDCard relies on.
	 */
	private static String imageCachePath = null;
	
	private Context _context;
	
	private BitmapManage(){
	}
	
	private BitmapManage(Context aContext){
		bitmapMap = new HashMap<String, Bitmap>();
		FileUtils.createAppImageFile(aContext);
		imageCachePath = FileUtils.getAppImageFilePath(aContext);
		_context = aContext;
	}
	
	/**
	 * 获取单例对象
	 * @param aContext
	 * @return
	 */
	public static BitmapManage getInstance(Context aContext){
		// Only the first call's context builds the instance; later contexts only reach
		// FinalBitmap.
		if (bitmapManage == null) {
			bitmapManage = new BitmapManage(aContext);
		}
		finalBitmap = FinalBitmap.create(aContext);
		return bitmapManage;
	}
	
	
	/**
	 * 加载图片
	 * 根据url加载
	 * @param url 图片地址
	 * @param bgImageView 显示图片的View
	 */
	public void get(String url,View bgImageView){
		finalBitmap.display(bgImageView,url);
	}
	
	/**
	 * 加载图片
	 * 根据url加载
	 * @param url 图片地址
	 * @param bgImageView 显示图片的View
	 * @param bitmapWidth 显示图片的宽
	 * @param bitmapHeight 显示图片的高
	 */
	public void get(String url,View bgImageView,int bitmapWidth,int bitmapHeight){
		finalBitmap.display(bgImageView,url,bitmapWidth,bitmapHeight);
	}
	
	/**
	 * 把图片放入集合或文件中
	 * @param key 图片标记
	 * @param bp 图片文件
	 */
	public void put(String key,Bitmap bp){
		// Eviction runs before insertion: with 100 entries, ten are dropped and recycled, leaving
		// 90, and the new one makes 91.
		recycle();
		bitmapMap.put(key, bp);
	}
	
	/**
	 * 获取缓存数量
	 * @return bitmapMap中图片数量
	 */
	public int getCount(){
		return bitmapMap.size();
	}
	
	/**
	 * 当缓存中的图片数量达到最大值时进行移除和释放
	 */
	private void recycle(){
		if (bitmapMap.size() == MAX_CACHE) {
			int removeCount = 0;
			Set<String> keySet = bitmapMap.keySet();
			Iterator<String> iterator = keySet.iterator();
			// HashMap iteration order is not insertion order, so the ten evicted are not
			// necessarily the oldest.
			while(iterator.hasNext()){
				String keyBp = iterator.next();
				Bitmap bp = bitmapMap.get(keyBp);
				// Removing through the iterator avoids a ConcurrentModificationException while the
				// loop walks the key set.
				iterator.remove();
				if (!bp.isRecycled()) {
					bp.recycle();
					LogUtil.i(TAG,"释放图片:"+keyBp);
				}
				removeCount++;
				if (removeCount == REMOVE_CACHE) {
					break;
				}
			}
			
			System.gc();
		}
	}
	
	/**
	 * 删除缓存在sdcard上的图片
	 */
	public static void delBitampFormSDCard(){
		// A null listing leaves the cache untouched.
		File[] file = FileUtils.getDirChildFile(new File(imageCachePath));
		if (file != null){
			Date date = new Date();
			long time = date.getTime();
			long lastModified = 0;
			long temp = 0;
			for (File f : file) {
				lastModified = f.lastModified();
				temp = time - lastModified;
				
				// Both times are in milliseconds, so a file is deleted once it is more than
				// 2592000 s (30 days) old.
				if (temp > 2592000l * 1000l) f.delete();
			}
		}
	}
	
	class LoadHpptBitmapTask extends AsyncTask<String, Void, Bitmap> {

		private String url = null;
		private ImageView imageView = null;
		
		public LoadHpptBitmapTask(String aUrl , ImageView aImageView) {
			url = aUrl;
			imageView = aImageView;
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			byte[] bs = HttpManage.doHttpData(_context, url);
			
			return BitmapFactory.decodeByteArray(bs, 0, bs.length);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				// The last four characters serve as the extension, so ".../a.jpg" is saved as the
				// URL's MD5 plus ".jpg"; a URL shorter than four characters throws.
				String substr = url.substring(url.length() - 4, url.length());
				String pathName = StringUtil.getMD5(url) + substr;
				BitmapUtil.saveBitmapToSDCard(result, imageCachePath, pathName);
				// The memory key omits the extension that the file name carries.
				put(StringUtil.getMD5(url), result);
				imageView.setImageBitmap(result);
			}
		}
		
	}
}
