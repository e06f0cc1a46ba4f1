/*
 * Contract for growing a tree at a location, either straight into a world or through a
 * BlockDataSetter.
 */
package app.compat;

import org.bukkit.Location;
import org.bukkit.TreeType;

public interface TreeGenerator {
	@Deprecated
	boolean generateLegacy(final Location location, final Object world, final TreeType treeType, final boolean bonemealed);
	
	boolean generate(final Location location, final TreeType treeType, final BlockDataSetter blockDataSetter, final boolean bonemealed);
}
