/*
 * Named count with a float percentage, each starting empty or zero.
 */
package com.pellatec.qmcg.data;

public class StatItem {
	public String name = "";
	public int count = 0;
	public float percent = 0;
}
