// Stand-in for the Facebook SDK's DialogError: a failure of the sign-in dialog.
package com.zenteria.pro.socialnetworking;

/**
 * Has no constructor or fields, unlike the SDK's, which takes a message, an error code and a
 * failing URL.
 */
public class DialogError extends Throwable {
}
