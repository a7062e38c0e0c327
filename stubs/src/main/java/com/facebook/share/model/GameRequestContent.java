// Stand-in for the Facebook SDK's GameRequestContent, for this project's build and tests.
package com.facebook.share.model;

/** The dialogs show nothing, so the content keeps nothing. */
public final class GameRequestContent {

	private GameRequestContent() {
	}

	public static class Builder {

		public Builder setMessage(String message) {
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent();
		}
	}
}
