// Stand-in for the MoPub SDK's error code, which no registry serves.
package com.mopub.mobileads;

public enum MoPubErrorCode {
	NO_FILL
}
