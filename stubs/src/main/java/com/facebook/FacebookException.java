// Stand-in for the Facebook SDK's FacebookException, for this project's build and tests.
package com.facebook;

public class FacebookException extends RuntimeException {
}
