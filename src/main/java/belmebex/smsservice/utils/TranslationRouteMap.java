/*
 * Rewrites phone numbers by pattern: each inserted pair maps a source pattern to a destination
 * pattern, whose part before the first "x" is a fixed prefix. getTranslatedNumber picks the
 * best-matching source pattern and swaps its prefix for the destination prefix, keeping the
 * remaining digits.
 */
package belmebex.smsservice.utils;

import java.util.Vector;

public class TranslationRouteMap
{
	/**
	 * Parallel lists: entry i of destination is the target for entry i of original.
	 */
	Vector original=null;
	Vector destination=null;

	public TranslationRouteMap()
	{
		this.original=new Vector(0);
		this.destination=new Vector(0);
	}
	public void insertToList(String original_,String destination_)
	{
		this.original.add(original_);
		this.destination.add(destination_);
	}
	public String getTranslatedNumber(String original_)
	{
		int i=0;
		int index=-1;
		int weight=0;
		int weight_temp=0;
		// pick the pattern of equal length with the longest matching prefix before the first "x"
		for(i=0;i<this.original.size();i++)
		{
			weight_temp=0;
			// Only patterns of exactly the input's length are tried, so "8613xxxxxxxxx" (13
			// characters) never matches "861345678901" (12), which main therefore prints
			// unchanged.
			if(((String)this.original.get(i)).length()==original_.length())
			{
				// A pattern without "x" makes indexOf return -1 and substring throw; a pattern
				// starting with "x" has weight 0 and is never chosen; on equal weights the earlier
				// pattern stays.
				if(original_.startsWith(((String)this.original.get(i)).substring(0,((String)this.original.get(i)).indexOf("x"))))
					weight_temp=((String)this.original.get(i)).substring(0,((String)this.original.get(i)).indexOf("x")).length();
				if(weight_temp>weight)
				{
					index=i;
					weight=weight_temp;
				}
			}
		}
	
		if(index>=0)
		{
			// For "19012345678", "190xxxxxxxx" (weight 3) beats "1xxxxxxxxxx" (weight 1), giving
			// "338190" plus "12345678" = "33819012345678".
			original_=((String)this.destination.get(index)).substring(0,((String)this.destination.get(index)).indexOf("x"))+original_.substring(weight);
		}
		return original_;
	}
	public static void main(String[] args)
	{
		TranslationRouteMap t = new TranslationRouteMap();
		t.insertToList("1204xxxxxxx","1204xxxxxxx");
		t.insertToList("190xxxxxxxx","338190xxxxxxxx");
		t.insertToList("1xxxxxxxxxx","3381xxxxxxxxxx");
		t.insertToList("8613xxxxxxxxx","008613xxxxxxxxx");
		System.out.println(t.getTranslatedNumber("861345678901"));
	}
}
