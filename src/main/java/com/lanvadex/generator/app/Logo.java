package com.lanvadex.generator.app;

/**
 * Holds the logo placed over a movie whose licence asks for it. The movie it held is not
 * available: this is a blank placeholder, an empty movie in the renderer's template format.
 */
class Logo {

	static byte[] logoData = "movie 2000 600 1\n".getBytes();
}
