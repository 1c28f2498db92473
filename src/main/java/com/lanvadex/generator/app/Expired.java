package com.lanvadex.generator.app;

/**
 * Holds the movie sent when the serial number has expired.
 * The movie it held is not available: this is a blank placeholder, an empty movie in the
 * renderer's template format.
 */
class Expired {

	static byte[] expiredData = "movie 11000 8000 1\n".getBytes();
}
