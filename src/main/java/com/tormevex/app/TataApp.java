/*
 * Holds one entry of the app list as a Gson-exposed bean. TataAppDataMan fills it by reflection
 * from the fetched JSON map, the adapter shows its title, subtitle and image, and the activity
 * uses its package name and click type to pick an action.
 */
package com.tormevex.app;

import com.google.gson.annotations.Expose;

public class TataApp {
	
	@Expose
	private int clickType;
	@Expose
	private String imgUrl;
	@Expose
	private String landpage;
	@Expose
	private String pkn;
	@Expose
	private String subtitle;
	@Expose
	private String title;
	
	public int getClickType() {
		return clickType;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public String getLandpage() {
		return landpage;
	}
	public String getPkn() {
		return pkn;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public String getTitle() {
		return title;
	}
	public void setClickType(int clickType) {
		this.clickType = clickType;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public void setLandpage(String landpage) {
		this.landpage = landpage;
	}
	public void setPkn(String pkn) {
		this.pkn = pkn;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
