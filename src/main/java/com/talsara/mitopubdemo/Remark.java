/*
 * Plain holder pairing a remark's id and message with its extra charge.
 */
package com.talsara.mitopubdemo;

public class Remark
{
	public int id;
	public String message;
	public double charge;
	public Remark(int id, String message, double charge)
	{
		this.id = id;
		this.message = message;
		this.charge = charge;
	}
}
