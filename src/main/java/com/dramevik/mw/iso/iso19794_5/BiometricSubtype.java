/*
 * Decodes one subtype byte into a side and an optional finger, leaving both null for a zero byte.
 */
package com.dramevik.mw.iso.iso19794_5;

/**
 * CBEFF Biometric Subtype Information block
 *
 */
public class BiometricSubtype
{

	private Boolean left;
	private Integer finger;
	
	public BiometricSubtype(byte typeObject)
	{
		if (typeObject != 0)
		{
			// For a non-negative byte, shifting left 3 then right 5 equals shifting right 2, so
			// 0x0A gives finger 2. Only low bits 01 set left to false. 0x0A has low bits 10, so
			// toString prints "Left - Pointer Finger".
			finger = typeObject << 3 >>> 5;
			
		    int leftRight = (byte) (typeObject << 6) >>> 6;
		    if (leftRight == 1)
		    {
		    	left = false;	
		    }
		    else
		    {
		    	left = true;
		    }		
		}
		
	}
	
	public String toString()
	{
		String st = "";
		
		if (left == null && finger == null)
		{
			st = "No Information Given";
		}
		else
		{
			if (left)
				st += "Left";
			else
				st += "Right";
			
			if (finger != null)
			{
				if (finger != 0)
					st += " - ";
				
				switch (finger)
				{
				case 1: st += "Thumb"; break;
				case 2: st += "Pointer Finger"; break;
				case 3: st += "Middle Finger"; break;
				case 4: st += "Ring Finger"; break;					
				case 5: st += "Little Finger"; break;
				default: break;
				}				
			}
		}
		
		return st;
	}
}
