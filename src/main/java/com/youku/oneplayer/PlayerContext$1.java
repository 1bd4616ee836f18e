/*
 * When run, builds a player with PlayerBuilder from the context's context and builderParams, and
 * stores it in the context's player field.
 */
package com.youku.oneplayer;

import com.youku.oneplayer.player.PlayerBuilder;

class PlayerContext$1 implements Runnable {

    final PlayerContext playerContext;

    PlayerContext$1(PlayerContext playerContext) {
        this.playerContext = playerContext;
    }

    public void run() {
        this.playerContext.player = (new PlayerBuilder(this.playerContext.context)).build(this.playerContext.builderParams);
    }
}
