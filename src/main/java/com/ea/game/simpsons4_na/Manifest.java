/*
 * Holds this package's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.ea.game.simpsons4_na;

public final class Manifest 
{
	
	public static final class permission 
	{
		public static final String C2D_MESSAGE="com.ea.game.simpsons4_na.permission.C2D_MESSAGE";		
	}
}
