package com.lanmeria.tools.drawer;

/**
 * A child entry of a drawer menu group, built from a ListItem (DrawerManager): the source id is
 * the left icon (-1 none), the type id the right icon, the subtype the row type (11 shows the
 * right icon as a checkbox) and the resource id the "new" flag (1 shown, 0 hidden).
 */
public class CategoryItem {

	private int leftIconRes;
	private String title;
	private int rightIconRes;
	private int type;
	private int newFlag;

	public CategoryItem(int sourceId, String title, int typeId, int subtypeId, int resourceId) {
		this.leftIconRes = sourceId;
		this.title = title;
		this.rightIconRes = typeId;
		this.type = subtypeId;
		this.newFlag = resourceId;
	}

	public String getTitle() {
		return title;
	}

	public int getLeftIconRes() {
		return leftIconRes;
	}

	public int getIconResId() {
		return leftIconRes;
	}

	public int getRightIconRes() {
		return rightIconRes;
	}

	public int getRightIconResId() {
		return rightIconRes;
	}

	public int getType() {
		return type;
	}

	public int getNewFlag() {
		return newFlag;
	}
}
