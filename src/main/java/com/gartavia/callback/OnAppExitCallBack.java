package com.gartavia.callback;

public interface OnAppExitCallBack {
    /** The channel ended the game. */
    void ChannelSDKExit();

    /** The channel shows no exit dialog: the game asks itself. */
    void GameExit();
}
