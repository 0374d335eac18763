/*
 * Shared constants: the app server host and a URL-encoded publisher name.
 */
package mobi.rennovik.common.sherlock;

public class Config {
	public static final String AppServer = "app.northwind.example";
	public static final String pubName = "NORTHWIND%20APPS";
}
