package com.galtevel.ingamesp.banner.database;

/**
 * The columns of a galtevel_item row.
 */
public class DBItem {
	/**
	 * Column order of galtevel_item; DoNotShow comes last and is the one column DBInsert leaves
	 * unset.
	 */
	public static final String[] Column = {"PromotionID", "RotateTime", "EndDate", "ImageName", "ImageURL", "ClickURL",
			"Sequence", "DoNotShow"};
}
