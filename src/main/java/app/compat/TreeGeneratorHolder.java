/*
 * Lazily creates a single holder whose generator ProxyFactory builds for the TreeGenerator type,
 * and hands that generator to callers.
 */
package app.compat;

public class TreeGeneratorHolder {
	private final TreeGenerator generator = (TreeGenerator) ProxyFactory.create(TreeGenerator.class);
	public static TreeGeneratorHolder instance;

	TreeGeneratorHolder() {
	}

	private static TreeGeneratorHolder getOrCreateInstance() {
		if (instance == null)
			instance = new TreeGeneratorHolder();

		return instance;
	}

	public static TreeGenerator getGenerator() {
		return getOrCreateInstance().generator;
	}
}
