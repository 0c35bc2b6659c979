// Stand-in for the Facebook SDK's FacebookError: an error answered by the Facebook service.
package com.zenteria.pro.socialnetworking;

/**
 * Has no constructors, unlike the SDK's, which takes a message and optionally an error type and
 * code.
 */
public class FacebookError extends RuntimeException {
}
