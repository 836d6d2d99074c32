package com.valrebex.vast;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.valrebex.framework.common.Logger;
import com.valrebex.vast.model.AdMediaFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class BestMediaFileSelector {
	
	private int deviceWidth;
	private int deviceHeight;
	private int deviceArea;
	private List<String> supportedMediaFile;
	
	private static final String TAG=BestMediaFileSelector.class.getSimpleName();
	private Context context;
	private List<AdMediaFile> tempAdMediaList;
	
	public BestMediaFileSelector(Context context){
		this.context=context;
		setDeviceHeightAndWidth();
		initSupportedMediaFileList();
		tempAdMediaList=new ArrayList<AdMediaFile>();
		
	}
	
	private void initSupportedMediaFileList(){
		supportedMediaFile=new ArrayList<String>();
		supportedMediaFile.add("video/3gp");
		supportedMediaFile.add("video/3gpp");
		supportedMediaFile.add("video/mp4");
		supportedMediaFile.add("video/mp2t");
		supportedMediaFile.add("video/webm");
		supportedMediaFile.add("video/matroska");
		
	}
	
	private void setDeviceHeightAndWidth(){
		DisplayMetrics displayMetrics=context.getResources().getDisplayMetrics();
		deviceWidth=displayMetrics.widthPixels;
		deviceHeight=displayMetrics.heightPixels;
		deviceArea=deviceHeight*deviceWidth;
		Logger.d(TAG," device area is"+deviceArea);
		
	}
	
	/**
	 * Returns the supported file whose area is closest to the screen area, or null. The input list
	 * is changed: invalid entries are removed and the rest are sorted.
	 */
	public AdMediaFile getSuitedMediaFile(List<AdMediaFile> adMediaFilesList){
		
		//create copy of adMediaFileList just in case we may not get perfect match
		AdMediaFile suitedMediaFile=null;
		// This runs before the null check, so a null list throws NullPointerException here instead
		// of returning null. The copy keeps entries that preFilter removes, so the fallback below
		// can still pick a supported type with a URL even when it is too big or has bad sizes.
		createCopyOfList(adMediaFilesList);
		
		if(adMediaFilesList==null || preFilter(adMediaFilesList)==0){
			return null;
		}
		
		// Sorting by closeness to the screen area means the first supported type found is the best
		// fit.
		Collections.sort(adMediaFilesList,new ScreenAreaCalculator());
		
		suitedMediaFile=getSupportedMediaFile(adMediaFilesList);
		
		if(suitedMediaFile==null){
			// This fallback list is neither filtered nor sorted, so it returns the first supported
			// entry in its original order.
			return getSupportedMediaFile(tempAdMediaList);
		}
		else{
			return suitedMediaFile;
		}
		
	}
	
	private void createCopyOfList(List<AdMediaFile> adMediaFiles){
		AdMediaFile adMediaFile;
		// Only this call's list, so a fallback never picks a file of an earlier ad
		tempAdMediaList.clear();
		for(Iterator<AdMediaFile> iterator= adMediaFiles.iterator();iterator.hasNext();){
			
			adMediaFile=iterator.next();
			tempAdMediaList.add(adMediaFile);
			
		}
		
	}
	
	private AdMediaFile getSupportedMediaFile(List<AdMediaFile> adMediaFileList){
		
		AdMediaFile adMediaFile;
		Logger.d(TAG, "getting best match file");
		for(Iterator<AdMediaFile> iterator= adMediaFileList.iterator();iterator.hasNext();){
			adMediaFile=iterator.next();
			if(isMediaFileCompatible(adMediaFile)){
				return adMediaFile;
			}
		}
		return null;
	}
	
	private boolean isMediaFileCompatible(AdMediaFile adMediaFile){
		return supportedMediaFile.contains(adMediaFile.getType())
				&& !TextUtils.isEmpty(adMediaFile.getAdMediaUrl());
	}
	
	
	/**
	 * Drops entries with a missing type, size or URL, and entries that are not strictly smaller
	 * than the screen in both dimensions. Returns how many remain.
	 */
	private int preFilter(List<AdMediaFile> adMediaFileList){
		
		AdMediaFile adMediaFile;
		String type;
		String height;
		String width;
		int intHeight;
		int intWidth;
		String adURL;
		
		for(Iterator<AdMediaFile> iterator= adMediaFileList.iterator();iterator.hasNext();){
			adMediaFile=iterator.next();
			type=adMediaFile.getType();
			height=adMediaFile.getHeight();
			width=adMediaFile.getWidth();
			adURL=adMediaFile.getAdMediaUrl();
			if(TextUtils.isEmpty(type) || TextUtils.isEmpty(height) 
					|| TextUtils.isEmpty(width)  || TextUtils.isEmpty(adURL)){
				iterator.remove();
				Logger.d(TAG, "empty attribute...removed file");
			}
			else{
				// A non-numeric height or width throws NumberFormatException, which is not caught
				// here.
				intHeight=Integer.parseInt(height);
				intWidth=Integer.parseInt(width);
				if(intHeight<=0  ||  intHeight>=deviceHeight ||
						intWidth<=0 || intWidth>=deviceWidth)
				{
					iterator.remove();
					Logger.d(TAG, "file height or width is invalid...removed");
				}
			}
			
		}
		
		
		return adMediaFileList.size();
		
	}
	
	
	
	
	/**
	 * Orders files by how far their pixel area is from the screen area, ascending. For example, on
	 * a 1080x1920 screen (area 2073600), 1280x720 (921600) sorts before 640x360 (230400).
	 */
	private class ScreenAreaCalculator implements Comparator<AdMediaFile>{
		@Override
		public int compare(AdMediaFile lhs, AdMediaFile rhs) {
			String lhsHeight;
			String lhsWidth;
			String rhsHeight;
			String rhsWidth;
			int lhsArea;
			int rhsArea;
			int diffArea1;
			int diffArea2;
			lhsHeight=lhs.getHeight();
			lhsWidth=lhs.getWidth();
			rhsHeight=rhs.getHeight();
			rhsWidth=rhs.getWidth();
			
			lhsArea=Integer.parseInt(lhsHeight)*Integer.parseInt(lhsWidth);
			rhsArea=Integer.parseInt(rhsHeight)*Integer.parseInt(rhsWidth);
			
			diffArea1=Math.abs(lhsArea-deviceArea);
			diffArea2=Math.abs(rhsArea-deviceArea);
			if(diffArea1 < diffArea2){
				return -1;
			}
			else if(diffArea1 > diffArea2){
				return 1;
			}
			else{
				return 0;
			}
			
		}
		
		
	}
	
	
}
