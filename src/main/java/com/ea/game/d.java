package com.ea.game;

/**
 * Tells when a game must not be saved.
 */
final class d {
    /**
     * While the game is busy: its level has not begun, or a loaded save still waits for
     * restoreGame to bring back its clock, and a save now would overwrite it.
     */
    static boolean isSaveBlocked() {
        // Blocked exactly while e's intro time is still above zero.
        return e.isBusy();
    }
}
