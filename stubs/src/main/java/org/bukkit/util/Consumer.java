// Stand-in for org.bukkit.util.Consumer: a callback taking one value.
package org.bukkit.util;

public interface Consumer<T> {
    void accept(T t);
}
