package com.lanvadex.generator.app;

/**
 * Holds the movie sent when the serial number is invalid.
 * The movie it held is not available: this is a blank placeholder, an empty movie in the
 * renderer's template format.
 */
class Invalid {

	static byte[] invalidData = "movie 11000 8000 1\n".getBytes();
}
