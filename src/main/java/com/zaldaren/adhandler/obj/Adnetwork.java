package com.zaldaren.adhandler.obj;

public class Adnetwork implements Comparable<Adnetwork>
{
	public  int		id;
	public  String 	fakeId;
	public  int		priority;
	public  int		order;
	public  String	keywords;
	public  String	param1;
	public  String	param2;
	public	boolean location = true;

	public  static final int ADMOB_CODE 	  = 101;
	public  static final int MM_CODE 	  	  = 102;
	public  static final int INMOBI_CODE 	  = 103;
	public  static final int SMAATO_CODE 	  = 104;
	public  static final int PONTIFLEX_CODE   = 105;
	public  static final int ZALDAREN_CODE 	  = 107;
	public  static final int MOBGOLD_CODE	  = 110;
	public  static final int TRANSPERA_CODE	  = 111;
	public  static final int NEXAGE_CODE      = 113;
	public  static final int GREYSTRIPE_CODE  = 118;
	public  static final int JUMPTAP_CODE 	  = 120;
	public  static final int YUME_CODE     	  = 128;
	public  static final int MOPUB_CODE	  	  = 138;
	public  static final int TAPIT_CODE	  	  = 422;
	public  static final int APPLOVIN_CODE	  	  = 206;
	public static final int INNERACTIVE_CODE = 207;

	public static String getNetworkNameByID(int ID)
	{
		String networkName = null;
		if(ID == ADMOB_CODE)	  
			networkName = "AdMob";
		else if(ID == MM_CODE) 	  
			networkName = "MMedia";
		else if(ID == INMOBI_CODE)  	  
			networkName = "InMobi";
		else if(ID == SMAATO_CODE)	  
			networkName = "Smaato";
		else if(ID == PONTIFLEX_CODE) 
			networkName = "Pontiflex";
		else if(ID == ZALDAREN_CODE)	  
			networkName = "SampleStudio";
		else if(ID == GREYSTRIPE_CODE)  
			networkName = "Greystripe";
		else if(ID == MOBGOLD_CODE)	  
			networkName = "MobGold";
		else if(ID == TRANSPERA_CODE)
			networkName = "Transperra";
		else if(ID == JUMPTAP_CODE)
			networkName = "JumpTap";
		else if(ID == YUME_CODE)
			networkName = "Yume";
		else if(ID == MOPUB_CODE)
			networkName = "Mopub";
		else if(ID == NEXAGE_CODE)
			networkName = "Nexage";
		else if(ID == APPLOVIN_CODE)
			networkName = "Applovin";
		else if(ID == INNERACTIVE_CODE)
			networkName = "InneractiveAd";
		else if(ID == TAPIT_CODE)
			networkName = "TapIt";
		
		return networkName;
	}

	@Override
	public int compareTo(Adnetwork another)
	{
		return priority < another.priority ? -1 : priority > another.priority ? 1 : 0;
	}
}
