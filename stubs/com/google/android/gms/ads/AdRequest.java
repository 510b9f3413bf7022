package com.google.android.gms.ads;

/** Stand-in for the ad service's request (no ad service here): only what Start builds. */
public class AdRequest {

	public static class Builder {

		/**
		 * The flag is ignored here, unlike the ad library, which records it in the request.
		 */
		public Builder tagForChildDirectedTreatment(boolean childDirected) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
