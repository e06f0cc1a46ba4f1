package app.compat;

import java.io.IOException;

import dev.lone.itemsadder.Main;

import lonelibs.com.alibaba.fastjson2.JSON;

/**
 * An emote model: a player-shaped model whose animations are emotes. A file without bones gets the bundled
 * player model's bones.
 */
public class PlayerEntityModel extends EntityModel {
    public PlayerEntityModel(String namespace, String id) {
        super(namespace, id);
        // Set here so that every instance counts as an emote model, even before loading.
        this.isEmoteModel = true;
    }

    @Override
    public boolean loadModel(String path) throws IOException {
        // A failed load returns before the fallback, so no bones are added.
        if (!super.loadModel(path)) {
            return false;
        }
        // Only a file without bones takes the bundled player model's bones.
        if (this.bones.isEmpty()) {
            this.readBones(JSON.parseObject(Main.readResourceAsString(CustomEntityManager.PLAYER_ANIMATIONS_PATH)));
        }
        return true;
    }
}
