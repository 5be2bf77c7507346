package com.galratro.core.interfaces;

/**
 * The player's answer to the exit prompt.
 */
public interface ExitCallBack {

    void onContinueGame();

    void onExitGame();
}
