// Stand-in for the Facebook SDK's FacebookCallback, for this project's build and tests.
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
