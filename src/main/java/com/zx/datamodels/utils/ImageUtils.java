/*
 * Builds image style names by appending a suffix, so getPreivew turns "a.jpg" into
 * "a.jpg-preview".
 */
package com.zx.datamodels.utils;

/**
 * 图片工具类
 *
 */
public class ImageUtils {

	public static final String STYPE_KAIHU = "-kaihu";
	public static final String STYLE_PREVIEW = "-preview";

	/**
	 * 临时图片压缩后的图片后缀
	 */
	public static String getPreivew(String cosImages) {
		String preViewStyle = ImageUtils.STYLE_PREVIEW;
		return cosImages + preViewStyle;
	}

}
