package com.galtevel.core.option;

/**
 * Language codes the SDK has texts for, index-aligned with Text.NEXT.
 */
public class Language {
	/**
	 * ko is index 0. A new code needs its text at the same index in Text.NEXT.
	 */
	public static final String arrays[] = {"ko", "en", "zh-CN", "zh-TW", "es", "pt", "fr", "de", "it", "tr", "ru", "th", "ja"};
}
