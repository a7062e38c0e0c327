// Stand-in for the Facebook SDK's GameRequestContent, for this project's build and tests.
package com.facebook.share.model;

/** Keeps only the message, which TestAccount records when the dialog is shown. */
public final class GameRequestContent {

	private final String message;

	private GameRequestContent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public static class Builder {

		private String message;

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(message);
		}
	}
}
