/*
 * Sends one HTTP POST whose parameters go in the URL query string, and keeps the outcome in fields
 * for later reads. The constructor stores the target URL and the pairs. execute builds the query
 * string and hands the request to executeRequest. That method fills responseCode and response, or
 * message when an I/O or protocol failure occurs. The getters only hold results after execute has
 * run, so callers read them afterward.
 */
package com.talleria.uprise.webservice;

import android.util.Log;

import com.talleria.uprise.utils.StringConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequestResponse{

	
	private final String url;

	private String response;//Response of web service.
	
	private String message;//Error Message.
	
	private int responseCode;//ResponseCode of http web service.
	
	public String getResponse() 
	{
		return response;
	}

	public String getErrorMessage() 
	{
		return message;
	}

	public int getResponseCode() 
	{
		return responseCode;
	}

	/**
	 * The caller supplies this list, and it may be null or empty; in either case the URL is sent
	 * with no query string.
	 */
	private final List<NameValuePair> params;
	
	public HttpRequestResponse(String url, List<NameValuePair> params) 
	{
		this.url = url;
		this.params = params;
	}
	
	/**
	 * Function which execute the Http Webservice with specified url and value pair.
	 * @throws HttpException 
	 * @throws UnsupportedEncodingException 
	 * @throws ClientProtocolException 
	 */
	public void execute() throws HttpException, UnsupportedEncodingException, ClientProtocolException 
	{
		String paramString = "";
		if (params != null && !params.isEmpty())
		{
			// The '?' makes the length 1, so the check below adds '&' only from the second pair
			// on: a=1 then b="x y" gives "?a=1&b=x+y".
			paramString = paramString + "?";
			for (final NameValuePair p : params) 
			{
				Log.d("Name value pair:::", p.getName() + "   " +p.getValue() );
				final String param ;
				if(p.getValue() == null)
				{
					// String concatenation turns a null value into the text null, which is sent
					// unencoded as name=null.
					param = p.getName() + "=" +p.getValue();
				}
				else
				{
					param = p.getName() + "=" + URLEncoder.encode(p.getValue(), "UTF-8");
				}
				if (paramString.length() > 1)
				{
					paramString = paramString + "&" + param;
				} else
				{
					paramString = paramString + param;
				}
			}
		}
		final HttpPost request = new HttpPost(url + paramString);
		executeRequest(request, url);
	}

	private void executeRequest(final HttpUriRequest request, final String url) 
	{
		final HttpClient httpClient = new DefaultHttpClient();
		StringBuilder webServiceResponse = new StringBuilder();
		try 
		{
			HttpResponse httpResponse = httpClient.execute(request);
			responseCode = httpResponse.getStatusLine().getStatusCode();
			final BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
			 String sResponse;
			 
			// readLine drops line breaks, so a multi-line body is stored joined into one line.
			while ((sResponse = bufferedReader.readLine()) != null) 
			{
				webServiceResponse.append(sResponse);
			}
			response = webServiceResponse.toString();
			httpClient.getConnectionManager().shutdown();
		} 
		catch (ClientProtocolException e) 
		{
			// Every path shuts down the connection manager of this per-call client. On failure,
			// response keeps its earlier value, which is null on first use.
			httpClient.getConnectionManager().shutdown();
			Log.e(StringConstants.SDK_NAME, StringConstants.ERR_MSG+e.getMessage());
			message = StringConstants.ERR_MSG+e.getMessage();
		} 
		catch (IOException e) 
		{
			httpClient.getConnectionManager().shutdown();
			Log.e(StringConstants.SDK_NAME, StringConstants.ERR_MSG+e.getMessage());
			message = StringConstants.ERR_MSG+e.getMessage();
		}
	}
}
