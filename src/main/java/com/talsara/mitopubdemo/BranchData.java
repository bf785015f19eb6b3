/*
 * Plain holder pairing a branch id with its name.
 */
package com.talsara.mitopubdemo;

public class BranchData 
{
	public int id;
	public String name;
	
	public BranchData(int id, String name)
	{
		this.id = id;
		this.name = name;
	}
}
