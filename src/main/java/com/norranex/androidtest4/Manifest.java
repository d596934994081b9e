package com.norranex.androidtest4;

/**
 * Keeps the custom permission name available as a constant.
 */
public final class Manifest {
	public final static class permission {
		public final static String C2D_MESSAGE="com.norranex.androidtest4.permission.C2D_MESSAGE";
	}
}
