/*
 * Builds an ad request URL from the instance's targeting fields, downloads the ad body over HTTP
 * and wraps it in a minimal HTML page. The page's CSS depends on whether the body looks like a
 * banner image, a script or a text link. In getAd the URL is formatted and the User-Agent header
 * is set, then the body is read as text. Refresh parameters are fetched once per process, guarded
 * by the static paramsFetched flag, and the body is classified and wrapped. The static
 * isResponseNull flag is shared by all instances and overwritten on each getAd call, so it should
 * be read right after that call returns. setUserAgent and setBGColor belong before getAd, because
 * the header and the background CSS read those fields directly.
 */
package com.zaldaren.ad;

import android.graphics.Color;

import com.zaldaren.ad.obj.AdParams;
import com.zaldaren.ad.utils.AdLog;
import com.zaldaren.ad.utils.AdUtils;
import com.zaldaren.ad.utils.ParamsParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdManager {
	
	private static final String class_tag = AdManager.class.getName();
	
	/**
	 * Refresh rate taken from the params response; stays -1 until a params fetch succeeds, and
	 * because paramsFetched is static only the instance that made that first successful fetch ever
	 * gets it set.
	 */
	public int mTimeCycle = -1;
	/** True if the response from the ad is null and the ad was not actually placed on the page */
	public static boolean isResponseNull = false;
	/**
	 * Last request URL built by getAd, exposed through getUrl; null before the first call.
	 */
	private String url;
	/**
	 * Null until setUserAgent is called; sent as the User-Agent header by getAd and
	 * sendImageRequest and handed to ParamsParser.
	 */
	private String userAgent;    
	
	// User defined search criteria, defined when this class is created:
	private String mUserID;
	private String mAppID;
	private String mPlathormName;
	private String mVersion;
	private int mWidth;
	private int mHeight;
	private int mOrder;
	
	/**
	 * Six lowercase hex digits with no leading '#', used for link colors in the standard ad CSS.
	 */
	private String mStringColor;    
	/**
	 * Inserted verbatim after background-color in the CSS; the constructor leaves it null, and
	 * string concatenation then writes the text null.
	 */
	private String mBgColor;
	public String mDeviceID;	
	
	/**
	 * Shared by every instance: once true, no instance in the process requests the params URL
	 * again.
	 */
	private static boolean paramsFetched = false;
	
	private boolean mTestMode = false;
	
	/**
	 * Stores the values later formatted into the ad URL; textColor is converted to hex once here,
	 * while the background color and user agent are left unset.
	 */
	public AdManager(String DeviceID, String userID, String appID,String platformName,int width, int height,
		String version,int textColor,int order,boolean testMode) {
		
        mUserID = userID;
        mAppID = appID;
        mPlathormName = platformName;
        mVersion = version;
        mWidth = width;
        mHeight = height;
        mStringColor = colorToString(textColor);
        mDeviceID = DeviceID;  
        mOrder = order;
        mTestMode = testMode;
	}
	
	public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
	}
	
	public void setFontColor(int color) {
 		 mStringColor = colorToString(color);
	}
	
	public void setBGColor(int color) {
		 // -1 is treated as no color and writes the text null into the CSS; note that -1 is also
		 // the int value of opaque white.
		 if (color == -1){
			 mBgColor = "null";
		 }else {
			 mBgColor = colorToString(color);
		 }
	}
	
	public String getmAppID() {
		return mAppID;
	}

	public void setmAppID(String mAppID) {
		this.mAppID = mAppID;
	}

	public String getmUserID() {
		return mUserID;
	}

	public void setmUserID(String mUserID) {
		this.mUserID = mUserID;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Returns the wrapped HTML page, or "" when there is no entity, no ad or a request error. Sets
	 * the static isResponseNull as a side effect.
	 */
	public String getAd(int age, String gender, String latitude, String longitude) {
       
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse response;
		HttpEntity responseEntity;
		InputStream inputStream = null;
		String responseString;      
		
		// Argument order must match the placeholders in AdUtils.adURL: width, height, platform,
		// order, user, app, version, device, age, gender, latitude, longitude, library version,
		// test mode (age and order as ints, test mode as a boolean).
		url = String.format(AdUtils.adURL, mWidth, mHeight, 
				mPlathormName,mOrder,mUserID, mAppID, mVersion, 
				mDeviceID,age,gender, latitude, longitude,AdUtils.getLibVersion(),mTestMode);
		HttpGet httpGet = new HttpGet(url);
		
		httpGet.setHeader("User-Agent", userAgent);
		
		HtmlCleaner cleaner = new HtmlCleaner();
		CleanerProperties props = cleaner.getProperties();
		props.setAllowHtmlInsideAttributes(true);
		props.setAllowMultiWordAttributes(true);
		props.setRecognizeUnicodeChars(true);
		
		AdLog.d(class_tag, "Compiled url "+ url);

		try {
            response = httpClient.execute(httpGet);
            responseEntity = response.getEntity();
            
            if (responseEntity != null) {                
                inputStream = responseEntity.getContent();
                // Reads the whole body as text; convertStreamToString also closes the stream, so
                // the finally block closes it a second time.
                responseString=convertStreamToString(inputStream);
                AdLog.d(class_tag,"responseString = "+responseString);
                
                // The params request runs after the first ad response is read; if fetchParams
                // returns null the flag stays false and the next getAd tries again.
                if(!paramsFetched){
                	String adParamsUrl = String.format(AdUtils.paramsURL,mPlathormName, mAppID, mVersion,AdUtils.getLibVersion());
                    ParamsParser paramsParser = new ParamsParser(adParamsUrl, userAgent);
                    AdParams params = paramsParser.fetchParams();
                    if (paramsParser != null && params != null ) {
                    	 paramsFetched = true;
                         mTimeCycle = params.getRefreshRate();
                    }
                }
                AdLog.d(class_tag,"Parsing Response");
                
                // Classification is plain substring search, e.g. a body of <a href="x"><img
                // src="y"></a> gives banner true, script false and no-ad false.
                boolean isScriptAd = isScriptAd(responseString);
                boolean isBannerAd = isBannerAd(responseString);
                // Uses the same no-ad test that parseResponse applies, so a true value here means
                // the method returns "".
                isResponseNull = isNoAd(responseString);
                       
                responseString = parseResponse(responseString, isBannerAd, isScriptAd);
            }
            else {
                isResponseNull = true;
                return "";
            }
        }
        catch (ClientProtocolException e) {
            AdLog.e(class_tag, "Caught ClientProtocolException in getAd()", e);
            isResponseNull = true;
            return "";
        }
        catch (IOException e) {
            AdLog.e(class_tag, "Caught IOException in getCustom()", e);
            isResponseNull = true;
            return "";
        }
        catch (IllegalStateException e) {
            AdLog.e(class_tag, "Caught IllegalStateException in getAd()", e);
            isResponseNull = true;
            return "";
        }catch(Exception e)
        {
            e.printStackTrace();
            AdLog.e(class_tag, "CaughtException in getAd() see stack trace");
            isResponseNull = true;
            return "";
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    AdLog.e(class_tag, "Caught IOException while closing input stream", e);
                    return null;
                }
            }
            httpClient.getConnectionManager().shutdown();
        }
        return responseString;
    }
	
	 /**
	  * Reads line by line through an 8192-char buffer with the platform default charset and ends
	  * each line with "\n", so CRLF becomes LF and a final newline is always added; returns null
	  * if reading or closing fails and closes the stream in every case.
	  */
	 private String convertStreamToString(InputStream is) {    

		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
		String line = null;
		
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		}
		catch (IOException e) {
			AdLog.e(class_tag, "Caught IOException in convertStreamToString()", e);
			return null;
		}
		finally {
			try {
				is.close();
			}
			catch (IOException e) {
				AdLog.e(class_tag, "Caught IOException in convertStreamToString()", e);
				return null;
			}
		}
		return sb.toString();
    }   
    
	/**
	 * Returns "" for a no-ad body; otherwise emits an html and head prologue with one style block,
	 * then the raw body, then </html>, with no body tag of its own.
	 */
	private String parseResponse(String body, boolean isBannerAd, boolean isScriptAd) {
        boolean isNoAd = isNoAd(body);
        if (isNoAd) {
            return "";
        }
            
        StringBuilder strTmp = new StringBuilder();
        strTmp.append("<html><head>"); 	

        // We have 3 different styling cases; for banner-style images, for script ads, and for standard ads
        if (isBannerAd) {
            strTmp. append(
            		"<style type=\"text/css\">"
                    + "body {-webkit-tap-highlight-color: rgba(0, 0, 0, 0); margin:0px;padding:0px; text-align: center; vertical-align:middle; background-color:" + mBgColor + ";}"
                    + " p{margin:0px;padding:0px; width:100%; text-align:center; }"
                    + "</style>"
                    + "</head>");
        }
        else if (isScriptAd) {
            // Script ads get only a margin and padding reset, with no background or link colors.
            strTmp.append(
            		"<style>"
            		+ "* {margin:0;padding:0;}"
            		+ "</style>"
                    + "</head>");
        }
        else {
            strTmp.append(
            		"<style type=\"text/css\">"
            		+ "body {-webkit-tap-highlight-color: rgba(0, 0, 0, 0); margin:0px;padding:0px; text-align: center; background-color:" + mBgColor + "}"
                    + " p{margin:0px;padding:0px; width:100%; text-align:center;}"
                   + " a:link{color:#"+mStringColor+"; padding-top:15px; display:block}"
                   + " a:visited{color:#"+mStringColor+"; padding-top:15px; display:block}"
                    + "</style>"
                    + "</head>");
        }	
        strTmp.append(body);
        strTmp.append("</html>");    
        
        return strTmp.toString();
    }
	
	/**
	 * True only when the first <a> element in the DOM has a direct child named img (any case);
	 * images nested deeper or in later anchors do not count.
	 */
	private boolean isBannerAd(Document dom) {
        boolean result = false;
        
        if (dom != null) {
        	NodeList nodes = dom.getElementsByTagName("a");
	        if (nodes != null && nodes.item(0) != null) {
	        	NodeList childNodes = nodes.item(0).getChildNodes();
	        	if (childNodes != null){
		            for(int i=0; i < childNodes.getLength(); i++){                 
		                if(childNodes.item(i).getNodeName().toLowerCase().equals("img")){
		                    result = true;
		                    return result;
		                }
		            }
	        	}
        	}	
        }
        return result;
    }
    
	private boolean isBannerAd(String responseString) {
        // Case-sensitive substring test: "IMG" does not match, while any word containing img does.
        return (responseString != null) && (!responseString.equals("")) && (responseString.contains("img"));
    }
    
	private boolean isScriptAd(String responseString) {
        return (responseString != null) && (!responseString.equals("")) && (responseString.contains("script"));
    }
    
	protected boolean isNoAd(String responseString) {
        // A body counts as an ad only if it contains "href" or "script"; e.g. "<p>hi</p>" is no
        // ad, "<a href=x>" is an ad.
        return (responseString == null) || responseString.equals("") || ((!responseString.contains("href")) && (!responseString.contains("script")));
    }
    	
	@SuppressWarnings({ "deprecation"})
	private boolean sendImageRequest(String url) {
		if (url != null && !url.trim().equals("") && url.indexOf("zaldaren") == -1 && url.indexOf("market://") == -1 ) {
	        HttpClient httpClient = new DefaultHttpClient();
        
			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("User-Agent", userAgent);
			HttpResponse response;
			HttpEntity imageEntity;
        
			try {
				response = httpClient.execute(httpGet);
				imageEntity = response.getEntity();
        	
				if (imageEntity != null) { 
					return true;
				}
				else {
					return false;
				}
			}
			catch (ClientProtocolException e) {
				AdLog.e(class_tag, "Caught ClientProtocolException in sendImageRequest()", e);
				return false;
			}
			catch (IOException e) {
				AdLog.e(class_tag, "Caught IOException in sendImageRequest()", e);
				return false;
			}
			catch (IllegalStateException e) {
				AdLog.e(class_tag, "Caught IllegalStateException in sendImageRequest()", e);
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	/**
	 * Keeps only the RGB channels and drops alpha, zero-padding each to two hex digits; e.g.
	 * 0xFF00FF80 gives red "0"→"00", green "ff", blue "80", so "00ff80".
	 */
	private String colorToString(int color) {
        String string = "";
        String r = Integer.toHexString(Color.red(color)), g = Integer.toHexString(Color.green(color)), b = Integer
                .toHexString(Color.blue(color));
        string = string.concat((r.length() == 1) ? "0" + r : r);
        string = string.concat((g.length() == 1) ? "0" + g : g);
        string = string.concat((b.length() == 1) ? "0" + b : b);
        return string;
    }
	
	@SuppressWarnings("unused")
	private static String elementToString(Node e)
	  {

	    // the result
	    String ret = "";

	    String tag = e.getNodeName();
	    short t = e.getNodeType();

	    if (Node.CDATA_SECTION_NODE == t) {
	      ret = "<![CDATA[" + e.getNodeValue() + "]]&gt;";
	    } else {

	      if (Node.DOCUMENT_NODE == t) {
	        // use a span tag to enclose the doc
	        tag = "span";
	      }

	      if (Node.COMMENT_NODE == t) {
	        ret = "<!--" + e.getNodeValue() + "-->";
	      } else if (Node.TEXT_NODE == t) {
	        ret = e.getNodeValue();
	      } else {

	        // the XML result
	        StringBuffer sb = new StringBuffer();

	        // open the tag
	        sb.append('<').append(tag);

	        /*
	         * Attributes
	         */
	        // write out any attributes. We have to do this
	        // explicitly.
	        NamedNodeMap attrs = e.getAttributes();

	        if (null != attrs)
	        {
	          for (int i = 0; i < attrs.getLength(); i++)
	          {
	            Node a = attrs.item(i);
	            sb.append(' ').append(a.getNodeName()).append("=\"").append(a.getNodeValue()).append("\"");
	          }
	        }
	        

	        boolean hasValidContent = false;
	        /*
	         * Children
	         */
	        // recurse into children, if any
	        NodeList children = e.getChildNodes();
	        // With children, writes the opening tag and a newline, then each child's markup;
	        // children that serialize to "" are skipped, and if all of them do, the node's own
	        // value is written instead.
	        if (0 != children.getLength())
	        {
	          // end the opening tag
	          sb.append('>').append('\n');

	          // walk the children and write their markup
	          for (int i = 0; i < children.getLength(); i++)
	          {
	            String elementToString = elementToString(children.item(i));
	            if(!"".equals(elementToString))
	            {
	              sb.append(elementToString);
	              hasValidContent = true;
	            }      
	          }
	          
	          if(!hasValidContent)
	          {
	            String nodeValue = e.getNodeValue();
	            if(null != nodeValue)
	              sb.append(nodeValue);
	          }
	          sb.append("</").append(tag).append('>');

	        } 
	        else 
	        {
	          String nodeValue = e.getNodeValue();
	          if(null != nodeValue && !"".equals(nodeValue)) 
	          {
	            sb.append(nodeValue).append("</").append(tag).append('>');
	          }
	          else
	          {
	            // no children, use a self-closed tag
	            sb.append("/>").append('\n');
	          }
	        }

	        // get the contents as a string

	        ret = sb.toString();
	      }
	    }

	    return ret;
	  }
	
}
