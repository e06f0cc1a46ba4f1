/*
 * Lists three result constants: PLAY, UNKNOWN_EMOTE and CANCELLED.
 */
package app.compat;

public enum EmoteResult {
    PLAY,
    UNKNOWN_EMOTE,
    CANCELLED
}
