/*
 * Lists the resource pack states tracked per player, NONE meaning no recorded status.
 */
package app.compat;

public enum PackStatus {
    SERVER_SENT,
    PLAYER_DOWNLOADING,
    DECLINED,
    FAILED_DOWNLOAD,
    INSTALLED,
    NONE
}
