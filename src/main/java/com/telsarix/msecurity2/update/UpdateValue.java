/*
 * Constants for the update directories, the UpdateManager section name, and the 0/-1 result codes.
 */
package com.telsarix.msecurity2.update;

public class UpdateValue {

	public final static String PRVIATE_UPDATE_DIR = "update";
	public static final String PRVIATE_PATCH_DIR = "patch";
		
	public final static String AHNUI_SECTION_ST = "V3M_ST_ANDROID";

	public final static int SUESSES = 0;
	public final static int FAILURE = -1;
	
}
