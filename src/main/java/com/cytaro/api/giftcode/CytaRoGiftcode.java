/*
 * Checks and redeems gift codes for one of three apps chosen at init. init must succeed first: it
 * picks the app's server URL and three numbers from baseMagic, and records the first Google
 * account name. Until then, the other public methods return an empty string, or 0 from
 * checkGiftCode, or do nothing. sendGiftcodeToServer sends the account, the code and a short MD5
 * signature, and stores the returned code in shared preferences when the reply starts with "0:".
 * checkGiftCode later validates that stored code against the account and the app's numbers. All
 * state is static, including reused StringBuilder buffers.
 */
package com.cytaro.api.giftcode;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class CytaRoGiftcode {
	
	public  static final String version 				= "1.2";
	
	public  static final int 	app_SPEEDX3D 			= 0;
	public  static final int 	app_SHAKYTOWER 			= 1;
	public  static final int 	app_PLUSHWAR 			= 2;
	
	public 	static final int 	VALID_GIFTCODE   		= 1;
	public 	static final int 	INVALID_GIFTCODE 		= 0;
	
	/**
	 * init rejects IDs at or above this, which keeps the baseMagic indexing within the array.
	 */
	private static final int 	appCount 				= 3;

	private static Context 		mContext;
	private static final String giftcodePref 			= "giftcode";
	private static final String ok = "OK";

	private static StringBuilder primaryGoogleEmail 	= new StringBuilder(255);
	private static StringBuilder sendstr 				= new StringBuilder(255);
	private static StringBuilder tempstr 				= new StringBuilder(255);

	// web
	private static final String url_part0 				= "e=";
	private static final String url_part1 				= "k=";
	private static final String url_part2 				= "s=";
	private static final String emptyStr 				= "";
	private static final String zero_error 				= "0:";

	/**
	 * Empty until init selects the app's URL.
	 */
	private static String url_auth = "";
	
	// 3 elements per app: [appID*3] .. [appID*3+2]
	private static final int[] baseMagic = {1911, 2010, 113,		// app_SPEEDX3D 	= 0;
											1523, 1945, 117,		// app_SHAKYTOWER 	= 1;
											1523, 2010, 109 };		// app_PLUSHWAR 	= 2;
	private static final int[] magic     = new int[3];

	private static      Random rnd = new Random(System.currentTimeMillis());
	private static      int   currentAPP  = -1;
	private static boolean    inited      = false;

	public static boolean init(Context context, int applicationID)
	{
		if (applicationID<0 || applicationID>=appCount) return false;
		currentAPP = applicationID;
		switch (currentAPP)
		{  
			case app_SPEEDX3D   : url_auth = "http://203.0.113.10/speedx_auth_server/auther.php?"; break;
			case app_SHAKYTOWER : url_auth = "http://203.0.113.10/shakytower_auth_server/auther.php?"; break;
			case app_PLUSHWAR   : url_auth = "http://203.0.113.10/plushwar_auth_server/auther.php?"; break;
		}  
		// The system property giftcode.host (host or host:port) points the client at another server.
		url_auth = url_auth.replace("203.0.113.10", System.getProperty("giftcode.host", "203.0.113.10"));
		
		for (int i=0; i<3; i++) 
		{
			// Copies the app's three numbers, e.g. app_SHAKYTOWER (1) reads indices 3, 4 and 5.
			magic[i] = baseMagic[currentAPP*3+i];
		}
		
		try
		{
			mContext = context;
			// Any exception while reading accounts leaves inited false, so every other call keeps
			// returning empty results.
			Account[] accounts = AccountManager.get(mContext).getAccounts();
			// Cleared first, so with no Google account the email stays empty and init still
			// succeeds.
			setStringBuilder(primaryGoogleEmail, emptyStr);
			for (int i=0; i<accounts.length; i++) 
			{
				if ( accounts[i].type.equals("com.google") )
				{
					setStringBuilder(primaryGoogleEmail, accounts[i].name);
					break;
				}
			}
			inited = true; 
		}
		catch (Exception ex)
		{
			inited = false; 
		}
		
		return inited;
	}
	
	public static int checkGiftCode()
	{
		// Masks out the noise bits, leaving VALID_GIFTCODE (1) or INVALID_GIFTCODE (0).
		return innerCheckGiftCode() & 1;
	}
	
	private static int innerCheckGiftCode()
	{
		int result      = 0;
		if (inited)
		{
			SharedPreferences savedCode = mContext.getSharedPreferences(giftcodePref,0);
			// Ranges 2..9; each failure branch shifts it left at least once, so bit 0 stays clear
			// there.
			int initialR    = rnd.nextInt(8) + 2;
			
			// bit 0 of the result tells whether the saved code is valid,
			// the higher bits are random noise
			
			if (savedCode.getString(giftcodePref, emptyStr).length() < 32) 
			{
				result |= (initialR << 1);  // no giftcode
			}
			else
			{
				// Expected 32-hex-char prefix: md5(md5(magic[0]) + email + md5(magic[1])), binding
				// the stored code to this app and account.
				setStringBuilder(tempstr, md5(md5(Integer.toString(magic[0])).concat( 
																    primaryGoogleEmail.toString() ).concat(
					                                  md5(Integer.toString(magic[1])) ) ));
				if ( !savedCode.getString(giftcodePref, emptyStr).substring(0,32).equals( tempstr.toString() ) )
				{ 
					result |= (initialR << 2); // not made for this app and google account
				}
				else if ( !savedCode.getString(giftcodePref, emptyStr).substring(0,1).equals( (md5(savedCode.getString(giftcodePref, emptyStr).substring(32))).substring(0,1) ) )
				{ 
					// Reached when the first stored character differs from the first hex digit of
					// the MD5 of the tail after position 32.
					result |= (initialR << 3); // checksum of the code tail doesn't match
				}
				else
				{
					// correct!
					// bit 0 is taken from the hash of the code tail
					int curR = Integer.parseInt(md5(savedCode.getString(giftcodePref, emptyStr).substring(32)).substring(29,32),16);
					// curR is the last three hex digits of the tail's hash (0..4095); initialR <<
					// 4 has its low bits clear, so bit 0 is the parity of curR % magic[2], e.g.
					// 300 % 113 = 74, even, so invalid.
					result |= ( ((initialR << 4)+(curR % magic[2])) );
				}
			}
		}
		
		return result;
	}
	
	
	public static String getPrimaryGoogleAccount()
	{
		if (!inited) return emptyStr;
	    return primaryGoogleEmail.toString();
	}
	
	private static void setStringBuilder(StringBuilder sb, String strdata)
	{
		// Reuses the shared buffer in place rather than allocating a new one.
		sb.delete(0, sb.length()).append(strdata);		
	} // setStringBuilder()
	
	private static String md5(String s) {

	    String digest = emptyStr;

	    try
	    {
	        MessageDigest digester = MessageDigest.getInstance("MD5");
	        // getBytes uses the platform default charset.
	        digester.update(s.getBytes());

	        byte[] messageDigest = digester.digest();



	        StringBuffer hexString = new StringBuffer();

	        for(int i = 0; i < messageDigest.length; i++)
	        {

	            // Writes each byte as two lowercase hex digits, high nibble first, giving 32
	            // characters; if MD5 is unavailable the result is an empty string.
	            hexString.append(Integer.toHexString((messageDigest[i] & 0xFF)/16));
	            hexString.append(Integer.toHexString((messageDigest[i] & 0xFF)%16));
	        }
	        digest = hexString.toString();
	    } 
	    catch(NoSuchAlgorithmException nsae)
	    {
	    }

	    return digest;
	}	
	
	public static void clearSavedGiftcode()
	{
		// An empty value is shorter than 32, so checkGiftCode then reports no code.
		saveCode(emptyStr);
	}
	
	private static void saveCode(String code)
	{
		// Does nothing before init, and write failures are swallowed.
		if (inited)
		{
			try
			{
				SharedPreferences savedCode = mContext.getSharedPreferences(giftcodePref,0);
				SharedPreferences.Editor savedCodeEditor = savedCode.edit();
				savedCodeEditor.putString(giftcodePref, code);
				savedCodeEditor.commit();
			}
			catch (Exception ex)
			{
			}
		}
	}
	
	public static String sendGiftcodeToServer(String code)
	{
		// 4500 ms is used for both the connect and the read timeout.
		return sendGiftcodeToServer(code,4500);
	}

	public static String sendGiftcodeToServer(String code,int timeoutConnection)
	{
		if (!inited) return emptyStr;
		
		if (code==null) code = emptyStr;
		// Signed text is the lowercase email plus the trimmed code with capital O mapped to zero,
		// the first hyphen removed and lowercased, e.g. "Ob-1o" becomes "0b1o"; the k parameter
		// keeps its hyphens.
		setStringBuilder(sendstr,primaryGoogleEmail.toString().toLowerCase() + code.trim().replace('O','0').replaceFirst("-","").toLowerCase());
		
		try 
		{
			// The s parameter is the first four hex chars of md5(md5(magic[0]) + sendstr +
			// md5(magic[1])).
			setStringBuilder(tempstr, readWeb(url_auth + url_part0 + URLEncoder.encode(primaryGoogleEmail.toString().toLowerCase(), "UTF-8") +
				                                         "&" + url_part1 + URLEncoder.encode(code.trim().replace('O','0').toLowerCase(), "UTF-8") + 		
				                                         "&" + url_part2 + md5( md5( Integer.toString(magic[0])).concat(
							                                                    sendstr.toString() ).concat(
							                                                    md5(Integer.toString(magic[1])) ) ).substring(0,4),timeoutConnection ));
		}
		catch(Exception e)
		{
			// Any failure while encoding, signing or reading becomes an empty reply.
			setStringBuilder(tempstr, emptyStr);
		}
		if (tempstr.toString().length()==0) return emptyStr;
		
		// Replies carry a two-character status; "0:" means success and the payload after it is
		// saved, otherwise the payload is returned to the caller.
		if ( tempstr.toString().substring(0, 2).equals(zero_error) )
		{
			saveCode( tempstr.toString().substring(2) );
			return ok; 
		}
		return tempstr.toString().substring(2);
	} 
	
	private static String readWeb(String url, int timeoutConnection)
	{
		HttpParams localhttpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(localhttpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(localhttpParameters, timeoutConnection);
		HttpClient localClient = new DefaultHttpClient(localhttpParameters);
		if (localClient == null) return emptyStr;
		
		String result = emptyStr;
		try
		{
			// An IOException leaves the result empty, which the caller treats as no answer.
			result = Http.post(url).use(localClient).charset("UTF-8").asString();
		}
		catch (IOException e)
		{
		}
		return result;	
    }
	
} // class CytaRoGiftcode
