/*
 * Holds a category's id, its name and its comma-separated subcategory string, which is also kept
 * split into a list.
 */
package com.talsara.mitopubdemo;

import java.util.ArrayList;

public class MainCategory {
	public int id;
	public String name;
	public String subCategory;
	public ArrayList<String> subCategoryList;

	public MainCategory(int id, String name, String subCategory){
		this.id = id;
		this.name = name;
		this.subCategory = subCategory;
		
		// An empty string gives one empty entry; split drops trailing empty pieces.
		String[] tempList = subCategory.split(",");
		
		subCategoryList = new ArrayList<String>();
		
		for(int x=0; x<tempList.length; x++){
			subCategoryList.add(tempList[x]);			
		}
	}
}
