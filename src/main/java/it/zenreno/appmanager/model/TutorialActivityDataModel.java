/*
 * Mutable holder of six int values for one tutorial page: background and text color arrays,
 * bgs_en, bgs_it, txt and an image type. Every getter and setter maps to one field with no
 * conversion.
 */
package it.zenreno.appmanager.model;

public class TutorialActivityDataModel {
	private int bkgColorArray;
	private int textColorArray;
	private int bgs_en;
	private int bgs_it;
	private int txt;
	private int imageType;

	/**
	 * Stores all six values as given; none is checked or derived.
	 */
	public TutorialActivityDataModel(int bkgColorArray, int textColorArray, int bgs_en, int bgs_it, int txt, int imageType) {
		this.bkgColorArray = bkgColorArray;
		this.textColorArray = textColorArray;
		this.bgs_en = bgs_en;
		this.bgs_it = bgs_it;
		this.txt = txt;
		this.imageType = imageType;
	}

	/**
	 * Delegates to the full constructor with imageType 0, so pages built this way all share that
	 * image type.
	 */
	public TutorialActivityDataModel(int bkgColorArray, int textColorArray, int bgs_en, int bgs_it, int txt) {
		this(bkgColorArray, textColorArray, bgs_en, bgs_it, txt, 0);
	}

	public int getBgs_en() {
		return bgs_en;
	}

	public void setBgs_en(int bgs_en) {
		this.bgs_en = bgs_en;
	}

	public int getBgs_it() {
		return bgs_it;
	}

	public void setBgs_it(int bgs_it) {
		this.bgs_it = bgs_it;
	}

	public int getBkgColorArray() {
		return bkgColorArray;
	}

	public void setBkgColorArray(int bkgColorArray) {
		this.bkgColorArray = bkgColorArray;
	}

	public int getTextColorArray() {
		return textColorArray;
	}

	public void setTextColorArray(int textColorArray) {
		this.textColorArray = textColorArray;
	}

	public int getImageType() {
		return imageType;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
	}

	public int getTxt() {
		return txt;
	}

	public void setTxt(int txt) {
		this.txt = txt;
	}
}
