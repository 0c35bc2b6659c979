/*
 * Packs the icon-ad request arguments into an ordered list of name/value pairs for
 * HttpRequestResponse, whose query string follows this list's order.
 */
package com.talleria.uprise.webservice;

import com.talleria.uprise.utils.StringConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NameValueListGenerator {
	
	public static  List<NameValuePair> getNameValuePairForIconAdAPI(String affiliateID,String mobileIpAddress, String countryCode,
			String encriptedIMEI, String carrierName,
			String tablet, String osVersion, String  familyFriendly,
			int category, String source, String adf, String aff_sub, String aff_sub2, String aff_sub3)
	{
		// Fourteen pairs are always added in this fixed order, one per argument, so each
		// parameter's place in the URL follows this sequence.
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair(StringConstants.PARAM_AFFILIATE_ID, affiliateID));
		params.add(new BasicNameValuePair(StringConstants.PARAM_MOBILE_IP, mobileIpAddress));
		params.add(new BasicNameValuePair(StringConstants.PARAM_COUNTRY_CODE, countryCode));
		// The int category becomes its decimal text, so 7 becomes "7".
		params.add(new BasicNameValuePair(StringConstants.PARAM_CATEGORY, category + ""));
		params.add(new BasicNameValuePair(StringConstants.PARAM_DEVICE_ID, encriptedIMEI));
		params.add(new BasicNameValuePair(StringConstants.PARAM_CARRIER, carrierName));
		params.add(new BasicNameValuePair(StringConstants.PARAM_TABLET, tablet));
		params.add(new BasicNameValuePair(StringConstants.PARAM_OS_VER, osVersion));
		params.add(new BasicNameValuePair(StringConstants.PARAM_FAMILY_FRIENDLY, familyFriendly));
		// Appending an empty string turns a null argument into the text null here, while the
		// earlier pairs keep a null value; both reach the URL as name=null.
		params.add(new BasicNameValuePair(StringConstants.PARAM_SOURCE, source + ""));
		params.add(new BasicNameValuePair(StringConstants.PARAM_ADF, adf + ""));
		params.add(new BasicNameValuePair(StringConstants.PARAM_AFF_SUB, aff_sub + ""));
		params.add(new BasicNameValuePair(StringConstants.PARAM_AFF_SUB2, aff_sub2 + ""));
		params.add(new BasicNameValuePair(StringConstants.PARAM_AFF_SUB3, aff_sub3 + ""));
		return params;
	}

}
