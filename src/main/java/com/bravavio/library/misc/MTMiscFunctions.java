/*
 * Copies a string array into a resizable ArrayList, so later changes to the list leave the array
 * untouched.
 */
package com.bravavio.library.misc;

import java.util.ArrayList;
import java.util.Arrays;

public class MTMiscFunctions {

	public static ArrayList<String> stringArrayToArrayList(String[] array) {
		return new ArrayList<String>(Arrays.asList(array));
	}
}
