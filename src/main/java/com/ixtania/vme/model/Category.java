/*
 * Plain holder for one category: id, name, default flag, index and a vector of subcategories.
 */
package com.ixtania.vme.model;

import java.util.Vector;

public class Category
{
	private int id;
	private String name;
	private boolean defaultFlag;
	private int index;

	private Vector subCategories = null;

	/**
	 * Constructor
	 */
	public Category(int id, String name, boolean defaultFlag, int index)
	{
		// Starts empty, not null. setSubCategories may still store null, which is why the lookups
		// in Categories check for it.
		subCategories = new Vector();
		this.id = id;
		this.name = name;
		this.defaultFlag = defaultFlag;
		this.index = index;
	}
	
	
	public Vector getSubCategories() {
		return subCategories;
	}

	public void setSubCategories(Vector subCategories) {
		this.subCategories = subCategories;
	}

	/**
	 * @return the id
	 */
	public int getId()
	{
		return id;
	}
	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}
	/**
	 * @return the defaultFlag
	 */
	public boolean isDefault()
	{
		return defaultFlag;
	}
	/**
	 * @return the index
	 */
	public int getIndex()
	{
		return index;
	}
	
}
