/*
 * Holds a pixel width and height that are set only in the constructor, as produced by
 * SysFunc.getScreenSize.
 */
package com.mirorix.util.bean;

public class ScreenSize {
	private int width;
	private int height;

	public ScreenSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
