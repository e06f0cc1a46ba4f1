/*
 * An enum whose only constant is ALL.
 */
package app.compat;

public enum GenerateScope {
    ALL
}
