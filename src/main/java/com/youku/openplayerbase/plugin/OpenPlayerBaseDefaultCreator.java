/*
 * Turns a plugin configuration into a new player plugin by matching the configuration's name
 * against seventeen fixed keys and calling the matching plugin constructor. Every constructor
 * receives the same player context and the whole configuration. The creator keeps no state, so
 * each call builds a fresh plugin instance and returns it through the generic plugin interface.
 */
package com.youku.openplayerbase.plugin;

import com.youku.kubus.KubusMarker;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.api.IPlugin;
import com.youku.oneplayer.api.IPluginCreator;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.oneplayer.plugin.AbsPlugin;
import com.youku.openplayerbase.plugin.back.PlayerBackPlugin;
import com.youku.openplayerbase.plugin.resumestrategy.ResumeStrategyPlugin;
import com.youku.player2.plugin.baseplayer.BasePlayerPlugin;
import com.youku.player2.plugin.dlna.DlnaPlugin;
import com.youku.player2.plugin.player3gTip.Player3gTipPlugin;

@KubusMarker
public class OpenPlayerBaseDefaultCreator implements IPluginCreator{
    /**
     * Creates the plugin registered under the configured name, or returns null for unknown names.
     */
    @Override
    public IPlugin create(PlayerContext playerContext, PluginConfig ruleBuildData) {
        // Starting from null and having no default branch means any name outside the listed keys
        // falls through the switch and is returned as null.
        AbsPlugin plugin = null;
        // Keys match by exact, case-sensitive string equality, so "Player" or "player " with a
        // trailing space matches nothing and yields null.
        String type = ruleBuildData.getName();
        // A switch on a String throws NullPointerException when the value is null, so a
        // configuration without a name fails here rather than returning null.
        switch (type) {
            case "player":
                // The full configuration is passed on unchanged, so each plugin reads its own
                // settings from the same object that chose it.
                plugin = new BasePlayerPlugin(playerContext, ruleBuildData);
                break;
            case "resume_strategy":
                plugin = new ResumeStrategyPlugin(playerContext, ruleBuildData);
                break;
            case "player_back":
                plugin = new PlayerBackPlugin(playerContext, ruleBuildData);
                break;
            case "player_small_control":
                plugin = new com.youku.player2.plugin.smallcontrol.SmallControlPlugin(playerContext, ruleBuildData);
                break;
            case "player_full_screen_top":
                plugin = new com.youku.player2.plugin.fullscreentop.FullScreenTopPlugin(playerContext, ruleBuildData);
                break;
            // This key differs from "player_3g_tip" further down: "player_3g_data_tip" builds
            // Player3gDataTipPlugin, while "player_3g_tip" builds Player3gTipPlugin.
            case "player_3g_data_tip":
                plugin = new com.youku.player2.plugin.player3gTip.Player3gDataTipPlugin(playerContext, ruleBuildData);
                break;
            case "player_gesture":
                plugin = new com.youku.player2.plugin.gesture.GesturePlugin(playerContext, ruleBuildData);
                break;
            case "player_control_manager":
                plugin = new com.youku.player2.plugin.playercontrolmanager.PlayerControlManagerPlugin(playerContext, ruleBuildData);
                break;
            case "player_system_ui":
                plugin = new com.youku.player2.plugin.systemui.SystemUiPlugin(playerContext, ruleBuildData);
                break;
            case "orientation_control":
                plugin = new com.youku.player2.plugin.orientation.OrientationControlPlugin(playerContext, ruleBuildData);
                break;
            case "thumb_nail":
                plugin = new com.youku.player2.plugin.thumbnail.ThumbnailPlugin(playerContext, ruleBuildData);
                break;
            case "player_quality_settings":
                plugin = new com.youku.player2.plugin.changequality.ChangeQualityPlugin(playerContext, ruleBuildData);
                break;
            case "player_change_quality_tip":
                plugin = new com.youku.player2.plugin.changequalitytip.ChangeQualityTipPlugin(playerContext, ruleBuildData);
                break;
            case "player_water_mark":
                plugin = new com.youku.player2.plugin.watermark.WaterMarkPlugin(playerContext, ruleBuildData);
                break;
            case "player_dlna":
                plugin = new DlnaPlugin(playerContext, ruleBuildData);
                break;
            case "dlna_device_picker":
                plugin = new com.youku.player2.plugin.dlnadevicepicker.DlnaDevicePickerPlugin(playerContext, ruleBuildData);
                break;
            case "player_3g_tip":
                plugin = new Player3gTipPlugin(playerContext, ruleBuildData);
                break;
        }
        // The local is typed AbsPlugin but returned as IPlugin, so every case must construct a
        // subclass of AbsPlugin.
        return plugin;
    }
}
