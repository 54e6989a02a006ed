/*
 * Hands out one shared SimpleParser; per-stream state lives in each DomBuilderHandler.
 */
package telnolor.xml;

public class SingletonFactory {

	private static final SimpleParser parser = new SimpleParser();

	public static SimpleParser getParserInstance() {
		return parser;
	}
}
