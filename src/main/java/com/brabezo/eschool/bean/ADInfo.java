package com.brabezo.eschool.bean;

import com.google.gson.annotations.Expose;

/**
 * Advertisement bean; imgs holds a comma-separated list of image file names, and each accessor
 * below splits it again.
 */
public class ADInfo {
	
	@Expose 
	private int code;			//编号
	@Expose 
	private String imgs;		//广告的图片 
	
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getImgs() {
		return imgs;
	}
	public void setImgs(String imgs) {
		this.imgs = imgs;
	}
	/**
	 * @Title: getCount 
	 * @Description: 取得广告图片的数量
	 * @return
	 */
	public int getCount(){
		// Java's split drops trailing empty entries, so "a.jpg,b.jpg," counts as 2; an empty list counts as 0.
		return imgs.length() == 0 ? 0 : imgs.split(",").length;
	}
	/**
	 * @Title: getImgUrl 
	 * @Description: 取得第index个广告图片的路径
	 * @return
	 */
	public String getImgUrl(int index){
		return "http://203.0.113.10:8000/public/assets/upload/" + imgs.split(",")[index];
	}
	/**
	 * @Title: getImgName 
	 * @Description: 取得第index个广告图片的的名称
	 * @return
	 */
	public String getImgName(int index){

		String imgUrl = "http://203.0.113.10:8000/public/assets/upload/" + imgs.split(",")[index];
		// The decimal hash of the full URL serves as a stable name; it may be negative.
		return String.valueOf(imgUrl.hashCode());
	}
	/**
	 * @Title: getImgNames 
	 * @Description: 取得全部的广告文件
	 * @return
	 */
	public String getImgNames(){
		// Every name, including the last, is followed by ";".
		String result = "";
		for(int i=0; i<getCount(); i++){
			result = result + getImgName(i) + ";";
		}
		return result;
	}
}
