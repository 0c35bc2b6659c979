package com.zenteria.pro.webservices;

/**
 * Addresses of the Zenteria web service.
 */
public class ZenteRiaApi {

	// upload of a note's picture; runs and tests point it at the stand-in upload server
	public static String put = "http://api.zenteria.example/upload";
}
