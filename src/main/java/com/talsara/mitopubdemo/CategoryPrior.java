/*
 * Holds a priority and the positive category ids parsed from a comma-separated string.
 */
package com.talsara.mitopubdemo;

import java.util.ArrayList;

public class CategoryPrior {
	public int prior;
	public ArrayList<Integer> subCategory;

	public CategoryPrior(int prior, String str) {
		subCategory = new ArrayList<Integer>();
		this.prior = prior;
		String[] subCategoryList = str.split(",");
		subCategory.clear();
		for (int i = 0; i < subCategoryList.length; i++) {
			// Entries that do not parse stay 0 and, like negatives, are dropped. For example
			// "3,x,0,7" gives [3, 7].
			int subCategoryId = 0;
			try {
				subCategoryId = Integer.parseInt(subCategoryList[i]);
			} catch (Exception e) {

			}
			if (subCategoryId > 0) {
				subCategory.add(subCategoryId);
			}
		}
	}

	public boolean Contains(int id) {
		// id is boxed, so this compares values with equals.
		return subCategory.contains(id);
	}
}
